/*
 * Scans every favorites file for embedded PNG, MIDI, JPEG, WAV and BMP data by byte signatures.
 * Each candidate is written to the chosen folder, kept only if it decodes as an image or realizes
 * as a player, and then listed together with the byte range it came from. The whole scan runs in
 * the constructor; the bytesRead, scanPos and lastByte fields are shared by the seek, copy and
 * progress helpers and reset on each pass, so recorded offsets refer to the file being scanned.
 * Afterwards the list views images, plays sounds or opens the main menu, and FileMergeThread uses
 * pageSets, busy and the progress bar to replace a range.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaSearchCanvas extends ListCanvas implements PlayerListener {
	final int screenWidth,screenHeight;

	private InputStream mediaStream;
	private int currentIndex;
	/**
	 * One range table per favorites file, in the same order, keyed by list item index and holding
	 * the inclusive byte range that item was cut from.
	 */
	RangeTable[] pageSets;
	ProgressBar progressBar;
	private int scanPos,lastByte,repaintCounter,extractCount;
	private int bytesRead;
	private volatile boolean searching=false;
	volatile boolean busy=false;
	/**
	 * Set by key -7 during the search; every scan loop checks it and stops.
	 */
	private volatile boolean aborted=false;	
	private Player player=null;
	private Displayable displayable;
	private String currentPath;
	private String baseDir;
	public static MediaSearchCanvas instance;
	private MainMenu mainMenu;
	boolean[] pageDone;
	private final int[] pngSignature={0x89,0x50,0x4E,0x47,0x0D,0x0A,0x1A,0x0A};
	private final int[] pngEnd={0x49,0x45,0x4E,0x44,0xAE,0x42,0x60,0x82};
	private final int[] midiHeader={77,84,104,100};
	private final int[] midiTail={0x00,0xFF,0x2F,0x00};
	private final int[] jpegStart={0xFF,0xD8,0xFF};
	private final int[] jpegEnd={0xFF,0xD9};
	private final int[] riffHeader={0x52,0x49,0x46,0x46};
	private final int[] bmpHeader={0x42,0x4D};
	
	public MediaSearchCanvas() {
		super("");
		setFullScreenMode(true);
		displayable=this;
		instance=this;
		screenWidth=getWidth();
		screenHeight=getHeight();
		backLabel="Стоп";
		selectLabel="";
		Midlet.instance.display.setCurrent(this);
		mainMenu = new MainMenu(this);
		running=false;
		Midlet.instance.favorites.running=false;
		title="Подготовка...";
		repaint();
		///Подсчёт общего размера файлов
		long maxSize=0;
		for (int f=0;f<Midlet.instance.favorites.items.size();f++) {
			maxSize+=FileUtil.fileSize(Midlet.instance.favorites.getItem(f));
		}
		byte count=0;
		for (int i=0;i<SettingsForm.formatChoice.size();i++) {
			if (SettingsForm.formatChoice.isSelected(i))
				count++;
		}
		// Each selected format rereads every file, so the total is the summed size times the
		// format count; e.g. files of 1000 and 3000 bytes with two formats give 8000.
		maxSize*=count;
		progressBar=new ProgressBar((screenHeight >>1), (screenWidth - 40), maxSize);
		///Инициализация диапазонов
		pageSets=new RangeTable[Midlet.instance.favorites.items.size()];
		for (int i=0;i<pageSets.length;i++) {
			pageSets[i]=new RangeTable();
		}
		///Поиск
		progressBar.doneSize=0;
		title="Идет поиск...";
		searching=true;
		repaint();
		baseDir=SettingsForm.selectedFolder;
		for (int f=0;f<Midlet.instance.favorites.items.size();f++) {
			currentIndex=f;
			currentPath=Midlet.instance.favorites.getItem(f);
			extractCount=0;
			// An exception in any format abandons the remaining formats for this file, and the
			// loop moves on to the next file.
			try {
				if (SettingsForm.formatChoice.isSelected(0)) //PNG
					scanChunks(pngSignature,pngEnd,".png");
				if (SettingsForm.formatChoice.isSelected(1)) { //MIDI
					String source = currentPath;
					long size = FileUtil.fileSize(source);
					BufferedInput stream = new BufferedInput(16384, FileUtil.openInputStream(source), size);
					this.bytesRead=0;
					while (true) {
						// The MIDI branch scans for midiHeader; the eight bytes after it are copied
						// as-is and the last of them is taken as the track count, each track
						// ending at midiTail.
						seekSignature(stream, midiHeader, size);
						// bytesRead counts consumed bytes, so start is the offset of the
						// signature's first byte.
						int start = bytesRead-midiHeader.length;						
						if (aborted | bytesRead >= size) break;
						extractCount++;
						String file = new StringBuffer().append(extractName()).append(".mid").toString();
						BufferedOutput out = new BufferedOutput(FileUtil.createOutputStream(new StringBuffer().append(baseDir).append(file).toString()));
						writeBytes(out, midiHeader);
						for (int i=0;i<8;i++) {
							lastByte = stream.readByte();
							out.writeByte(lastByte);
							advanceProgress();
						}
						int tracks = lastByte;
						for (int i=0;i<tracks;i++)
							copyUntilMarker(out, stream, midiTail);
						out.close();
						if (!(saveFile(file))) {
							extractCount--;
							continue;
						}
						else {
							addItem(file, Midlet.musicIcon);
							// The end, bytesRead-1, is inclusive: the offset of the last copied
							// byte.
							pageSets[currentIndex].addRange(start, (bytesRead - 1), (items.size()-1));
						}
					}
					stream.source.close();
				}
				if (SettingsForm.formatChoice.isSelected(2)) //JPEG
					scanChunks(jpegStart,jpegEnd,".jpg");
				if (SettingsForm.formatChoice.isSelected(3)) { //WAV
					scanWithLength(riffHeader,".wav");
				}
				if (SettingsForm.formatChoice.isSelected(4)) { //BMP
					scanWithLength(bmpHeader,".bmp");
				}


			}
			catch(Exception ie) {}
		}
		softKeyColor=0xEEEEEE;
		title="Поиск завершен";
		emptyMessage="Ничего не найдено";
		backLabel="Гл.меню";
		if (!isEmpty()) selectLabel="Заменить";
		pageDone=new boolean[items.size()];
		try {
			// The loop ends only when the index passes the array end and the exception is thrown,
			// so every entry is set to false.
			for (int k=0; ; k++) pageDone[k]=false;
		}
		catch (ArrayIndexOutOfBoundsException ae) {}
		searching=false;
		// Both lists had running cleared before the scan, so their threads are restarted only now.
		startThread();
		Midlet.instance.favorites.startThread();
		repaint();
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (searching || busy) {
			ProgressBar bar=progressBar;
			// Percent uses long arithmetic so large byte counts do not overflow; a zero total, as
			// for empty files, counts as 1.
			bar.percent=(int)(100L*bar.doneSize/Math.max(bar.totalSize,1));
			g.setColor(0x000000);
			g.fillRect(bar.frameX,bar.frameY,bar.frameWidth,bar.frameHeight);
			g.setColor(0xFFFFFF);
			g.drawRect(bar.frameX,bar.frameY,bar.frameWidth,bar.frameHeight);
			g.setColor(0x4880B7);
			// The fill width scales by percent; e.g. a 200-pixel bar at 45% fills 90 pixels.
			g.fillRect(bar.barX,bar.barY,bar.barWidth*bar.percent/100,bar.barHeight);
			g.setColor(0xFFFFFF);
			g.setFont(bar.font);
			g.drawString(new StringBuffer().append(bar.percent).append("%").toString(),bar.textX,bar.barY,Graphics.TOP|Graphics.HCENTER);
		}
	}

	public final void keyPressed(int k) {
		// Key -7 is let through while busy or searching so that a search can be cancelled; all
		// other keys wait.
		if (!searching && !busy || k==-7) {
			// KEY_NUM2 (50), KEY_NUM8 (56), -1 and -2 stop a playing sound before the selection
			// moves.
			if (player!=null && player.getState()==Player.STARTED && (k==-1 || k==-2 || k==56 || k==50)) stopPlayer();
			super.keyPressed(k);
			if (k==-7) {
				if (searching) { /// Если сейчас идет поиск то отменяем
					softKeyColor=0x999999;
					repaint();
					aborted=true;
					return;
				}
				try {
					stopPlayer();
				}
				catch (Exception ee) {}
				Midlet.instance.showFavorites();
				return;
			}
			// Besides FIRE (-5 or key 53) on an item not yet replaced, the only action here is
			// opening the main menu with -6. An empty list has no item for FIRE.
			if (k!=-5 && k!=53 || isEmpty() || pageDone[selectedIndex]) {
				if (!isEmpty() && k==-6) {
					if (player!=null && player.getState()==Player.STARTED) stopPlayer();
					Midlet.instance.display.setCurrent(mainMenu);
				}
				return;
			}
			/// Клавиша FIRE на еще не использованном медиаэлементе
			if (isImageFile(getSelectedItem())) {
				System.gc();
				Midlet.instance.display.setCurrent(new ImageViewer(displayable));
				return;
			}
			// Non-image items are sounds: FIRE either stops a started player or realizes a new one
			// for the selected file.
			if (player.getState()==Player.STARTED) {
				stopPlayer();
				return;
			}
			// The play icon is shown first; stopPlayer, which is also reached on any failure here,
			// restores the music icon.
			setItemIcon(selectedIndex, Midlet.playIcon);
			repaint();
			try	{
				String file = new StringBuffer().append(baseDir).append(getSelectedItem()).toString();
				startPlayer(file);
				player.addPlayerListener(this);
				player.start();
			}
			catch (Exception ex) {stopPlayer();}
		}
	}
	
	public final void keyRepeated(int k) {
		keyPressed(k);
	}

	/**
	 * Each candidate runs from a start signature through the next end marker, both included; the
	 * search resumes right after the copied marker.
	 */
	private void scanChunks(int[] startSignature, int[] endSignature, String extension) throws IOException {
		long size = FileUtil.fileSize(currentPath);
		BufferedInput stream = new BufferedInput(16384, FileUtil.openInputStream(currentPath), size);
		bytesRead = 0;
		while (true) {
			seekSignature(stream,startSignature,size);
			int start = bytesRead-startSignature.length;
			// seekSignature returns with bytesRead at size when nothing more is found, so a
			// signature ending on the file's last byte also counts as not found.
			if (aborted | bytesRead >= size) break;
			// extractCount is raised before naming and lowered when validation fails, so the next
			// candidate reuses a rejected name.
			extractCount++;
			String file = new StringBuffer().append(extractName()).append(extension).toString();
			BufferedOutput out = new BufferedOutput(FileUtil.createOutputStream(new StringBuffer().append(baseDir).append(file).toString()));
			writeBytes(out, startSignature);
			copyUntilMarker(out,stream,endSignature);
			out.close();
			if (!(saveFile(file))) {
				extractCount--;
				continue;
			}
			else {
				addItem(file, Midlet.imageIcon);
				pageSets[currentIndex].addRange(start, (bytesRead - 1), (items.size()-1));
			}
		}
		stream.source.close();
	}
	
	/**
	 * Candidates here carry a little-endian length field right after the signature; the body
	 * copied is that length plus a correction.
	 */
	private void scanWithLength(int[] startSignature, String extension) throws IOException {
		long v = 0;
		int length,correction;
		// RIFF's 4-byte size counts the bytes after its 8-byte header, so the body is exactly v.
		// BMP's size counts the whole file, and 2 signature bytes plus 8 field bytes are already
		// written, hence -10; e.g. v=1078 copies 1068 body bytes, 1078 in all.
		if (extension.equals(".bmp")) {length=8; correction=-10;}
		else {length=4; correction=0;}
		Image icon = extension.equals(".bmp") ? Midlet.imageIcon : Midlet.musicIcon;
		long size = FileUtil.fileSize(currentPath);
		BufferedInput stream = new BufferedInput(16384, FileUtil.openInputStream(currentPath), size);
		bytesRead = 0;
		while (true) {
			seekSignature(stream,startSignature,size);
			int start = bytesRead-startSignature.length;
			if (aborted | bytesRead >= size) break;
			v = 0;
			for (int i = 0; i < length; i++) {
				v += (long) (stream.readByte() << (i << 3));
				advanceProgress();
			}
			// A declared length longer than the bytes left rejects the candidate without counting
			// it, and the search resumes after the length field.
			if (v > size - bytesRead) continue;
			extractCount++;
			String file = new StringBuffer().append(extractName()).append(extension).toString();
			BufferedOutput out = new BufferedOutput(FileUtil.createOutputStream(new StringBuffer().append(baseDir).append(file).toString()));
			writeBytes(out, startSignature);
			// The length bytes are written back in the same little-endian order they were read.
			for (int i = 0; i < length; i++) {
				out.writeByte((byte) (0xFFL & v >> (i << 3)));
			}
			for (int i = 0; i < v+correction; i++) {
				lastByte = stream.readByte();
				out.writeByte(lastByte);
				advanceProgress();
			}
			out.close();
			if (!(saveFile(file))) {
				extractCount--;
				continue;
			}
			else {
				addItem(file, icon);
				pageSets[currentIndex].addRange(start, (bytesRead - 1), (items.size()-1));
			}
		}
		stream.source.close();
	}
	
	/**
	 * The name is the source file's base name, then _extr and the per-file counter, e.g.
	 * game.jar_extr3; callers add the extension.
	 */
	private String extractName() {
		return new StringBuffer().append(currentPath.substring(currentPath.lastIndexOf('/')+1)).append("_extr").append(extractCount).toString();
	}
	
	/**
	 * Verifies a written candidate by decoding it as an image or realizing a player, which is then
	 * closed; on failure the file is deleted.
	 */
	private boolean saveFile(String file) {
		try {
			if (isImageFile(file)) FileUtil.loadImage(new StringBuffer().append(baseDir).append(file).toString());
			else {
				startPlayer(new StringBuffer().append(baseDir).append(file).toString());
				player.close();
				mediaStream.close();
			}
			return true;
		}
		catch (Exception ex) {
			try {player.close();}
			catch (Exception ee) {}
			try {mediaStream.close();}
			catch (Exception ee) {}
			FileUtil.deleteFile(new StringBuffer().append(baseDir).append(file).toString());
			return false;
		}
	}
	
	/**
	 * Steps the selection with key -1 when dir is true and -2 otherwise until an image item is
	 * selected, then returns its name prefixed with the text of SettingsForm.folderField.
	 */
	public final String pickFile(boolean dir) {
		if (dir) {
			do {
				keyPressed(-1);
			} while(!isImageFile(getSelectedItem()));		
		}
		else {
			do {
				keyPressed(-2);
			} while(!isImageFile(getSelectedItem()));		
		}
		return new StringBuffer().append(SettingsForm.folderField.getString()).append(getSelectedItem()).toString();
	}
	
	/**
	 * Called for every byte consumed, here and by FileMergeThread; bytesRead drives the recorded
	 * offsets, and a repaint is requested once every 1025 calls.
	 */
	final void advanceProgress() {
		bytesRead++;
		progressBar.doneSize++;
		repaintCounter++;
		if (repaintCounter>1024) {
			repaint();
			repaintCounter=0;
		}
	}
	
	private static boolean isImageFile(String file) {
		return file.endsWith("png") | file.endsWith("jpg") | file.endsWith("bmp");
	}

  /**
   * Reads until the whole signature has matched in a row; on a mismatch the byte is retried as the
   * signature's first byte, so FF FF D8 FF still matches FF D8 FF. It returns early, with the
   * match incomplete, when aborted or at the file size, and callers test that same condition.
   */
  private void seekSignature(BufferedInput stream, int[] s, long size) throws IOException {
    scanPos = 0;
		lastByte = 0;
    while (scanPos < s.length) {
      if (aborted | bytesRead >= size) return;
      lastByte = stream.readByte();
      advanceProgress();
      if (lastByte == s[scanPos]) {
        scanPos++; 
        continue;
      } else {
        scanPos = 0;
        if (lastByte == s[scanPos]) {
          scanPos++;
          continue;
        }
      }
    }
  }

	/**
	 * Writes every element; the loop ends when indexing past the array throws.
	 */
	private static void writeBytes(BufferedOutput out, int[] array) throws IOException {
		try{
		    for (int i = 0;; i++){
				out.writeByte(array[i]);    
		    }
		}catch(ArrayIndexOutOfBoundsException e){}
	}
  
	/**
	 * Copies bytes until the marker has appeared in a row, matching the same way as seekSignature,
	 * so the marker itself is written too.
	 */
	private final void copyUntilMarker(BufferedOutput out, BufferedInput stream, int[] marker) throws IOException {
		scanPos=0;
		while (scanPos <marker.length) {
			lastByte = stream.readByte();
			advanceProgress();
			out.writeByte(lastByte);
			if (lastByte == marker[scanPos]) {
				scanPos++;
				continue;
			} else {
				scanPos=0;
				if (lastByte == marker[scanPos]) {
					scanPos++;
					continue;
				}
			}
		}
	}
	
	/**
	 * Files ending in mid get the MIDI type and all others WAV; realize() is the step that makes a
	 * bad file fail, which saveFile relies on.
	 */
	private void startPlayer(String file) throws IOException, MediaException {
		String mime;
		if (file.endsWith("mid")) {mime = "audio/midi";}
		else {mime = "audio/x-wav";}
		mediaStream = FileUtil.openInputStream(file);
		player= Manager.createPlayer(mediaStream, mime);
		player.realize();
	}
	
	/**
	 * Failures while closing are ignored; the selected item's icon is reset to the music icon
	 * either way.
	 */
	private void stopPlayer() {
		try {
			player.close();
			mediaStream.close();
		}
		catch (Exception ex) {}
		setItemIcon(selectedIndex, Midlet.musicIcon);
		repaint();
	}	

	/**
	 * When playback ends on its own, the item's icon is restored just as on a manual stop.
	 */
	public final void playerUpdate(Player p, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			stopPlayer();
		}
    }
}

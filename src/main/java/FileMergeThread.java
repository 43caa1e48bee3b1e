/*
 * Replaces the byte range of one extracted item inside its source file with the contents of
 * another file, on its own thread. It copies the bytes before the range, then the new file, then
 * the bytes after the range into a temporary file, deletes the original and renames the copy to
 * the original name. Busy and progress are shared with the canvas, which draws the bar while busy
 * is set.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

final class FileMergeThread extends Thread {
	private final MediaSearchCanvas target;
	private final String sourcePath;

	FileMergeThread(MediaSearchCanvas canvas, String path) {
		target=canvas;
		sourcePath=path;
	}

	public final void run() {
		try {
			target.title="Перепаковка...";
			target.busy=true;
			int item=target.selectedIndex;
			int page=-1;
			// The page is the index of the favorites file whose range table holds the selected
			// item.
			for (int i=0;i<target.pageSets.length;i++) {
				if (target.pageSets[i].ranges.containsKey(new Integer(item))) {
					page=i;
					break;
				}
			}
			String oldPath=Midlet.instance.favorites.getItem(page);
			int start=((FileUtil)target.pageSets[page].ranges.get(new Integer(item))).start;
			// Ranges store an inclusive end, so size is one less than the range length; e.g.
			// 100..199 gives size 99.
			int size=((FileUtil)target.pageSets[page].ranges.get(new Integer(item))).end-start;
			long imgSize=FileUtil.fileSize(sourcePath);
			long mediaSize=FileUtil.fileSize(oldPath);
			// The bar's total is the old file size minus size plus the new file's size.
			target.progressBar=new ProgressBar((target.screenHeight>>1),(target.screenWidth-40), (mediaSize-size+imgSize));
			String name=new StringBuffer().append(oldPath).append("_tmp_file").toString();
			BufferedOutput out=new BufferedOutput(FileUtil.createOutputStream(name));
			BufferedInput m=new BufferedInput(16384, FileUtil.openInputStream(oldPath),mediaSize);
			for (int b=0;b<start;b++) {
				out.writeByte(m.read());
				target.advanceProgress();
			}
			/// Пропуск заменяемого фрагмента
			long toSkip=size+1;
			// Skipping size+1 bytes drops the whole inclusive range: if the buffer still holds
			// that many, only the position moves; otherwise the rest is skipped on the underlying
			// stream, bytesRead is advanced to match and the buffer is refilled.
			if (toSkip<m.validCount-m.position) {
				m.position=(int)(m.position+toSkip);
			}
			else {
				long rest=toSkip-(m.validCount-m.position);
				m.source.skip(rest);
				m.bytesRead=(int)(m.bytesRead+rest);
				m.fill();
			}
			BufferedInput img=new BufferedInput(8192, FileUtil.openInputStream(sourcePath),imgSize);
			for (int b=0;b<imgSize;b++) {
				int v=img.read();
				out.writeByte(v);
				target.advanceProgress();
			}
			img.source.close();
			int q;
			while ((q=m.read())!=-1) {
				out.writeByte(q);
				target.advanceProgress();
			}
			out.close();
			m.source.close();
			// The original is deleted before the rename because the temporary file takes over its
			// exact name.
			FileUtil.deleteFile(oldPath);
			String newName=oldPath.substring(oldPath.lastIndexOf('/')+1);
			try {
				FileConnection connection=(FileConnection)Connector.open(new StringBuffer().append("file:///").append(name).toString());
				try {
					connection.rename(newName);
				}
				finally {
					connection.close();
				}
			}
			catch (IOException e) {
				Midlet.instance.showError(new StringBuffer().append("Невозможно переименовать ").append(name).append(e).toString());
				// The file is not as the finds show it, so the merge ends as failed.
				throw e;
			}
			// start+imgSize-1 is the inclusive end offset of the inserted bytes in the new file.
			target.pageSets[page].shiftRanges(start+(int)imgSize-1,item);
			String normal=sourcePath.substring(sourcePath.lastIndexOf('/')+1);
			Image icon=Midlet.newIcon;
			ListCanvas list=target;
			list.items.setElementAt(normal,item);
			list.fonts.setElementAt(list.smallFont,item);
			list.icons.setElementAt(icon,item);
			String info=list.fitText(normal,item);
			list.displayTexts.setElementAt(info,item);
			// The keyPressed handler ignores FIRE on items marked done, so an item is replaced
			// only once.
			target.pageDone[item]=true;
			target.title="Готово!";
		}
		catch (IOException ie) {
				target.title="Произошла ошибка";
		}
		target.busy=false;
		target.repaint();
	}
}

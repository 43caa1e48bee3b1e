/*
 * Holds fixed geometry for the progress bar the canvas draws: the bar starts at x 20, the frame
 * sits one pixel outside it, and the label is centred; doneSize is volatile because
 * FileMergeThread advances it while paint reads it.
 */
import javax.microedition.lcdui.Font;

public final class ProgressBar {
	final int barX,barY,barWidth,barHeight,textX,frameX,frameY,frameWidth,frameHeight;
	final long totalSize;
	public volatile long doneSize;
	int percent;
	final Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	public ProgressBar(int centreY, int width,long totalSize) {
		barX=20;
		barY=centreY;
		barWidth=width;
		barHeight=font.getHeight();
		this.totalSize=totalSize;
		textX=barX+(barWidth>>1);
		frameX=barX-1;
		frameY=centreY-1;
		frameWidth=width+1;
		frameHeight=barHeight+1;
	}
}

/*
 * While the list is running, polls every 300 ms. If the selected item's text is truncated, it
 * calls refitSelected with a step that grows each pass; once the text fits, it waits 500 ms,
 * resets the step to 0 and refits.
 */
import javax.microedition.lcdui.Canvas;

final class ProgressThread extends Thread {
	private final ListCanvas canvas;

	ProgressThread(ListCanvas list) {
		canvas=list;
	}

	public final void run() {
		for (;canvas.running;) {
			if (canvas.isSelectedTruncated()) {
				canvas.refitSelected(canvas.pressCount++);
				((Canvas)canvas).repaint();
			}
			else {
				if (canvas.pressCount>0) {
					try {
						sleep(500);
					}
					catch (InterruptedException ie) {}
					canvas.pressCount=0;
					canvas.refitSelected(0);
					((Canvas)canvas).repaint();
				}
			}
			try {
				sleep(300);
			}
			catch (InterruptedException ie) {}
		}
	}
}

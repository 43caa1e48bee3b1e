/*
 * Full-screen viewer for one image file found by the search screen, drawn around a centre point
 * that the keypad moves. The first file is the chosen folder plus the search screen's selected
 * item, and keys -1 and -2 ask that screen for another path through pickFile. imageX and imageY
 * hold the image centre. imageWidth and imageHeight are refreshed only by centerImage, which must
 * run after each load for the scroll limits to match the image.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewer extends Canvas {

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int lineHeight = font.getHeight();
    private Image image;
    private Random random = new Random();
    private int viewWidth;
    private int viewHeight;
    private int imageX;
    private int imageY;
    private int imageHeight;
    private int imageWidth;
    private int background = 0xaaaaaa;
    private Displayable returnScreen;

    public ImageViewer(Displayable mainScreen) {
        returnScreen = mainScreen;

        loadImage(SettingsForm.selectedFolder + MediaSearchCanvas.instance.getSelectedItem());
        // Full-screen mode is set before the size is read, since the canvas area can change with
        // it, and the scroll clamps depend on this size.
        this.setFullScreenMode(true);
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        centerImage();
    }

    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, viewWidth, viewHeight);
        // The HCENTER|VCENTER anchor makes imageX and imageY the image centre rather than its
        // corner.
        if (image != null) g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0);
        g.setFont(font);
        g.drawString(MediaSearchCanvas.instance.getSelectedItem(), 1, 1, 0);
        // The file length is read again on every repaint, and FileUtil.fileSize gives -1 when the
        // file can't be opened.
        g.drawString(imageWidth + "x" + imageHeight + ", " + FileUtil.fileSize(SettingsForm.folderField.getString() + MediaSearchCanvas.instance.getSelectedItem()) + " байт", 1, 1 + lineHeight, 0);
        g.drawString("Назад", this.viewWidth, this.viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            // The digits act like a compass: 2 moves up, 8 moves down, 4 and 6 move sideways, and
            // the corner keys combine two moves. The image moves against the key, so 4 shifts it
            // right to reveal its left side.
            case Canvas.KEY_NUM1:

                scrollUp();
                scrollRight();
                break;
            case Canvas.KEY_NUM2:
                scrollUp();
                break;
            case Canvas.KEY_NUM3:
                scrollUp();
                scrollLeft();
                break;
            case Canvas.KEY_NUM4:
                scrollRight();
                break;
            case Canvas.KEY_NUM5:
                centerImage();
                break;
            case Canvas.KEY_NUM6:
                scrollLeft();
                break;
            case Canvas.KEY_NUM7:
                scrollDown();
                scrollRight();
                break;
            case Canvas.KEY_NUM8:
                scrollDown();
                break;
            case Canvas.KEY_NUM9:
                scrollDown();
                scrollLeft();
                break;
            case Canvas.KEY_NUM0:
                background = random.nextInt(0xffffff);
                break;
        }

        repaint();

        // Key -2 loads pickFile(false) and key -1 loads pickFile(true). centerImage then resets
        // the position and the stored size for the new image.
        if (keyCode == -2) {
            loadImage(MediaSearchCanvas.instance.pickFile(false));
            repaint();
            centerImage();
        }
        if (keyCode == -1) {
            loadImage(MediaSearchCanvas.instance.pickFile(true));
            repaint();
            centerImage();
        }

        if (keyCode == -7 || keyCode == -11) {
            Midlet.instance.display.setCurrent(returnScreen);
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Only codes above KEY_NUM0 repeat, so digits 1 to 9 keep scrolling while held. Key 0 and
        // the negative arrow and soft keys act once.
        if (keyCode > Canvas.KEY_NUM0) {
            keyPressed(keyCode);
        }
    }

    private void scrollUp() {
        // This scrolls only when the image is taller than the screen, and it stops at
        // imageHeight/2, where the top edge sits at y 0. For example, a 500-pixel image on a
        // 320-pixel screen starts at 160, then steps to 180, 200 and so on up to 250.
        if (imageHeight > viewHeight) {
            imageY += 20;
            if (imageY > imageHeight / 2) {
                imageY = imageHeight / 2;
            }
        }
    }

    private void scrollDown() {
        if (imageHeight > viewHeight) {
            imageY -= 20;
            // This keeps the bottom edge at the screen bottom: with the same sizes, imageY stops
            // at 320 - 250 = 70.
            if ((imageY + imageHeight / 2) < viewHeight) {
                imageY = viewHeight - imageHeight / 2;
            }
        }
    }

    private void scrollRight() {
        if (imageWidth > viewWidth) {
            imageX += 20;
            if (imageX > imageWidth / 2) {
                imageX = imageWidth / 2;
            }
        }
    }

    private void scrollLeft() {
        if (imageWidth > viewWidth) {
            imageX -= 20;
            if ((imageX + imageWidth / 2) < viewWidth) {
                imageX = viewWidth - imageWidth / 2;
            }
        }
    }

    /**
     * Also refreshes the stored size, so it must run after every loadImage; with no image the
     * size stays 0.
     */
    private void centerImage() {
        imageX = viewWidth / 2;
        imageY = viewHeight / 2;
        if (image == null) return;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    /**
     * A failed load keeps the previous image; on the first load that leaves image null, and the
     * viewer shows the background, name and size alone.
     */
    private void loadImage(String filePath) {
        try {
            image = FileUtil.loadImage(filePath);
        } catch (Exception e) {
        }
    }
}

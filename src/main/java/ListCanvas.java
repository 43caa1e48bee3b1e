/*
 * Draws a full-screen scrolling list and moves its selection with the up and down keys. Each row
 * sits at the same index in four Vectors: items holds the full text, fonts and icons hold the
 * row's font and image, and displayTexts holds the text cut to fit. Add, insert, remove and clear
 * change all four, and a row's display text is refitted when its font or icon changes.
 * selectedIndex, topIndex and lastVisibleIndex hold the selection and the visible window;
 * selectNext and keyPressed keep them in step, and paint reads them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListCanvas extends Canvas {
    Font smallFont;
    private Font plainFont;
    private Font boldFont;
    public String title;
    public String selectLabel;
    public String backLabel;
    private int shadowColor;
    private int borderColor;
    private int selectedTextColor;
    private int textColor;
    private int backgroundColor;
    private int gradientColor;
    private int titleColor;
    private int scrollTrackColor;
    private int scrollThumbColor;
    public int softKeyColor;
    public String emptyMessage;
    int selectedIndex;
    private int topIndex;
    private int visibleRows;
    private int screenWidth;
    private int screenHeight;
    /**
     * Reset to 0 on each up or down key press.
     */
    int pressCount;
    public final int topPadding;
    private int listHeight;
    /**
     * Set as a side effect of measureIconGap and read right after it by fitText and paint, so it
     * holds the gap of whichever row was measured last.
     */
    private int textX;
    /**
     * Last row that paint draws. It is moved together with topIndex, so it stays ahead of it by
     * about visibleRows.
     */
    private int lastVisibleIndex;
    private int rowHeight;
    private int scrollBarWidth;
    Vector items;
    Vector displayTexts;
    Vector icons;
    Vector fonts;
    private Image highlightImage;
    private Thread paintThread;
    /**
     * Volatile so that a change made on one thread is seen by another; it is set true just before
     * the paint thread starts.
     */
    volatile boolean running;

    public ListCanvas(String title) {
        super();
        this.scrollBarWidth = 4;
        this.emptyMessage = "";
        this.running = false;
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.selectLabel = "Выбрать";
        this.backLabel = "Назад";
        this.shadowColor = 1711276032;
        this.borderColor = 11778500;
        this.selectedTextColor = 16777215;
        this.textColor = 11528431;
        this.backgroundColor = 1325403;
        this.gradientColor = 1974304;
        this.titleColor = 16777215;
        this.scrollTrackColor = 1714228;
        this.scrollThumbColor = 14737632;
        this.softKeyColor = 15658734;
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.items = new Vector();
        this.displayTexts = new Vector();
        this.icons = new Vector();
        this.fonts = new Vector();
        this.topPadding = this.plainFont.getHeight() + 1;
        this.rowHeight = this.smallFont.getHeight() + 1;
        super.setFullScreenMode(true);
        this.screenWidth = super.getWidth();
        this.screenHeight = super.getHeight();
        if(this.rowHeight<16) this.rowHeight=16;
        if (title == null) {
            title = "";
        }
        this.title = title;
        // Example: a 320-pixel screen with a 17-pixel medium font gives topPadding 18, so
        // listHeight is 320 - 36 = 284. With rowHeight raised to the 16-pixel minimum, visibleRows
        // is 17 and lastVisibleIndex is 18.
        this.listHeight = this.screenHeight - (this.topPadding << 1);
        this.visibleRows = this.listHeight / this.rowHeight;
        this.lastVisibleIndex = this.visibleRows + 1;
        this.buildHighlightImage(this.rowHeight - 1, this.screenWidth - this.scrollBarWidth);
        this.startThread();
    }

    public final void startThread() {
        this.running = true;
        this.paintThread = new ProgressThread(this);
        this.paintThread.start();
    }

    // Shortens the text and appends "..." so it fits between the icon and the scroll bar.
    final String fitText(final String s, final int n) {
        final Font font = (Font) fonts.elementAt(n);
        // Sets textX, which both width checks below depend on.
        measureIconGap(n);
        String s2 = s;
        if (this.screenWidth - this.textX - this.scrollBarWidth < font.stringWidth(s)) {
            int length = s.length();
            final int stringWidth = font.stringWidth("...");
            // Drops one character per pass until the text plus "..." fits. Example: a 240-pixel
            // screen, a 16-pixel icon (textX 18) and the 4-pixel bar leave 218 pixels, so a
            // 250-pixel text is cut until it is at most 218 minus the width of "..." wide.
            for (int screenWidth = this.screenWidth - this.textX - stringWidth - this.scrollBarWidth, n2 = length; screenWidth < font.stringWidth(s2); s2 = s2.substring(0, n2)) {
                --n2;
            }
            s2 += "...";
        }
        return s2;
    }

    private void measureIconGap(final int n) {
        try {
            // A null icon or an index past the end falls into the catch, which leaves a 2-pixel
            // margin.
            this.textX = ((Image) this.icons.elementAt(n)).getWidth() + 2;
        } catch (Exception ex) {
            this.textX = 2;
        }
    }

    // Fills the whole array with the shadow color; the loop ends when the index runs past the end.
    private void buildHighlightImage(final int n, final int n2) {
        // The image is (n - 1) high and (n2 - 2) wide. For a 16-pixel row on a 240-pixel screen
        // with the 4-pixel bar, that is 14 by 234 pixels, so it fits inside the rounded border
        // that paint draws around the selected row.
        final int[] array = new int[(n - 1) * (n2 - 2)];
        try {
            int n3 = 0;
            while (true) {
                array[n3] = this.shadowColor;
                ++n3;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            // The true argument tells createRGBImage to treat the top byte of each value as alpha.
            this.highlightImage = Image.createRGBImage(array, n2 - 2, n - 1, true);
        }
    }

    public void paint(final Graphics graphics) {
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (!this.items.isEmpty()) {
            // The highlight is placed by the selection's offset within the window, not by its
            // absolute index.
            final int selectedY = this.topPadding + (this.selectedIndex - this.topIndex) * this.rowHeight;
            final int highlightWidth = this.screenWidth - this.scrollBarWidth - 2;
            graphics.drawImage(this.highlightImage, 1, selectedY + 1, 0);
            graphics.setColor(this.borderColor);
            graphics.drawRoundRect(0, selectedY, highlightWidth + 1, this.rowHeight - 1, 4, 4);
        }
        final int size = this.displayTexts.size();
        // Rows from topIndex through lastVisibleIndex are drawn, capped at the list size. The last
        // ones may spill below the list area; the bottom bar drawn later covers them, so that
        // drawing order matters.
        final int endIndex = (this.lastVisibleIndex < size) ? (this.lastVisibleIndex + 1) : size;
        int row = 0;
        for (int i = this.topIndex; i < endIndex; ++i) {
            if (i == this.selectedIndex) {
                graphics.setColor(this.selectedTextColor);
            } else {
                graphics.setColor(this.textColor);
            }
            graphics.setFont((Font) this.fonts.elementAt(i));
            this.measureIconGap(i);
            final int y = this.topPadding + this.rowHeight * row++;
            graphics.drawString((String) this.displayTexts.elementAt(i), this.textX, y, 0);
            try {
                // Icons are centered on the row's middle. drawImage throws for a row with no icon,
                // and that row then shows only text.
                graphics.drawImage((Image) this.icons.elementAt(i), 1, y + (this.rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            } catch (Exception ex) {
            }
        }
        graphics.setColor(this.scrollTrackColor);
        graphics.fillRect(this.screenWidth - this.scrollBarWidth, this.topPadding, this.scrollBarWidth, this.listHeight);
        if (size > this.visibleRows) {
            // This branch runs only when size exceeds visibleRows, so size is above zero. The
            // thumb height scales with the share of rows that are visible. Example: listHeight 284
            // and 40 rows of 16 pixels give 284*284/640 - 1 = 125, and with topIndex 10 the thumb
            // starts at 18 + 284*10/40 = 89.
            final int thumbHeight = this.listHeight * this.listHeight / (size * this.rowHeight) - 1;
            final int thumbY = this.topPadding + this.listHeight * this.topIndex / size;
            graphics.setColor(this.scrollThumbColor);
            graphics.fillRect(this.screenWidth - this.scrollBarWidth, thumbY, this.scrollBarWidth - 1, thumbHeight);
        }
        // Both bars are topPadding high and get topPadding bands, so each gradient band is one
        // pixel tall.
        drawGradient(graphics, 0, this.screenWidth, this.topPadding, this.gradientColor, this.topPadding);
        drawGradient(graphics, this.screenHeight - this.topPadding, this.screenWidth, this.topPadding, this.gradientColor, this.topPadding);
        graphics.setColor(this.softKeyColor);
        graphics.setFont(this.boldFont);
        graphics.drawString(this.selectLabel, 1, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(this.backLabel, this.screenWidth - 1, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setFont(this.plainFont);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.title, 1, 1, Graphics.TOP | Graphics.LEFT);
        if (this.isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString(this.emptyMessage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    final boolean isSelectedTruncated() {
        try {
            // True when the fitted text was cut. An index out of range gives false.
            if (((String) this.displayTexts.elementAt(this.selectedIndex)).endsWith("...")) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Refits the selected row starting at character n of its full text; the key handler passes 0
     * to restore the row's start. Failures, such as those from an empty list, are ignored.
     */
    final void refitSelected(final int n) {
        try {
            this.displayTexts.setElementAt(this.fitText(((String) this.items.elementAt(this.selectedIndex)).substring(n), this.selectedIndex), this.selectedIndex);
        } catch (Exception ex) {
        }
    }

    /**
     * Moving down from the last row wraps to the top and resets the window. Otherwise the window
     * scrolls once the selection is more than visibleRows - 3 rows below topIndex and at least two
     * rows remain after it. Example with 17 visible rows: the selection walks down to offset 15
     * and then stays there while topIndex advances.
     */
    public final void selectNext() {
        final int size;
        if ((size = this.displayTexts.size()) == 0) {
            return;
        }
        if (this.selectedIndex >= size - 1) {
            this.topIndex = (this.selectedIndex = 0);
            this.lastVisibleIndex = this.visibleRows;
            this.topIndex = 0;
            return;
        }
        if (this.selectedIndex < size - 2 && this.selectedIndex - this.topIndex > this.visibleRows - 3) {
            ++this.topIndex;
            ++this.lastVisibleIndex;
        }
        ++this.selectedIndex;
    }

    /**
     * The font and icon are added first because fitText reads both at the new index.
     */
    public final void addItem(final String s, final Image image) {
        this.items.addElement(s);
        this.fonts.addElement(this.smallFont);
        this.icons.addElement(image);
        this.displayTexts.addElement(this.fitText(s, this.items.size() - 1));
    }

    /**
     * The same index is removed from all four Vectors. topIndex drops by one when the removed row
     * was above the window. selectedIndex drops when the removed row is at or above it, unless it
     * is already 0.
     */
    public final void removeItem(final int n) {
        if (this.items.isEmpty()) {
            return;
        }
        if (n < this.topIndex) {
            --this.topIndex;
        }
        this.items.removeElementAt(n);
        this.fonts.removeElementAt(n);
        this.icons.removeElementAt(n);
        this.displayTexts.removeElementAt(n);
        if (n <= this.selectedIndex && this.selectedIndex != 0) {
            --this.selectedIndex;
        }
    }

    public final void clearItems() {
        this.items.removeAllElements();
        this.displayTexts.removeAllElements();
        this.fonts.removeAllElements();
        this.icons.removeAllElements();
        this.topIndex = (this.selectedIndex = 0);
    }

    public final int indexOfItem(final String s) {
        return this.items.indexOf(s);
    }

    /**
     * Returns null for an empty list or a negative index.
     */
    public final String getItem(final int n) {
        if (this.items.size() == 0 || n < 0) {
            return null;
        }
        return (String) this.items.elementAt(n);
    }

    public final String getSelectedItem() {
        if (this.isEmpty()) {
            return null;
        }
        return (String) this.items.elementAt(this.selectedIndex);
    }

    /**
     * As in addItem, the font and icon are inserted before fitText measures index n.
     */
    public final void insertItem(final int n, final String s, final Image image) {
        this.items.insertElementAt(s, n);
        this.fonts.insertElementAt(this.smallFont, n);
        this.icons.insertElementAt(image, n);
        this.displayTexts.insertElementAt(this.fitText(s, n), n);
    }

    public final void setItemFont(final int n, final Font font) {
        this.fonts.setElementAt(font, n);
        this.displayTexts.setElementAt(this.fitText((String) this.items.elementAt(n), n), n);
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final void setItemIcon(final int n, final Image image) {
        if (n >= this.items.size()) {
            return;
        }
        this.icons.setElementAt(image, n);
        this.displayTexts.setElementAt(this.fitText(this.getItem(n), n), n);
    }

    public void keyPressed(final int n) {
        // Moving up from the first row wraps to the last one and shows the last visibleRows rows.
        // Example: 40 rows with 17 visible give selectedIndex 39, topIndex 23 and lastVisibleIndex
        // 40. Elsewhere the window scrolls up while the selection is within two rows of its top.
        if (n == -1 || n == KEY_NUM2) {
            this.pressCount = 0;
            this.refitSelected(0);
            final int size;
            if ((size = this.displayTexts.size()) != 0) {
                if (this.selectedIndex <= 0) {
                    this.selectedIndex = size - 1;
                    this.lastVisibleIndex = (size > this.visibleRows) ? size : this.visibleRows;
                    this.topIndex = ((size > this.visibleRows) ? (size - this.visibleRows) : 0);
                } else {
                    if (this.topIndex > 0 && this.selectedIndex - this.topIndex < 2) {
                        --this.topIndex;
                        --this.lastVisibleIndex;
                    }
                    --this.selectedIndex;
                }
            }
        }
        if (n == -2 || n == KEY_NUM8) {
            this.pressCount = 0;
            this.refitSelected(0);
            this.selectNext();
        }
        super.repaint();
    }

    public void keyRepeated(final int n) {
        this.keyPressed(n);
    }

    // Draws horizontal bands from lighter to darker around the base color.
    private static void drawGradient(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        for (int i = 0; i < n5; ++i) {
            // The offset runs from +64 on the first band to -64 on the last. With 18 bands, band 0
            // adds 64 and band 17 adds 17*-128/17 + 64 = -64. Each channel is clamped to 0..255
            // before the color is put back together.
            final int n6 = i * -128 / (n5 - 1) + 64;
            int n7 = (n4 & 0xFF) + n6;
            int n8 = ((n4 >> 8 & 0xFF) + n6);
            int n9 = ((n4 >> 16 & 0xFF) + n6);
            if (n7 < 0) {
                n7 = 0;
            }
            if (n7 > 255) {
                n7 = 255;
            }
            if (n8 < 0) {
                n8 = 0;
            }
            if (n8 > 255) {
                n8 = 255;
            }
            if (n9 < 0) {
                n9 = 0;
            }
            if (n9 > 255) {
                n9 = 255;
            }
            graphics.setColor(n7 | n8 << 8 | n9 << 16);
            // Each band runs from its own start to where the next band begins, so the bands cover
            // n3 pixels with no gaps.
            final int n11 = n + (i * n3) / n5;
            graphics.fillRect(0, n11, n2, n + (i * n3 + n3) / n5 - n11);
        }
    }
}

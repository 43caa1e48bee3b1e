/*
 * Shows the list of extracted entries through ListCanvas and lays a pop-up menu over it, drawn
 * from ItemListLayout's fields. menuOpen decides whether the up and down keys move the menu
 * selection or the list selection. keyPressed tests each key in turn, so one key can pass several
 * branches, and every press ends in a repaint. Menu actions hand control to Midlet.instance: the
 * browser, the about form, settings or exit.
 */
import javax.microedition.lcdui.Graphics;

public final class ExtractorScreen extends ListCanvas {
    private int fullHeight;
    private boolean menuOpen = false;
    private String[] menuItems = { "Открыть (#)", "Удалить (*,C)", "Удалить все", "О программе", "Выход" };

    private ItemListLayout menu;

    public ExtractorScreen() {
        super("Resource Extractor 1.1");
        this.setFullScreenMode(true);
        this.fullHeight = this.getHeight();
        this.emptyMessage = "Файлов нет";
		this.selectLabel = "Опции";
        this.menu = new ItemListLayout(this.menuItems, this.fullHeight - this.topPadding - 1);
    }

    public final void paint(final Graphics graphics) {
        // Set before super.paint draws the soft-key labels, so the right label is blank when the
        // list is empty, which is also when -7 does nothing.
        this.backLabel = (this.isEmpty() ? "" : "Далее...");
        super.paint(graphics);
        if (this.menuOpen) {
            final ItemListLayout menu = this.menu;
            // The menu is drawn after the list so it covers it. A filled box goes down first, then
            // a border one pixel larger, then every item name. The selected row is then painted
            // again over a highlight bar in selectedTextColor.
            graphics.setFont(menu.font);
            graphics.setColor(menu.fillColor);
            graphics.fillRect(0, menu.topY, menu.itemWidth, menu.totalHeight);
            graphics.setColor(0);
            graphics.drawRect(0, menu.topY - 1, menu.itemWidth, menu.totalHeight + 1);
           
            graphics.setColor(0);
            try {
                for (int i = 0; i < menu.items.length; ++i) {
                    graphics.drawString(menu.items[i], 2, i * menu.lineHeight + menu.topY, Graphics.TOP | Graphics.LEFT);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {}
            graphics.setColor(menu.highlightColor);
            graphics.fillRect(1, menu.selectedIndex * menu.lineHeight + menu.topY, menu.itemWidth - 1, menu.lineHeight);
            graphics.setColor(menu.selectedTextColor);
            graphics.drawString(menu.items[menu.selectedIndex], 2, menu.selectedIndex * menu.lineHeight + menu.topY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(final int n) {
        // The menu selection goes back to the first entry on every toggle, both when opening and
        // when closing.
        if (n == -6) {
            this.menuOpen = !this.menuOpen;
            this.menu.selectedIndex = 0;
        }
        // This test runs after the toggle, so these keys delete the selected list row only while
        // the menu is closed. Menu entry 1 removes the same row from inside the menu.
        if (!this.menuOpen && ((n == KEY_STAR) | (n == -8))) {
            this.removeItem(super.selectedIndex);
            this.menuOpen = false;
        }
        if (n == KEY_POUND) {
            this.menuOpen = false;
            Midlet.instance.showBrowser();
        }
        if ((n == KEY_NUM5 || n == -5) && this.menuOpen) {
            switch (this.menu.selectedIndex) {
                case 0: {
                    this.menuOpen = false;
                    Midlet.instance.showBrowser();
                    break;
                }
                case 1: {
                    this.removeItem(super.selectedIndex);
                    this.menuOpen = false;
                    break;
                }
                case 2: {
                    this.clearItems();
                    this.menuOpen = false;
                    break;
                }
                case 3: {
                    Midlet.instance.display.setCurrent(new AboutForm());
                    this.menuOpen = false;
                    break;
                }
                case 4: {
                    Midlet.instance.notifyDestroyed();
                    break;
                }
            }
        }
        // With the menu open, the selection wraps: moving down past the last entry returns to 0,
        // and moving up from 0 goes to the last entry. With the menu closed, the key goes to
        // ListCanvas scrolling.
        if (n == KEY_NUM8 || n == -2) {
            if (this.menuOpen) {
                ++this.menu.selectedIndex;
                if (this.menu.selectedIndex > this.menu.items.length - 1) {
                    this.menu.selectedIndex = 0;
                }
            } else {
                super.keyPressed(n);
            }
        }
        if (n == KEY_NUM2 || n == -1) {
            if (this.menuOpen) {
                --this.menu.selectedIndex;
                if (this.menu.selectedIndex < 0) {
                    this.menu.selectedIndex = this.menu.items.length - 1;
                }
            } else {
                super.keyPressed(n);
            }
        }
        super.repaint();
        if (n == -7 && !this.isEmpty()) {
            Midlet.instance.showSettings();
        }
    }

    /**
     * Only the up and down keys repeat while held; every other key acts once per press.
     */
    public final void keyRepeated(final int n) {
            if (n == KEY_NUM2 || n == -1 || n == KEY_NUM8 || n == -2) {
                this.keyPressed(n);
            }
    }
}

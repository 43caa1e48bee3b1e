import javax.microedition.lcdui.Graphics;

/**
 * Main screen: the item list plus a pop-up option menu toggled by the left soft key.
 */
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
        // The menu height leaves room for the header band.
        this.menu = new ItemListLayout(this.menuItems, this.fullHeight - this.topPadding - 1);
    }

    public final void paint(final Graphics graphics) {
        // "Далее..." appears only when there are items, matching the right soft key check below.
        this.backLabel = (this.isEmpty() ? "" : "Далее...");
        super.paint(graphics);
        if (this.menuOpen) {
            final ItemListLayout menu = this.menu;
            final Graphics graphics2 = graphics;
            final ItemListLayout itemListLayout = menu;
            graphics2.setFont(itemListLayout.font);
            graphics2.setColor(itemListLayout.textColor);
            graphics2.fillRect(0, itemListLayout.topY, itemListLayout.itemWidth, itemListLayout.totalHeight);
            graphics2.setColor(0);
            graphics2.drawRect(0, itemListLayout.topY - 1, itemListLayout.itemWidth, itemListLayout.totalHeight + 1);
           
            graphics2.setColor(0);
            try {
                for (int i = 0; i < itemListLayout.items.length; ++i) {
                    graphics2.drawString(itemListLayout.items[i], 2, i * itemListLayout.lineHeight + itemListLayout.topY, 20);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {}
            graphics2.setColor(itemListLayout.highlightColor);
            graphics2.fillRect(1, itemListLayout.selectedIndex * itemListLayout.lineHeight + itemListLayout.topY, itemListLayout.itemWidth - 1, itemListLayout.lineHeight);
            graphics2.setColor(itemListLayout.backColor);
            graphics2.drawString(itemListLayout.items[itemListLayout.selectedIndex], 2, itemListLayout.selectedIndex * itemListLayout.lineHeight + itemListLayout.topY, 20);
        }
    }

    public final void keyPressed(final int n) {
        // -6 opens or closes the menu, always starting at its first entry.
        if (n == -6) {
            this.menuOpen = !this.menuOpen;
            this.menu.selectedIndex = 0;
        }
        // 42 is the '*' key; it deletes only while the menu is closed.
        if (!this.menuOpen && ((n == 42) | (n == -8))) {
            this.removeItem(super.selectedIndex);
            this.menuOpen = false;
        }
        // 35 is the '#' key, which opens the browser whether or not the menu is open.
        if (n == 35) {
            this.menuOpen = false;
            Midlet.instance.showBrowser();
        }
        // 53 is the '5' key; it confirms only while the menu is open.
        if ((n == 53 || n == -5) && this.menuOpen) {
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
        // With the menu open, up and down move through it and wrap; otherwise they move the list.
        if (n == 56 || n == -2) {
            if (this.menuOpen) {
                final ItemListLayout menu = this.menu;
                final ItemListLayout menu2 = menu;
                ++menu.selectedIndex;
                if (menu2.selectedIndex > menu2.items.length - 1) {
                    menu2.selectedIndex = 0;
                }
            } else {
                super.keyPressed(n);
            }
        }
        if (n == 50 || n == -1) {
            if (this.menuOpen) {
                final ItemListLayout menu3 = this.menu;
                final ItemListLayout menu4 = menu3;
                --menu3.selectedIndex;
                if (menu4.selectedIndex < 0) {
                    menu4.selectedIndex = menu4.items.length - 1;
                }
            } else {
                super.keyPressed(n);
            }
        }
        super.repaint();
        // Runs only with items present, matching the empty right label.
        if (n == -7 && !this.isEmpty()) {
            Midlet.instance.showSettings();
        }
    }

    public final void keyRepeated(final int n) {
            // Only navigation keys repeat, so holding delete or menu keys acts once.
            if (n == 50 || n == -1 || n == 56 || n == -2) {
                this.keyPressed(n);
            }
    }
}

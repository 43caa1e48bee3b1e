import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * List for extraction window.
 * Same as DirectoryBrowser but can store favorites by pressing fire.
 */
public final class ExtractBrowser extends DirectoryBrowser {

    /**
     * Built with allowFiles true, so files are listed for marking as favorites.
     */
    public ExtractBrowser() {
        super(true);
        backLabel = "Готово";
        updateActionLabel();
        this.refreshListStyles();
        title = "Отм. нужные файлы";
    }

    /**
     * Loops throught all nodes and makes font for favorites bold
     */
    public final void refreshListStyles() {
        for (int i = 0; i < items.size(); i++) {
            // Favorites are matched by full path, currentPath plus item name.
            if (Midlet.instance.favorites.indexOfItem(currentPath + getItem(i)) != -1) {
                setItemFont(i, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            } else {
                setItemFont(i, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            }
        }
        repaint();
    }

    /**
     * Behaviour on key pressed.
     * FIRE, NUM5 or key -6 = Go into (if folder) or toggle favorite (if not a folder)
     * Key -7 = Back to favorites
     * Keys -11 and -3 = Go up one folder (back to favorites at the root)
     * 
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        // The base class handles movement first, so selectedIndex below already reflects this key.
        super.keyPressed(keyCode);

        //Go into (if folder) or toggle favorite (if not a folder); an empty folder has nothing to act on
        if ((keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6) && getSelectedItem() != null) {
            String selected = getSelectedItem();
            // Folder entries end in "/", which is how folders are told apart from files here.
            if (selected.endsWith("/")) {
                changeDirectory(selected);
                loadDirectory();
                this.refreshListStyles();
            } else {
                String fullPath = super.currentPath + selected;
                if (Midlet.instance.favorites.indexOfItem(fullPath) == -1) {
                    // Marks the single item in place instead of restyling the whole list.
                    Midlet.instance.favorites.addItem(fullPath, null);
                    setItemFont(selectedIndex, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    repaint();
                } else {
                    Midlet.instance.favorites.removeItem(Midlet.instance.favorites.indexOfItem(fullPath));
                    setItemFont(selectedIndex, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    repaint();
                }
            }
        }

        //Back to favorites
        if (keyCode == -7) {
            Midlet.instance.showFavorites();
        }
        //Go out
        if (keyCode == -11 || keyCode == -3) {
            // At the root, going up leaves the browser instead of changing directory.
            if (super.currentPath.equals("/")) {
                Midlet.instance.showFavorites();
            } else {
                changeDirectory("..");
                loadDirectory();
                this.refreshListStyles();

            }
        }

        updateActionLabel();
        repaint();
    }

    public final void keyRepeated(int keyCode) {
        // Going up is not repeated on hold, so one long press cannot climb several levels.
        if (keyCode == -11 || keyCode == -3) {
            return;
        }

        super.keyRepeated(keyCode);
        updateActionLabel();
    }

    /**
     * Sets the action label according to what's selected in list
     */
    private void updateActionLabel() {
        String selected = getSelectedItem();

        // An empty folder has no selection, so no action is offered.
        if (selected == null) {
            selectLabel = "";
        } else if (selected.endsWith("/")) {
            selectLabel = "Открыть";
        } else {
            if (Midlet.instance.favorites.indexOfItem(currentPath + getSelectedItem()) == -1) {
                selectLabel = "Добавить";
            } else {
                selectLabel = "Удалить";
            }
        }
        repaint();
    }
}

import javax.microedition.lcdui.Canvas;

/**
 * Browser for a file system with limitation to folders only
 */
public final class FolderPicker extends DirectoryBrowser {

    /**
     * Tracks the folder shown after each key; stays set after the picker closes.
     */
    public static String lastPath;

    public FolderPicker() {
        super(false);
        this.setFullScreenMode(true);
        backLabel = "Назад";
        title = "Сохранить в...";

        lastPath = currentPath;

        addNewFolderItem();
    }

    /**
     * Behaviour on key pressed.
     * Key -6 = Choose selected folder
     * FIRE or NUM5 = Go into folder, or create a new one on the "*" item
     * Key -7 = Back to settings
     * Keys -11 and -3 = Go up one folder (back to settings at the root)
     * 
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        //Choose folder
        if (keyCode == -6 && isFolderPath(getSelectedItem())) {
            SettingsForm.folderField.setString(currentPath + getSelectedItem());
            Midlet.instance.showSettings();
        }

        //Go into folder or create a new one
        if ((keyCode == Canvas.KEY_NUM5 || keyCode == -5) && getSelectedItem() != null) {
            // Only the "*Новая папка*" entry ends with "*".
            if (getSelectedItem().endsWith("*")) {
                NameInputBox form = new NameInputBox();
                Midlet.instance.display.setCurrent(form);
            } else {
                changeDirectory(getSelectedItem());
                loadDirectory();

                addNewFolderItem();
            }
        }

        if (keyCode == -7) {
            Midlet.instance.showSettings();
        }

        //Go out
        if (keyCode == -11 || keyCode == -3) {
            if (currentPath.equals("/")) {
                Midlet.instance.showSettings();
            } else {
                changeDirectory("..");
                loadDirectory();

                addNewFolderItem();
            }
        }

        // The label depends on the selection after this key was handled.
        if (isFolderPath(getSelectedItem())) {
            selectLabel = "Выбрать";
        } else {
            selectLabel = "";
        }
        lastPath = currentPath;
        repaint();
    }

    public final void keyRepeated(int keyCode) {
        // Navigation keys do not repeat, so holding one cannot descend or climb several levels.
        if (keyCode == -11 || keyCode == -3 || keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
            return;
        }

        keyPressed(keyCode);
    }

    /**
     * True for a folder ending in "/" but not a drive root such as "c:/"; false for no selection.
     * Other strings shorter than two characters are out of range.
     */
    private static boolean isFolderPath(String f) {
        if (f == null) {
            return false;
        }
        char[] chars = f.toCharArray();
        if (chars[chars.length - 1] == '/' && chars[chars.length-2] != ':') {
            return true;
        }

        return false;
    }

    /**
     * Adds the "new folder" entry when below a root
     */
    private void addNewFolderItem() {
        char[] chars = currentPath.toCharArray();
        int slashes = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '/') {
                slashes++;
            }
        }

        // Two or more slashes means below a drive root, e.g. "c:/other/" has 2 but "/" has 1.
        if (slashes > 1) {
            insertItem(0, "*Новая папка*", Midlet.folderIcon);
        }

    }
}

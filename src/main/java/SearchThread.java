/*
 * Search thread for searching in other thread than main thread
 */
final class SearchThread extends Thread {

    private final SettingsForm settings;

    SearchThread(SettingsForm settings) {
        this.settings = settings;
    }

    /**
     * Just a set of some checks and starts a search
     */
    public final void run() {
        //Adds / to end of folder if isn't present
        if (!SettingsForm.folderField.getString().endsWith("/")) {
            // Paths are built by plain concatenation, so the folder must end in "/".
            SettingsForm.folderField.setString(SettingsForm.folderField.getString() + "/");
        }

        // A folder that cannot be opened counts as writable and passes this check.
        if (FileUtil.isReadOnly(SettingsForm.folderField.getString())) {
            Midlet.instance.showError("Некорректное имя папки. Воспользуйтесь кнопкой \"Изменить\"");
            return;
        }

        // Requires at least one of the five formats to be selected.
        if (SettingsForm.formatChoice.isSelected(0) || SettingsForm.formatChoice.isSelected(1) || SettingsForm.formatChoice.isSelected(2) || SettingsForm.formatChoice.isSelected(3) || SettingsForm.formatChoice.isSelected(4)) {
            // The folder is fixed for this search, so later edits of the field do not move the
            // search.
            SettingsForm.selectedFolder = SettingsForm.folderField.getString();
            //Save settings
            SettingsForm.saveSettings(settings);
            //Go to extraction screen
            Midlet midlet = Midlet.instance;
            midlet.extractScreen = new MediaSearchCanvas();
            midlet.display.setCurrent(midlet.extractScreen);
        } else {
            Midlet.instance.showError("Не выбрано ни одного формата для поиска");
        }
    }
}

/*
 * Lets the user browse folders and pick a file to replace a resource, using DirectoryBrowser's
 * listing. keyPressed first lets the parent move the selection and then acts on the key: it opens
 * a folder, goes up or leaves, or asks for confirmation on a file. commandAction handles the
 * answer. A confirmed choice returns to parentScreen and starts a FileMergeThread on the current
 * path joined to the chosen name.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MainMenu extends DirectoryBrowser implements CommandListener {
    private MediaSearchCanvas parentScreen;
    private Command yesCommand = new Command("Да", 4, 3);

    private Command noCommand = new Command("Нет", 3, 2);

    private Alert confirmAlert = new Alert("Подтверждение ", "", null, AlertType.CONFIRMATION);
	
    public MainMenu(final MediaSearchCanvas parentScreen) {
        super(true);
        this.title = "Выберите файл";
        this.parentScreen = parentScreen;
        this.confirmAlert.addCommand(this.yesCommand);
        this.confirmAlert.addCommand(this.noCommand);
        this.confirmAlert.setCommandListener(this);
        this.updateSelectLabel();
    }

    public final void keyPressed(final int n) {
        super.keyPressed(n);
        // -2 is Alert.FOREVER, so the question stays on screen until Да or Нет is chosen.
        if (n == -6 && this.isFile()) {
            this.confirmAlert.setString("Заменить ресурс файлом " + this.getSelectedItem() + "?");
            this.confirmAlert.setTimeout(-2);
            Midlet.instance.display.setCurrent(this.confirmAlert);
        }
        if ((n == 53 || n == -5) && !this.isFile() && this.getSelectedItem() != null) {
            this.changeDirectory(this.getSelectedItem());
            this.loadDirectory();
        }
        if (n == -11 || n == -3) {
            // At the root these keys leave the browser; anywhere else they go to the parent
            // folder.
            if (this.currentPath.equals("/")) {
                Midlet.instance.display.setCurrent(this.parentScreen);
            } else {
                this.changeDirectory("..");
                this.loadDirectory();
            }
        }
        // Refreshed after every key, since navigation may have moved the selection between a file
        // and a folder.
        this.updateSelectLabel();
        super.repaint();
        if (n == -7) {
            Midlet.instance.display.setCurrent(this.parentScreen);
        }
    }

    public final void keyRepeated(final int n) {
        // Holding a back key or an open key does nothing, so a held key cannot step through
        // several folders.
        if (n == -11 || n == -3) {
            return;
        }
        if (n == 53 || n == -5) {
            return;
        }
            this.keyPressed(n);
    }

    private void updateSelectLabel() {
        if (this.isFile()) {
            this.selectLabel = "Выбрать";
        } else {
            this.selectLabel = "";
        }
    }

    private boolean isFile() {
        // Entries ending in "/" are folders; an empty list has no file.
        return this.getSelectedItem() != null && !this.getSelectedItem().endsWith("/");
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.noCommand) {
            Midlet.instance.display.setCurrent(this);
            return;
        }
        if (command == this.yesCommand) {
            Midlet.instance.display.setCurrent(this.parentScreen);
            final MediaSearchCanvas owner = this.parentScreen;
            final String s = this.currentPath + this.getSelectedItem();
            new FileMergeThread(owner, s).start();
        }
    }
}

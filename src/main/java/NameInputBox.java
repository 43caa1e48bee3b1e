/*
 * Asks for a new folder name, swaps every character found in forbiddenChars for '_', and hands the
 * result to a FolderCreator thread; cancel returns to the folder picker. The thread reads fileName
 * and targetPath from this object, so both are set before it starts.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class NameInputBox extends TextBox implements CommandListener {
    private Command cancelCommand = new Command("Отмена", 7, 0);

    private Command okCommand;

    String fileName;

    String targetPath;

    private final char[] forbiddenChars = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };

    public NameInputBox() {
        super("Имя:", null, 128, 0);
        this.okCommand = new Command("OK", 4, 0);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.cancelCommand) {
			Midlet.instance.showFolderPicker();
        }
        if (command == this.okCommand) {
            final String string = this.getString();
            String s;
            // A null or empty entry sets fileName to null and returns, which leaves this box on
            // screen.
            if (string == null || string.equals("")) {
                s = null;
            } else {
                final char[] charArray = string.toCharArray();
                // Example: "a:b?" becomes "a_b_".
                for (int i = 0; i < charArray.length; ++i) {
                    for (int j = 0; j < this.forbiddenChars.length; ++j) {
                        if (charArray[i] == this.forbiddenChars[j]) {
                            charArray[i] = '_';
                        }
                    }
                }
                s = new String(charArray);
            }
            this.fileName = s;
            if (this.fileName == null) {
                return;
            }
			// Built from FolderPicker.lastPath as it stands at this moment, with a trailing slash
			// added after the name.
			this.targetPath = FolderPicker.lastPath + this.fileName + "/";
            new FolderCreator(this).start();
        }
    }
}

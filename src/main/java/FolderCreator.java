import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FolderCreator extends Thread {
    private final NameInputBox owner;

    FolderCreator(final NameInputBox owner) {
        this.owner = owner;
    }

    public final void run() {
        final String targetPath = this.owner.targetPath;
        try {
            // Failures such as an existing folder or denied access are ignored.
            final FileConnection fileConnection = (FileConnection) Connector.open("file:///" + targetPath);
            fileConnection.mkdir();
            fileConnection.close();
        } catch (Exception ignored) {
        }
        // The entry is always added at index 1, just below the first row, whether mkdir succeeded
        // or not.
        Midlet.instance.folderPicker.insertItem(1,this.owner.fileName + "/" , Midlet.folderIcon);
        Midlet.instance.showFolderPicker();
    }
}

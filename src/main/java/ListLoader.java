/*
 * Refills a DirectoryBrowser on its own thread. At the root path it lists the file system roots
 * with the disk icon. For any other path it inserts folders in listing order at the top, and
 * appends files only when showFiles is set. It then restores or records the selection through the
 * owner's history stack, and any Throwable ends the load silently.
 */
import javax.microedition.io.file.FileSystemRegistry;

final class ListLoader extends Thread {
    private final DirectoryBrowser owner;

    ListLoader(final DirectoryBrowser owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // Read before clearItems resets the selection, so the position being left can still be
            // pushed onto the history.
            final int selectedIndex = this.owner.selectedIndex;
            this.owner.clearItems();
            if ("/".equals(this.owner.currentPath)) {
                this.owner.entries = FileSystemRegistry.listRoots();
                while (this.owner.entries.hasMoreElements()) {
                    this.owner.addItem((String) this.owner.entries.nextElement(), Midlet.diskIcon);
                }
            } else {
                final String currentPath = this.owner.currentPath;
                this.owner.entries = FileUtil.listFiles(currentPath);
                int n = 0;
                while (this.owner.entries.hasMoreElements()) {
                    final String s;
                    // Folders are kept at the top, in listing order
                    if ((s = (String) this.owner.entries.nextElement()).endsWith("/")) {
                        this.owner.insertItem(n, s, Midlet.folderIcon);
                        ++n;
                    } else {
                        if(this.owner.showFiles) this.owner.addItem(s, Midlet.fileIcon);
                    }
                }
            }
            if (this.owner.wentUp) {
                // Going up pops the index saved when this folder was left. selectNext is then
                // stepped until that index is reached, which also scrolls the window to it.
                final Integer i = (Integer) this.owner.history.pop();
                final int savedIndex = i;
                if (savedIndex >= 0 && savedIndex < this.owner.items.size()) {
                    while (this.owner.selectedIndex != savedIndex) {
                        this.owner.selectNext();
                    }
                }
            } else {
                this.owner.history.push(new Integer(selectedIndex));
            }
        } catch (Throwable ignored) {
        }
    }
}

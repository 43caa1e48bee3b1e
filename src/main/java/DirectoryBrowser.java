import java.util.Enumeration;
import java.util.Stack;

/**
 * File system browser built on ListCanvas.
 */
public class DirectoryBrowser extends ListCanvas {

    /**
     * Enumeration of files in currentPath
     */
    Enumeration entries;
    /**
     * Current working directory
     */
    protected String currentPath;
    Stack history = new Stack();
    /**
     * true if went back in directory tree
     */
    boolean wentUp;
    /**
     * true if files are listed too, false for folders only
     */
    boolean showFiles;
    private Thread loaderThread;

    public DirectoryBrowser(boolean allowFiles) {
        super("FileBrowser");
        emptyMessage = "Папка пуста";

        // The parameter says whether files are listed; true lists them.
        this.showFiles = allowFiles;
        currentPath = "/";
        loadDirectory();
    }

    /**
     * Loads the entries of the current directory and waits for it to finish
     */
    protected final void loadDirectory() {
        loaderThread = new ListLoader(this);
        loaderThread.start();

        try {
            // Waits for the loader, so the list is complete before callers restyle or insert
            // items.
            loaderThread.join();
        } catch (Exception je) {
        }
    }

    /**
     * Changes current directory
     * 
     * @param dirName path
     */
    protected final void changeDirectory(String dirName) {

        if (!currentPath.equals("/")) {

            if (dirName.equals("..")) {
                // Searches from length-2 to skip the trailing slash, e.g. "c:/a/b/" goes to
                // "c:/a/".
                int slashindex = currentPath.lastIndexOf('/',
                        currentPath.length() - 2);

                if (slashindex != -1) {
                    currentPath = currentPath.substring(0, slashindex + 1);
                } else {
                    // Going up from a root such as "c:/" returns to the list of roots.
                    currentPath = "/";
                }
                wentUp = true;
                return;
            }

            currentPath += dirName;
            wentUp = false;
        } else {
            // From the list of roots the name is taken as the whole new path.
            currentPath = dirName;
            wentUp = false;
        }
    }
}

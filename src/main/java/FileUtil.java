import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Static file helpers; instances double as a plain start/end pair for RangeTable.
 */
public final class FileUtil {

    int start;
    int end;

    public FileUtil(int startb, int endb) {
        this.start = startb;
        this.end = endb;
    }

    public FileUtil() {
    }

    /**
     * @param imagePath - path to image
     * @return Loaded image
     */
    public static Image loadImage(String imagePath) throws IOException {
        // The stream is closed whether or not decoding succeeds.
        InputStream is = FileUtil.openInputStream(imagePath);
        try {
            return Image.createImage(is);
        } finally {
            is.close();
        }
    }

    /**
     * @param fileName - path to file
     * @return InputStream for reading
     */
    public static InputStream openInputStream(String fileName) throws IOException {
        return Connector.openInputStream("file:///" + fileName);
    }

    /**
     * Creates an OutputStream for writing to file.
     * Creates file if not exist, recreates it if exist.
     * 
     * @param fileName - Output file
     * @return Created OutputStream
     */
    public static OutputStream createOutputStream(String fileName) throws IOException {
        FileConnection fc = null;
        try {
            // An existing file is deleted and created again, so the stream always starts from an
            // empty file.
            fc = (FileConnection) Connector.open("file:///" + fileName);
            boolean exist = fc.exists();

            if (exist) {
                fc.delete();
            }

            fc.create();
            fc.close();

            return Connector.openOutputStream("file:///" + fileName);
        } catch (Throwable t) {
            // Any failure, including a missing parent folder, closes the connection and is passed
            // on as an IOException.
            if (fc != null) fc.close();
            throw new IOException(t.toString());
        }
    }

    /**
     * @param fileName - path to file
     * @return File size
     */
    public static long fileSize(String fileName) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + fileName);
            long fcSize = fc.fileSize();
            fc.close();
            return fcSize;
        } catch (IOException ioe) {
            // -1 marks a file that could not be opened; a caller printing the size shows -1.
            return -1;
        }
    }

    /**
     * Deletes the file. Shows an error message if it fails.
     *
     * @param filePath - path to file
     */
    public static void deleteFile(String filePath) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + filePath);
            try {
                fc.delete();
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            Midlet.instance.showError("невозможно удалить " + filePath);
        }
    }

    /**
     * List files in a directory
     * 
     * @param path - Path to directory
     * @return Enumeration of Strings describing a directory content
     */
    public static Enumeration listFiles(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            // The enumeration is taken before the connection is closed and returned afterwards.
            Enumeration e = fc.list();
            fc.close();
            return e;
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Check, if we have write access to file
     * 
     * @param path - Path to file.
     * @return true, if the file can't be written; false if it can or if it can't be opened
     */
    public static boolean isReadOnly(String path) {
        // An unopenable path counts as writable here, so only an existing read-only target is
        // rejected.
        boolean rv = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);
            rv = !fc.canWrite();
            fc.close();
        } catch (Exception ioe) {
            rv = false;
        }

        return rv;
    }
}

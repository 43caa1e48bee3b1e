/*
 * Checks that the output folder and the format choices are stored when a search starts and read
 * back at the next start. The test sets both, runs a search, then starts this class's main in a
 * new JVM on the same temporary home. That main starts the phone, prints the restored settings and
 * exits, and the test looks for them in its output.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends EmulatorTest {
    @Test
    public void savedWhenSearchStartsAndRestoredAtNextStart() throws Exception {
        file("g.bin", new byte[100]);
        new File(drive, "other/x").mkdirs();
        Midlet.instance.favorites.addItem("c:/g.bin", null);
        key(-7);
        SettingsForm.folderField.setString("c:/other/x/");
        SettingsForm.formatChoice.setSelectedIndex(0, false);
        SettingsForm.formatChoice.setSelectedIndex(3, true);
        search();
        // The next start is a new JVM, as on a phone, on the same record stores.
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "SettingsTest", home.getPath()).redirectErrorStream(true).start();
        String out = new String(next.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(out, out.contains("restored c:/other/x/ [false, true, false, true, false]"));
    }

    public static void main(String[] args) throws Exception {
        home = new File(args[0]);
        startPhone();
        boolean[] formats = new boolean[5];
        // Fills the array with one flag per format, in the choice's order.
        SettingsForm.formatChoice.getSelectedFlags(formats);
        System.out.println("restored " + SettingsForm.folderField.getString() + " " + Arrays.toString(formats));
        System.exit(0);
    }
}

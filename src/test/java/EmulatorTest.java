import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode inside the test JVM, with the phone's file
 * system under a temporary user.home, and hands keys and commands in as the emulator does.
 */
public abstract class EmulatorTest {
    static File home;
    /** The phone's drive c:/. */
    static File drive;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Only SettingsTest.main sets home first, so that a second JVM starts on the same drive
        // and record stores.
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
        }
        drive = new File(home, ".microemulator/filesystem/c:");
        // settingsFor sends finds to c:/other/, so the folder is made before any test.
        new File(drive, "other").mkdirs();
        // Set before the emulator starts, since it places its file system and record stores under
        // user.home.
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--impl",
                "org.microemu.cldc.file.FileSystem", "Midlet"});
        // Every test takes the main list as its first screen, so none starts until the MIDlet has
        // shown it.
        waitFor(() -> Midlet.instance != null && current() == Midlet.instance.favorites);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses each key and waits until the MIDlet has handled it. */
    static void key(int... keys) throws Exception {
        for (int k : keys) {
            display().keyPressed(k);
            sync();
        }
    }

    /** Moves down the list until this item is selected. */
    static void select(ListCanvas list, String item) throws Exception {
        // Starts at the current selection. It fails after as many presses as there are items, so a
        // missing item cannot loop forever.
        for (int i = 0; !item.equals(list.getSelectedItem()); i++) {
            assertTrue(item + " not in " + list.items, i < list.items.size());
            key(-2);
        }
    }

    /** Gives the current screen's command with this label, as a user picks it. */
    static void command(String label) throws Exception {
        // Displayable has no public list of its commands, so its declared getCommands is called by
        // reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Displayable d = current();
        for (Object c : (Vector<?>) m.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * Waits until the display's event queue has run everything put in it before, and what that
     * put in it in turn (a new screen is shown through the queue).
     */
    static void sync() throws InterruptedException {
        // Three rounds cover a key whose handling queues work that queues more. Longer chains are
        // not awaited.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Midlet.instance.display.callSerially(done::countDown);
            // The result of await is not checked, so a round that takes over 10 s just lets the
            // test go on.
            done.await(10, TimeUnit.SECONDS);
        }
    }

    /** Starts a search from the settings and waits for its finds. */
    static MediaSearchCanvas search() throws Exception {
        // Cleared so that the wait below sees this search's screen, not one from an earlier
        // search.
        Midlet.instance.extractScreen = null;
        command("Поиск");
        waitFor(() -> Midlet.instance.extractScreen != null && current() == Midlet.instance.extractScreen);
        return Midlet.instance.extractScreen;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 20 s. The final sync runs what the change queued.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
        sync();
    }

    /** Opens the settings for a search of these game files into c:/other/. */
    static void settingsFor(String... paths) throws Exception {
        Midlet.instance.favorites.clearItems();
        for (String p : paths) {
            Midlet.instance.favorites.addItem(p, null);
        }
        Midlet.instance.showFavorites();
        sync();
        key(-7);
        SettingsForm.folderField.setString("c:/other/");
    }

    /** Chooses the formats to search: PNG, MIDI, JPEG, WAV, BMP. */
    static void formats(boolean... on) {
        for (int i = 0; i < on.length; i++) {
            SettingsForm.formatChoice.setSelectedIndex(i, on[i]);
        }
    }

    /** An image of one colour in the format ImageIO writes under this name. */
    static byte[] image(String format, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A one-track MIDI file that plays one note for about the given ticks at 96 per beat. */
    static byte[] midi(int ticks) {
        // Header: length 6, one track, 96 ticks per beat. The 13-byte track holds note on, note
        // off and end of track. The delay before note off is a two-byte variable-length number, so
        // ticks must stay below 16384. For example, 200 gives 0x81 0x48.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 13,
            0, (byte) 0x90, 60, 64, (byte) (0x80 | ticks >> 7), (byte) (ticks & 0x7F), (byte) 0x80, 60, 64,
            0, (byte) 0xFF, 0x2F, 0};
    }

    /** Joins resources with filler bytes before, between and after them. */
    static byte[] game(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            // 37 zero bytes come first, so no find starts at offset 0 and no two finds touch.
            // game() with no parts is just 37 zero bytes.
            out.write(new byte[37], 0, 37);
            out.write(p, 0, p.length);
        }
        out.write(new byte[37], 0, 37);
        return out.toByteArray();
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(drive, path).toPath());
    }

    static File file(String path, byte[] content) throws Exception {
        File f = new File(drive, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }
}

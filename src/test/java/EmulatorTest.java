import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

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
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
        }
        drive = new File(home, ".microemulator/filesystem/c:");
        new File(drive, "other").mkdirs();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--impl",
                "org.microemu.cldc.file.FileSystem", "Midlet"});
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

    /** Gives the current screen's command with this label, as a user picks it. */
    static void command(String label) throws Exception {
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
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Midlet.instance.display.callSerially(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
        sync();
    }

    static File file(String path, byte[] content) throws Exception {
        File f = new File(drive, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }
}

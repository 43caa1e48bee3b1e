/*
 * Replaces the first PNG found in a game file with a picked file of another length, then the
 * second PNG, and checks the game's bytes after each step. The left soft key on a find opens a
 * folder picker of class MainMenu, where the left soft key on a file asks through an Alert. Нет
 * goes back to the picker. Да rewrites the game without leaving its temporary file, puts the new
 * icon and name on the row, and stops that row from opening.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class ReplaceTest extends EmulatorTest {
    @Test
    public void replacesFindsInTheGameFile() throws Exception {
        byte[] first = image("png", 20, 10, 0xFF0000), second = image("png", 8, 8, 0x00FF00);
        byte[] replacement = image("png", 40, 30, 0x0000FF);
        assertNotEquals(first.length, replacement.length);
        file("g.bin", game(first, second));
        file("new/r.png", replacement);
        new File(drive, "void").mkdir();
        settingsFor("c:/g.bin");
        formats(true, false, false, false, false);
        MediaSearchCanvas finds = search();
        key(-6);
        MainMenu picker = (MainMenu) current();
        // Going left at the picker's root leaves it for the finds instead of a parent folder.
        key(-3);
        assertSame("back at the picker's root", finds, current());
        key(-6, -5);
        // Fire in an empty folder does nothing, and the picker goes on.
        select(picker, "void/");
        key(-5, -5, -3);
        select(picker, "new/");
        key(-5, -6);
        assertTrue(current() instanceof Alert);
        command("Нет");
        assertSame(picker, current());
        key(-6);
        command("Да");
        waitFor(() -> finds.icons.get(0) == Midlet.newIcon && !finds.busy);
        assertArrayEquals(game(replacement, second), read("g.bin"));
        assertFalse(new File(drive, "g.bin_tmp_file").exists());
        assertEquals("r.png", finds.items.get(0));
        key(-5);
        assertSame("a replaced find no longer opens", finds, current());
        // The second find has moved by the difference in length.
        key(-2, -6, -6);
        command("Да");
        waitFor(() -> finds.icons.get(1) == Midlet.newIcon && !finds.busy);
        assertArrayEquals(game(replacement, replacement), read("g.bin"));
    }
}

/*
 * Drives the file browser that key 35 opens from the main list. It starts at the drive list and
 * shows folders before files. Fire on a file marks it, which toggles its bold font, its select
 * label and its entry in favorites. Going up a folder selects again the folder that was left, and
 * the right soft key returns to favorites with the marks kept.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class BrowserTest extends EmulatorTest {
    @Test
    public void marksFilesAndGoesBackUp() throws Exception {
        file("games/a.bin", new byte[1]);
        new java.io.File(drive, "games/sub").mkdirs();
        key(35);
        ExtractBrowser browser = (ExtractBrowser) current();
        assertEquals("[c:/]", browser.items.toString());
        key(-5);
        select(browser, "games/");
        // Remembered so that the return to c:/ can be checked to select games/ again, not the
        // first row.
        int games = browser.selectedIndex;
        key(-5);
        assertEquals("folders first", "[sub/, a.bin]", browser.items.toString());
        // Fire in the empty folder does nothing, and the browser goes on.
        key(-5, -5, -3);
        assertEquals("c:/games/", browser.currentPath);
        key(-2, -5);
        assertTrue(((Font) browser.fonts.elementAt(1)).isBold());
        assertEquals("Удалить", browser.selectLabel);
        assertEquals("[c:/games/a.bin]", Midlet.instance.favorites.items.toString());
        key(-5);
        assertFalse(((Font) browser.fonts.elementAt(1)).isBold());
        assertEquals("Добавить", browser.selectLabel);
        assertTrue(Midlet.instance.favorites.isEmpty());
        key(-5, -3);
        assertEquals("c:/", browser.currentPath);
        assertEquals(games, browser.selectedIndex);
        key(-7);
        assertSame(Midlet.instance.favorites, current());
        assertEquals("[c:/games/a.bin]", Midlet.instance.favorites.items.toString());
    }
}

/*
 * Walks the main list's keys and its left-soft-key menu, where the cursor wraps at both ends. The
 * first menu entry opens the browser and the second deletes the selected entry; the last two are
 * the about form and Выход. Keys 42 and -8 also delete the selected entry, and 35 opens the
 * browser from the main list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends EmulatorTest {
    @Test
    public void menuDeletesOpensAboutAndBrowser() throws Exception {
        ExtractorScreen main = Midlet.instance.favorites;
        key(-7);
        assertSame("no settings while the list is empty", main, current());
        for (String f : new String[] {"c:/a", "c:/b", "c:/c", "c:/d"}) {
            main.addItem(f, null);
        }
        // Up from the first entry wraps to "Выход", down from it wraps to the first, then "Удалить".
        key(-6, -1, -2, -2, -5);
        assertEquals("[c:/b, c:/c, c:/d]", main.items.toString());
        key(42);
        assertEquals("[c:/c, c:/d]", main.items.toString());
        key(-8);
        assertEquals("[c:/d]", main.items.toString());
        key(-7);
        assertTrue(current() instanceof SettingsForm);
        command("Назад");
        key(-6, -1, -1, -5);
        assertTrue(current() instanceof AboutForm);
        command("Закр.");
        assertSame(main, current());
        key(-6, -5);
        assertTrue(current() instanceof ExtractBrowser);
        key(-7, 35);
        assertTrue(current() instanceof ExtractBrowser);
        key(-7, -6, -2, -2, -5);
        assertTrue(main.isEmpty());
    }
}

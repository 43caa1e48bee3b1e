/*
 * Checks the state right after the phone starts: the empty favorites list is shown with its Файлов
 * нет message and the icons are loaded. It also checks that a pause followed by a start shows that
 * list again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends EmulatorTest {
    @Test
    public void startShowsEmptyMainListWithIcons() {
        assertSame(Midlet.instance.favorites, current());
        assertTrue(Midlet.instance.favorites.isEmpty());
        assertEquals("Файлов нет", Midlet.instance.favorites.emptyMessage);
        assertNotNull(Midlet.newIcon);
    }

    @Test
    public void resumesAfterAPause() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        sync();
        assertSame(Midlet.instance.favorites, current());
    }
}

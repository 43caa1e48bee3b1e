import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends EmulatorTest {
    @Test
    public void startShowsEmptyMainListWithIcons() {
        assertSame(Midlet.instance.favorites, current());
        assertTrue(Midlet.instance.favorites.isEmpty());
        assertEquals("Файлов нет", Midlet.instance.favorites.emptyMessage);
        assertNotNull(Midlet.newIcon);
    }
}

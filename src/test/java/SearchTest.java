/*
 * Runs searches end to end from the settings on game files built by EmulatorTest.game and checks
 * the finds' names, files and icons. Finds are written to the chosen folder as
 * <game>_extr<n>.<ext>, numbered from 1 again for each game. A find that fails to decode uses up
 * no number. Choosing no format gives an Alert, an empty result shows a message, and the right
 * soft key stops a search but keeps its finds so far.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class SearchTest extends EmulatorTest {
    @Test
    public void writesAndListsEachFind() throws Exception {
        // The game holds JPEG, PNG and MIDI in that order, yet the numbers follow the order of the
        // formats choice (PNG, MIDI, JPEG), not the offsets.
        byte[] png = image("png", 20, 10, 0xFF0000), jpeg = image("jpeg", 30, 20, 0x0000FF), mid = midi(96);
        file("games/game.jar", game(jpeg, png, mid));
        settingsFor("c:/games/game.jar");
        formats(true, true, true, false, false);
        MediaSearchCanvas finds = search();
        assertEquals("[game.jar_extr1.png, game.jar_extr2.mid, game.jar_extr3.jpg]", finds.items.toString());
        assertArrayEquals(png, read("other/game.jar_extr1.png"));
        assertArrayEquals(mid, read("other/game.jar_extr2.mid"));
        assertArrayEquals(jpeg, read("other/game.jar_extr3.jpg"));
        assertEquals(Arrays.asList(Midlet.imageIcon, Midlet.musicIcon, Midlet.imageIcon), finds.icons);
        assertEquals("Поиск завершен", finds.title);
        assertEquals("Заменить", finds.selectLabel);
        assertEquals("Гл.меню", finds.backLabel);
        key(-7);
        assertSame(Midlet.instance.favorites, current());
    }

    @Test
    public void numbersFindsPerFileAndReusesFailedNumbers() throws Exception {
        byte[] png = image("png", 5, 5, 0x00FF00), jpeg = image("jpeg", 5, 5, 0x00FF00);
        // A JPEG that does not decode: the host's PNG decoder reports such errors only by chance.
        byte[] broken = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
        file("a.bin", game(png, broken, jpeg));
        file("b.bin", game(png));
        new File(drive, "out").mkdirs();
        settingsFor("c:/a.bin", "c:/b.bin");
        // Given without its trailing slash, which the search adds to the field.
        SettingsForm.folderField.setString("c:/out");
        formats(true, false, true, false, false);
        MediaSearchCanvas finds = search();
        assertEquals("c:/out/", SettingsForm.folderField.getString());
        assertEquals("[a.bin_extr1.png, a.bin_extr2.jpg, b.bin_extr1.png]", finds.items.toString());
        assertArrayEquals(jpeg, read("out/a.bin_extr2.jpg"));
        // Only three files: the broken JPEG left nothing behind.
        assertEquals(3, new File(drive, "out").list().length);
    }

    @Test
    public void nothingFound() throws Exception {
        // game() with no parts gives 37 zero bytes, which hold nothing of any format.
        file("empty.bin", game());
        settingsFor("c:/empty.bin");
        formats(true, true, true, true, true);
        MediaSearchCanvas finds = search();
        assertTrue(finds.isEmpty());
        assertEquals("Ничего не найдено", finds.emptyMessage);
        // Fire on the empty list does nothing; the right soft key still leads back.
        key(-5, -7);
        assertSame(Midlet.instance.favorites, current());
    }

    @Test
    public void noFormatChosenShowsAnError() throws Exception {
        settingsFor("c:/none.bin");
        formats(false, false, false, false, false);
        Midlet.instance.extractScreen = null;
        command("Поиск");
        waitFor(() -> current() instanceof Alert);
        assertNull(Midlet.instance.extractScreen);
    }

    @Test
    public void abortKeepsFindsSoFar() throws Exception {
        byte[] png = image("png", 5, 5, 0x00FF00);
        // Forty million zero bytes between the PNGs keep the search running long enough for the
        // right soft key to stop it after the first find.
        file("big.bin", game(png, new byte[40000000], png));
        settingsFor("c:/big.bin");
        formats(true, false, false, false, false);
        command("Поиск");
        waitFor(() -> current() instanceof MediaSearchCanvas && !((MediaSearchCanvas) current()).isEmpty());
        MediaSearchCanvas finds = (MediaSearchCanvas) current();
        key(-7);
        waitFor(() -> current() == Midlet.instance.extractScreen);
        assertEquals("[big.bin_extr1.png]", finds.items.toString());
        // Fewer bytes done than the filler's length shows the search stopped before it reached the
        // second PNG.
        assertTrue(finds.progressBar.doneSize < 40000000);
        // Deleted so that the large file does not stay on the drive, which later tests in this JVM
        // share.
        new File(drive, "big.bin").delete();
    }
}

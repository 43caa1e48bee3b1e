/*
 * Checks the folder picker that the Изменить command opens from the settings. It lists only
 * folders, and it offers a *Новая папка* entry in every folder except a drive root. A typed name
 * becomes a new folder, with : and * turned into underscores, and an empty name is ignored. The
 * chosen path ends up in the settings' folder field.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class FolderPickerTest extends EmulatorTest {
    @Test
    public void picksAndCreatesFolders() throws Exception {
        file("f.bin", new byte[1]);
        // The settings open only while the main list has an entry, as MainMenuTest checks.
        Midlet.instance.favorites.addItem("c:/f.bin", null);
        key(-7);
        new File(drive.getParentFile(), "e:").mkdir();
        command("Изменить");
        FolderPicker picker = (FolderPicker) current();
        // Fire on the empty drive e:/ does nothing, and the picker goes on.
        select(picker, "e:/");
        key(-5, -5, -3);
        select(picker, "c:/");
        key(-5);
        assertEquals("folders only, no new folder at a drive root", "[other/]", picker.items.toString());
        key(-5);
        assertEquals("[*Новая папка*]", picker.items.toString());
        key(-5);
        TextBox name = (TextBox) current();
        command("OK");
        assertSame("an empty name does nothing", name, current());
        assertArrayEquals(new String[0], new File(drive, "other").list());
        name.setString("a:b*c");
        command("OK");
        waitFor(() -> current() == picker);
        assertTrue(new File(drive, "other/a_b_c").isDirectory());
        assertEquals("[*Новая папка*, a_b_c/]", picker.items.toString());
        key(-5);
        command("Отмена");
        assertSame(picker, current());
        key(-2, -6);
        assertTrue(current() instanceof SettingsForm);
        assertEquals("c:/other/a_b_c/", SettingsForm.folderField.getString());
    }
}

/*
 * Settings form for the search: a target folder and a multiple-choice list of file formats, both
 * held in static fields so SearchThread and FolderPicker can read and set them. The constructor
 * applies default format ticks, and loadSettings then overwrites them and the folder from record 1
 * of the ResExtSett store, if that record exists. saveSettings writes the same fields back in the
 * same order: the folder as a UTF string, then one boolean per format.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * File for storing settings
     */
    private RecordStore store;
    /**
     * An Item can belong to only one form, so these static items allow just one SettingsForm to
     * append them.
     */
    public static TextField folderField = new TextField("Папка для извлечённых файлов", "c:/other/", 256, TextField.ANY);
    public static String selectedFolder;
    private Command searchCommand = new Command("Поиск", Command.SCREEN, 1);
    private Command editCommand = new Command("Изменить", Command.ITEM, 2);
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private StringItem editItem = new StringItem(null, "Изменить", Item.BUTTON);
    private static String[] formatNames = {"PNG", "Midi", "JPEG", "WAV", "BMP"};
    /**
     * Indexed in step with formatNames, so PNG and Midi are on by default.
     */
    private boolean[] formatDefaults = {true, true, false, false, false};
    public static ChoiceGroup formatChoice = new ChoiceGroup("Искать форматы:", Choice.MULTIPLE, formatNames, null);

    public SettingsForm() {
        super("Настройки");
        append(folderField);
        editItem.setDefaultCommand(editCommand);
        editItem.setItemCommandListener(this);
        append(editItem);
        append(formatChoice);

        for (int i = 0; i < formatChoice.size(); i++) {
            formatChoice.setSelectedIndex(i, formatDefaults[i]);
        }

        addCommand(searchCommand);
        // MicroEmulator's StringItem takes no focus, so the form offers its command too.
        addCommand(editCommand);
        addCommand(backCommand);
        setCommandListener(this);


        //Try to restore settings
        loadSettings();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == searchCommand) {
            // The search runs on its own thread, which keeps its checks and the screen change out
            // of the command callback.
            new SearchThread(this).start();
        }

        if (c == backCommand) {
            Midlet.instance.showFavorites();
        }
        // Every command is passed on to the item handler, which acts only on editCommand, so the
        // form-level edit command opens the folder picker just as the button does.
        commandAction(c, editItem);
    }

    public final void commandAction(Command c, Item item) {
        if (c == editCommand) {
            Midlet.instance.showFolderPicker();
        }
    }

    /**
     * Tries to restore configuration
     */
    private void loadSettings() {
        try {
            // Opening with create set to true makes an empty store on first run. getRecord(1) then
            // throws, and the defaults stay.
            store = RecordStore.openRecordStore("ResExtSett", true);
        } catch (RecordStoreException e) {
            store = null;
        }

        //We have a RecordStore
        if (store != null) {

            try {

                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                folderField.setString(dis.readUTF());

                for (int i = 0; i < formatChoice.size(); i++) {
                    // Booleans are read in choice order. A shorter record stops at the first
                    // missing one, keeping the values set so far and the defaults after them.
                    formatChoice.setSelectedIndex(i, dis.readBoolean());
                }

                // The store stays open after loading, and the next save reuses that handle and
                // then closes it.
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores settings and closes the record store
     */
    static void saveSettings(SettingsForm sf) {
        // A store closed by an earlier save is opened again.
        try {
            if (sf.store == null) sf.store = RecordStore.openRecordStore("ResExtSett", true);
        } catch (RecordStoreException e) {
        }
        if (sf.store != null) {
            ByteArrayOutputStream baos;
            DataOutputStream dos;

            byte[] buffer = null;

            try {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

                dos.writeUTF(folderField.getString());

                for (int i = 0; i < formatChoice.size(); i++) {
                    dos.writeBoolean(formatChoice.isSelected(i));
                }

                dos.flush();

                buffer = baos.toByteArray();
                dos.close();

                // buffer is filled before this call, so it is ready when record 1 does not exist
                // yet and the catch adds it instead. The first record added to a new store gets id
                // 1.
                sf.store.setRecord(1, buffer, 0, buffer.length);

            } catch (InvalidRecordIDException e) {
                try {
                    sf.store.addRecord(buffer, 0, buffer.length);
                } catch (RecordStoreException ex) {
                }
            } catch (Exception ex) {
            }
        }
        if (sf.store != null) {
            try {
                sf.store.closeRecordStore();
                sf.store = null;
            } catch (RecordStoreException re) {
            }
        }
    }
}

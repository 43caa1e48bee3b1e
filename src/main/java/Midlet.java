/*
 * Entry point that keeps a static handle to itself, the shared Display and the list icons for the
 * other screens, and switches between screens through its show methods. The favorites, browser and
 * folder picker screens are each built on their first request and reused afterwards. The settings
 * form is built once in startApp.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    /**
     * Points at current instance of that class
     */
    public static Midlet instance;

    /**
     * Application display
     */
    public Display display;

    public static Image folderIcon;
    public static Image fileIcon;
    public static Image diskIcon;
    public static Image musicIcon;
    public static Image imageIcon;
    public static Image playIcon;
    public static Image newIcon;

    /**
     * Each flag is cleared once its screen exists, so a repeated show reuses the same object and
     * its state, such as the browser's current folder.
     */
    private boolean browserNeedsInit = true; //tells the program that the browser needs initialisation
    private boolean favoritesNeedsInit = true;
    private boolean folderNeedsInit = true;

    private ExtractBrowser browser;
    ExtractorScreen favorites;
    FolderPicker folderPicker;
    MediaSearchCanvas extractScreen;
    private SettingsForm settings;

    public void startApp() {
        instance = this;
        display = Display.getDisplay(this);


        /**
         * Load icons
         */
        try {
            folderIcon = Image.createImage("/res/folder.png");
            fileIcon = Image.createImage("/res/file.png");
            diskIcon = Image.createImage("/res/disk.png");
            musicIcon = Image.createImage("/res/music.png");
            imageIcon = Image.createImage("/res/image.png");
            playIcon = Image.createImage("/res/play.png");
            newIcon = Image.createImage("/res/new.png");
        } catch (IOException e) {
            notifyDestroyed();
        }

        /**
         * Display main screen
         */
        showFavorites();
        // Built after the favorites screen, so showSettings before this point would pass null to
        // setCurrent. Built once: a resumed start keeps it, as its items belong to it.
        if (settings == null) settings = new SettingsForm();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * ShowFavorites
     */
    public final void showFavorites() {
        if (favoritesNeedsInit) {
            favorites = new ExtractorScreen();
            favoritesNeedsInit = false;
        }

        display.setCurrent(favorites);
    }

    /**
     * Shows browser
     */
    public final void showBrowser() {
        if (browserNeedsInit) {
            browser = new ExtractBrowser();
            browserNeedsInit = false;
        }

        // Styles are refreshed on every show, so the bold marks follow the current favorites list
        // even if it changed while the browser was hidden.
        browser.refreshListStyles();
        display.setCurrent(browser);
    }

    /**
     * Shows settings
     */
    public final void showSettings() {
        // This relies on startApp having built the form, since there is no lazy creation here.
        display.setCurrent(settings);
    }

    /**
     * Shows folder picker
     */
    public final void showFolderPicker() {
        if (folderNeedsInit) {
            folderPicker = new FolderPicker();
            folderNeedsInit = false;
        }

        display.setCurrent(folderPicker);
    }

    /**
     * Shows error message
     */
    public final void showError(String errorMsg) {
        // The alert is given no next screen, so once dismissed it returns to the screen shown
        // before it. FOREVER keeps it up until the dismiss command is pressed.
        final Alert errorAlert = new Alert("Ошибка!", errorMsg, null,
                AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.addCommand(Alert.DISMISS_COMMAND);
        display.setCurrent(errorAlert);
    }
}

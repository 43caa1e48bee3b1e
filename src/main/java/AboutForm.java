/*
 * Shows a fixed about text with one close command; whatever command arrives, the listener returns
 * to the favorites screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {
    
    private Command closeCommand = new Command("Закр.", Command.BACK, 2);
    private final StringItem infoItem = new StringItem("Resource Extractor v1.1",
        "\nНебольшая программка, которая поможет извлечь и заменить ресурсы в мобильных играх, если они не были зашифрованы разработчиком." +
        "\nПеред заменой ресурсов создавайте резервные копии исходных файлов, т.к. они будут перезаписаны! " +
        "\n\nExampleDev © 2009");
    
    public AboutForm() {
        super("О программе");
        addCommand(closeCommand);
        // The form is its own listener, so the close command reaches commandAction below.
        setCommandListener(this);
        append(infoItem);
    }
    
    public final void commandAction(Command c, Displayable d) {
        // Neither the command nor the displayable is checked, so any command added later would
        // also lead back to favorites.
        Midlet.instance.showFavorites();
    }
}

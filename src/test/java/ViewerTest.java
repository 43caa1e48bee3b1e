/*
 * Opens found images in the viewer and steps through the finds from it. Down and up move the
 * list's selection past the MIDI to the next image and back, and the right soft key returns to the
 * finds. Colours are checked by painting the viewer into an offscreen image and reading its centre
 * pixel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ViewerTest extends EmulatorTest {
    @Test
    public void opensImagesAndStepsOverSounds() throws Exception {
        file("g.bin", game(image("png", 20, 10, 0xFF0000), midi(96), image("jpeg", 30, 20, 0x0000FF)));
        settingsFor("c:/g.bin");
        formats(true, true, true, false, false);
        MediaSearchCanvas finds = search();
        key(-5);
        ImageViewer viewer = (ImageViewer) current();
        assertEquals(0xFF0000, centre(viewer));
        key(-2);
        assertEquals("g.bin_extr3.jpg", finds.getSelectedItem());
        // JPEG is lossy, so only the high four bits of each channel are compared.
        assertEquals(0x0000F0, centre(viewer) & 0xF0F0F0);
        key(-1);
        assertEquals(0xFF0000, centre(viewer));
        key(-7);
        assertSame(finds, current());
        // An image that can no longer be read opens on the background alone.
        new java.io.File(drive, "other/g.bin_extr1.png").delete();
        key(-5);
        assertEquals(0xAAAAAA, centre((ImageViewer) current()));
        key(-7);
        assertSame(finds, current());
    }

    /** The colour the viewer paints at the middle of the screen. */
    static int centre(ImageViewer viewer) {
        Image screen = Image.createImage(viewer.getWidth(), viewer.getHeight());
        viewer.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, viewer.getWidth() / 2, viewer.getHeight() / 2, 1, 1);
        // Drops alpha so the result compares with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }
}

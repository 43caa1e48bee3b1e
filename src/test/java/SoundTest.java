/*
 * Finds a WAV and two MIDI files in one game, then plays finds from the list. Fire shows the play
 * icon on a row until the sound ends or a second fire stops it, and then the music icon comes
 * back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class SoundTest extends EmulatorTest {
    @Test
    public void extractsWavAndPlaysFinds() throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // 2400 unsigned 8-bit samples at the midpoint 128 make 0.3 seconds of silence at 8000 Hz.
        byte[] samples = new byte[2400];
        java.util.Arrays.fill(samples, (byte) 128);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 8, 1, false, false), 2400),
                AudioFileFormat.Type.WAVE, wav);
        // At 96 ticks per beat, midi(48) is half a beat, so it ends during the wait; midi(16000)
        // is long enough to still be playing when fire stops it.
        file("s.bin", game(wav.toByteArray(), midi(48), midi(16000)));
        settingsFor("c:/s.bin");
        formats(false, true, false, true, false);
        MediaSearchCanvas finds = search();
        assertEquals("[s.bin_extr1.mid, s.bin_extr2.mid, s.bin_extr3.wav]", finds.items.toString());
        assertArrayEquals(wav.toByteArray(), read("other/s.bin_extr3.wav"));
        assertSame(Midlet.musicIcon, finds.icons.get(2));
        // Checking the finds left none of them open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().contains("s.bin_extr"));
        }
        // The short MIDI, then (up from the first row) the WAV play to their ends.
        for (int row = 0; row < 3; row += 2) {
            key(-5);
            assertSame("playing", Midlet.playIcon, finds.icons.get(row));
            int played = row;
            waitFor(() -> finds.icons.get(played) == Midlet.musicIcon);
            // Up from row 0 wraps to row 2, the WAV; up from row 2 lands on row 1, the long MIDI.
            key(-1);
        }
        key(-5);
        assertSame(Midlet.playIcon, finds.icons.get(1));
        key(-5);
        assertSame("fire again stops it", Midlet.musicIcon, finds.icons.get(1));
    }
}

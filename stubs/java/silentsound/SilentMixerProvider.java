/*
 * Stand-in for a sound card, for the tests and the start (not part of the MIDlet): these machines
 * have no sound device, so Java Sound finds no line. This mixer offers SourceDataLine and Clip
 * lines that take audio at the rate its AudioFormat gives, so playing lasts as long as the sound,
 * send START and STOP as a real line does, and make no sound.
 */
package silentsound;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "Sound card stand-in that plays nothing", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Any Mixer.Info gives a new mixer here. The MixerProvider contract throws
     * IllegalArgumentException for an info it does not list.
     */
    public Mixer getMixer(Mixer.Info info) {
        return new SilentMixer();
    }

    /** The mixer and its lines have no controls, such as volume. */
    abstract static class NoControls implements Line {
        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("no controls");
        }
    }

    /** Java Sound asks a mixer for its lines by Line.Info; this one makes each line anew. */
    static class SilentMixer extends NoControls implements Mixer {
        private static final Line.Info[] LINES = {new DataLine.Info(SourceDataLine.class, null), new DataLine.Info(Clip.class, null)};

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return LINES;
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == SourceDataLine.class || info.getLineClass() == Clip.class;
        }

        /**
         * Any Line.Info gives a new line, even one isLineSupported refuses. Mixer.getLine throws
         * IllegalArgumentException for those.
         */
        public Line getLine(Line.Info info) {
            return new SilentLine();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        /**
         * Reports open even before open() and after close(), unlike a real mixer.
         */
        public boolean isOpen() {
            return true;
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    /**
     * A line whose time runs from start to stop at the format's frame rate. As a SourceDataLine,
     * write blocks until the written frames are due; as a Clip, it plays its frames in a thread
     * and stops at their end.
     */
    static class SilentLine extends NoControls implements SourceDataLine, Clip {
        private final Vector<LineListener> listeners = new Vector<>();
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize;
        private boolean open;
        private volatile boolean running;
        /** Frames played before the last start, and the time of that start. */
        private long framesBefore;
        private long startNanos;
        /** A clip's length in frames, or -1 for a SourceDataLine. */
        private long clipFrames = -1;
        private long written;
        private Thread player;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) format.getFrameRate() / 2;
            open = true;
            send(LineEvent.Type.OPEN);
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public void open() {
            open(format);
        }

        public void open(AudioFormat format, byte[] data, int offset, int length) {
            clipFrames = length / format.getFrameSize();
            open(format, length);
        }

        public void open(AudioInputStream stream) throws IOException {
            byte[] data = stream.readAllBytes();
            open(stream.getFormat(), data, 0, data.length);
        }

        public synchronized void close() {
            stop();
            if (open) {
                open = false;
                send(LineEvent.Type.CLOSE);
            }
        }

        public synchronized void start() {
            if (running) {
                return;
            }
            running = true;
            startNanos = System.nanoTime();
            send(LineEvent.Type.START);
            if (clipFrames >= 0) {
                final long end = startNanos + nanos(clipFrames - framesBefore);
                player = new Thread(() -> {
                    try {
                        sleepUntil(end);
                        framesBefore = clipFrames;
                        stopped();
                    } catch (InterruptedException stoppedEarlier) {
                    }
                }, "silent clip");
                player.start();
            }
        }

        public synchronized void stop() {
            if (running) {
                framesBefore = getLongFramePosition();
                if (player != null) {
                    player.interrupt();
                }
                stopped();
            }
        }

        private synchronized void stopped() {
            if (running) {
                running = false;
                send(LineEvent.Type.STOP);
            }
        }

        public int write(byte[] b, int off, int len) {
            if (!running) {
                // A real line would wait for start; this one starts itself.
                start();
            }
            written += len / format.getFrameSize();
            // Keeps at most one buffer ahead of the frames that have been played.
            waitUntilPlayed(written - bufferSize / format.getFrameSize());
            return len;
        }

        /** Waits until the line has played this many of the frames written to it. */
        private void waitUntilPlayed(long frames) {
            try {
                sleepUntil(startNanos + nanos(frames - framesBefore));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private long nanos(long frames) {
            return (long) (frames * 1e9 / format.getFrameRate());
        }

        private static void sleepUntil(long nanoTime) throws InterruptedException {
            long wait = nanoTime - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            }
        }

        private void send(LineEvent.Type type) {
            for (LineListener l : new Vector<>(listeners)) {
                l.update(new LineEvent(this, type, getLongFramePosition()));
            }
        }

        public long getLongFramePosition() {
            long frames = framesBefore + (running ? (long) ((System.nanoTime() - startNanos) * format.getFrameRate() / 1e9) : 0);
            return clipFrames >= 0 ? Math.min(frames, clipFrames) : frames;
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getMicrosecondPosition() {
            return nanos(getLongFramePosition()) / 1000;
        }

        public void setMicrosecondPosition(long microseconds) {
            setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
        }

        public synchronized void setFramePosition(int frames) {
            framesBefore = frames;
            startNanos = System.nanoTime();
        }

        public int getFrameLength() {
            return (int) clipFrames;
        }

        public long getMicrosecondLength() {
            return nanos(clipFrames) / 1000;
        }

        /**
         * Plays once whatever the count, where Clip.loop repeats the clip.
         */
        public void loop(int count) {
            start();
        }

        public void setLoopPoints(int start, int end) {
        }

        public void drain() {
            if (running && clipFrames < 0) {
                waitUntilPlayed(written);
            }
        }

        public void flush() {
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public boolean isOpen() {
            return open;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            return bufferSize;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(clipFrames >= 0 ? Clip.class : SourceDataLine.class, format);
        }

        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }
    }
}

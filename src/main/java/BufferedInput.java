/*
 * Reads a length-limited stream one byte at a time through a fixed array. read serves bytes from
 * the array and calls fill when the array runs dry, and fill pulls the next chunk from source.
 * bytesRead is compared with the length given at construction, so read returns -1 once that many
 * bytes have been counted, even if the source holds more. position, validCount and bytesRead are
 * public and shared with callers.
 */
import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput {
    private byte[] buffer;
    private int bufferSize;
    public int validCount;
    public int position;
    private int markRemaining;
    private int remainingToRead;
    private int totalLength;
    public int bytesRead;
    public InputStream source;

    public BufferedInput(final int bufferSize, final InputStream source, long length) throws IOException {
        this.bytesRead = 0;
        if (bufferSize <= 0) {
            throw new IOException("Buffer size must be greater than 0");
        }
        this.bufferSize = bufferSize;
        this.totalLength = (int) length;
        this.validCount = 0;
        this.position = 0;
        this.buffer = new byte[this.bufferSize];
        this.source = source;
        // bytesRead is still 0 here, so markRemaining is the full length. Marking that many bytes
        // plus 256 lets a later reset on the source come back to this point after all of them were
        // read.
        this.markRemaining = this.bytesRemaining();
        this.remainingToRead = this.markRemaining;
        if (this.source.markSupported()) {
            this.source.mark(this.markRemaining + 256);
        }
    }

    private int bytesRemaining() {
        return this.totalLength - this.bytesRead;
    }

    public final int read() throws IOException {
        if (this.position >= this.validCount && this.fill() <= 0) {
            return -1;
        }
        return this.buffer[this.position++] & 0xFF;
    }

    public final int fill() throws IOException {
        // The remaining count is taken again on every refill. Once it reaches 0, validCount stays
        // 0 and read returns -1 without touching the source.
        this.remainingToRead = this.bytesRemaining();
        this.position = 0;
        this.validCount = 0;
        if (this.remainingToRead > 0) {
            // An early end of the source (-1) counts as no bytes.
            this.validCount = Math.max(this.source.read(this.buffer, 0, this.bufferSize), 0);
            this.bytesRead += this.validCount;
            this.remainingToRead -= this.validCount;
        }
        return this.validCount;
    }

    public final int readByte() throws IOException {
        final int read = this.read();
        if (read == -1) {
            throw new IOException("EOF");
        }
        // Gives the same 0..255 value as read, but end of data throws instead of returning -1.
        return (byte) read & 0xFF;
    }
}

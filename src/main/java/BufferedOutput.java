/*
 * Collects single bytes in a 4096-byte array and passes them to the wrapped stream in blocks, when
 * a write finds the array full or on close, which flushes first; e.g. 5000 bytes give one
 * 4096-byte write and 904 at close.
 */
import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput {
    private byte[] buffer;
	private int bufferSize=4096;
	private int count=0;
	private OutputStream out;

    public BufferedOutput(OutputStream out) { 
		buffer=new byte[bufferSize];
		this.out=out;
    }

    public final void close() throws IOException {
		flushBuffer();
		out.close();
    }

    private void flushBuffer() throws IOException {
		try {
			out.write(buffer, 0, count);
		}
		catch (NullPointerException npe) {npe.printStackTrace();}
		count=0;
    }
	
	public final void writeByte(int v) throws IOException {
		if (count>=bufferSize) flushBuffer();
		buffer[count++]=(byte)v;
    }
}

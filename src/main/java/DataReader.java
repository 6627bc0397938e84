import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads saved data from a stream: big-endian binary values (as DataInputStream)
 * or, for text resources such as /dnach, whole lines.
 */
public final class DataReader {
    private final DataInputStream in;

    public DataReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public String readUTF() throws IOException {
        return in.readUTF();
    }

    /**
     * Reads one text line (bytes as ISO-8859-1, ended by '\n'; '\r' is dropped).
     * @return the line, or null at the end of the stream
     */
    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    public void close() throws IOException {
        in.close();
    }
}

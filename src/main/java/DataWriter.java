import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes saved data as big-endian binary values (as DataOutputStream) into a byte array.
 */
public final class DataWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeInt(int v) throws IOException {
        out.writeInt(v);
    }

    public void writeLong(long v) throws IOException {
        out.writeLong(v);
    }

    public void writeBoolean(boolean v) throws IOException {
        out.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException {
        out.writeByte(v);
    }

    public void writeUTF(String s) throws IOException {
        out.writeUTF(s);
    }

    /** @return everything written so far */
    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}

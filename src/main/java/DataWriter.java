import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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

    /** Keeps everything written so far as record 1 of the given RecordStore. */
    public void saveAsRecord(String store) throws RecordStoreException {
        // toByteArray() returns a copy, so more writes do not change what is stored.
        byte[] b = toByteArray();
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // In an empty store the first record added gets id 1. Later saves overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
        } finally {
            // Closed even when the write throws.
            rs.closeRecordStore();
        }
    }
}

import java.io.IOException;

/**
 * An amount of gold. It can go below zero: a debt that is paid off first.
 */
public final class Wallet {
    private int value;

    public Wallet(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void add(int amount) {
        value += amount;
    }

    public void subtract(int amount) {
        value -= amount;
    }

    public void read(DataReader dr) throws IOException {
        value = dr.readInt();
    }

    public void write(DataWriter dw) throws IOException {
        dw.writeInt(value);
    }
}

package gedi;

/**
 * Mutable holder for a byte array.
 */
public class ByteHolder {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

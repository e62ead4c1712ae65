package gedi;

import android.os.Parcel;

/**
 * What the IC reader reports of a card it waited for: its slot and its ATR.
 */
public class CardInfo {
    private int slot;
    private byte[] atr;

    /**
     * Reads the slot and then the ATR; this order must match how the Parcel was written.
     */
    public void readFromParcel(Parcel in) {
        slot = in.readInt();
        atr = in.createByteArray();
    }
}

package gedi;

import android.os.Parcel;

import java.util.Arrays;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the terminal's chip-card reader: the user slot (0) and SAM slots (1 to 4) each may
 * hold a card with an ATR that replies to APDUs. Resetting a card makes it the one that takes the
 * following APDUs.
 */
public class DeviceHostIcReader extends IcReader.Stub {

    public static class Card {
        public byte[] atr;
        public UnaryOperator<byte[]> apdu = command -> new byte[] {0x6D, 0x00};
    }

    public final Card[] slots = new Card[5];
    private Card active;

    public DeviceHostIcReader() {
        attachInterface(this, "com.ftpos.apiservice.aidl.icreader.IIcReader");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    /**
     * The slots that hold a card, one bit each (bit 0 the user slot).
     */
    @Override
    public int getStatus() {
        int status = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            status |= slots[slot] == null ? 0 : 1 << slot;
        }
        return status;
    }

    @Override
    public int readCard(ParcelableBytes answer) {
        return reset(0, answer);
    }

    @Override
    public int waitForCard(CardInfo info) {
        return slots[0] == null ? 1 : 0;
    }

    /**
     * The slot is a SAM number or the reader's mode for it (0x4100 SAM 1, 0x8100 SAM 2).
     */
    @Override
    public int readCardWithSlot(int slot, ParcelableBytes answer) {
        return reset(slot >= 0x100 ? slot >> 14 : slot, answer);
    }

    /**
     * 1 when the slot holds no card.
     */
    private int reset(int slot, ParcelableBytes answer) {
        if (slot < 0 || slot >= slots.length || slots[slot] == null) {
            return 1;
        }
        active = slots[slot];
        Parcel parcel = Parcel.obtain();
        parcel.writeByteArray(active.atr);
        parcel.setDataPosition(0);
        answer.readFromParcel(parcel);
        parcel.recycle();
        return 0;
    }

    /**
     * 1 when no card has been reset.
     */
    @Override
    public int exchangeApdu(byte[] in, int length, byte[] out, int[] outLength) {
        if (active == null) {
            return 1;
        }
        byte[] reply = active.apdu.apply(Arrays.copyOf(in, length));
        System.arraycopy(reply, 0, out, 0, reply.length);
        outLength[0] = reply.length;
        return 0;
    }
}

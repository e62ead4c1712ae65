package gedi;

import android.os.IBinder;

/**
 * Stand-in for the terminal's contactless reader (AidlRFCard): it works on the card that
 * DalHost.contactless holds, MIFARE sectors of four 16-byte blocks included.
 */
class DalHostRfCard extends RfCardAidl.RfCardStub {
    private final DalHost host;

    DalHostRfCard(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean checkCardReady() {
        return host.contactless != null;
    }

    public boolean checkCardPresent() {
        return host.contactless != null;
    }

    public byte[] getUid(int type) {
        return host.contactless == null ? null : host.contactless.uid;
    }

    public boolean checkReader() {
        return host.contactless != null;
    }

    public byte[] transceiveApdu(byte[] apdu) {
        return host.contactless == null || host.contactless.apdu == null ? null : host.contactless.apdu.apply(apdu);
    }

    public int getCardType() {
        return host.contactless == null ? 0 : host.contactless.type;
    }

    /** MIFARE authentication: keyMode 0 is key A, 1 key B; the sector is the block's. */
    public int authenticate(int keyMode, byte block, byte[] key, byte[] uid) {
        DalHost.Card card = host.contactless;
        if (card == null) {
            return -1;
        }
        byte[] expected = keyMode == 1 ? card.keyB : card.keyA;
        if (expected == null || !java.util.Arrays.equals(expected, key)) {
            card.authenticatedSector = -1;
            return -1;
        }
        // Every sector here spans four blocks; on a MIFARE Classic 4K card, blocks from 128 up sit
        // in 16-block sectors, so block 144 is sector 33 there but 36 here.
        card.authenticatedSector = (block & 0xFF) / 4;
        return 0;
    }

    private byte[] block(byte block) {
        DalHost.Card card = host.contactless;
        if (card == null || (card.keyA != null && card.authenticatedSector != (block & 0xFF) / 4)) {
            return null;
        }
        return card.blocks.computeIfAbsent(block & 0xFF, b -> new byte[16]);
    }

    public int readBlock(byte block, byte[] out) {
        byte[] data = block(block);
        if (data == null) {
            return -1;
        }
        System.arraycopy(data, 0, out, 0, 16);
        return 0;
    }

    public int writeBlock(byte block, byte[] in) {
        byte[] data = block(block);
        if (data == null) {
            return -1;
        }
        // Writing a sector trailer here leaves keyA and keyB unchanged, unlike a MIFARE Classic
        // card, whose trailer holds the sector's keys.
        System.arraycopy(in, 0, data, 0, Math.min(16, in.length));
        return 0;
    }

    /** Value block: value (LE), its complement, value again, then address bytes. */
    private int addValue(byte block, byte[] amount, int sign) {
        byte[] data = block(block);
        if (data == null) {
            return -1;
        }
        // Any block is treated as a value block, unlike a MIFARE Classic card, which refuses one
        // not in value-block format.
        int value = java.nio.ByteBuffer.wrap(data, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        int delta = java.nio.ByteBuffer.wrap(amount, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        java.nio.ByteBuffer out = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        value += sign * delta;
        out.putInt(0, value).putInt(4, ~value).putInt(8, value);
        return 0;
    }

    public int increment(byte block, byte[] amount) {
        return addValue(block, amount, 1);
    }

    public int decrement(byte block, byte[] amount) {
        return addValue(block, amount, -1);
    }

    public byte[] getAts() {
        return host.contactless == null ? null : host.contactless.ats;
    }

    public byte[] getAtr() {
        return host.contactless == null ? null : host.contactless.atr;
    }
}

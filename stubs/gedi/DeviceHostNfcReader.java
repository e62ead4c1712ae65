package gedi;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the terminal's contactless reader. It holds the card a test puts in the field:
 * its UID, ATQA, SAK and ATS, its reply to each APDU, and, for a MIFARE Classic 1K, its blocks
 * with the keys in each sector's trailer. Value operations are computed on the stored block. A
 * MIFARE Ultralight keeps its 4-byte pages in the same blocks, four to a block, with no keys.
 */
public class DeviceHostNfcReader extends NfcReader.Stub {

    /**
     * A card in the field. kind is what the reader reports of it: 18 MIFARE Classic, 19 ISO
     * 14443-4 type A, 17 MIFARE Ultralight.
     */
    public static class Card {
        public byte[] uid;
        public byte[] atqa;
        public byte[] sak;
        public byte[] ats;
        public int kind;
        public UnaryOperator<byte[]> apdu = command -> new byte[] {0x6D, 0x00};
        public final byte[][] blocks = new byte[64][16];
        private int authenticatedSector = -1;
    }

    public Card card;

    public DeviceHostNfcReader() {
        attachInterface(this, "com.ftpos.apiservice.aidl.nfcreader.INfcReader");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int getStatus() {
        return card == null ? 1 : 0;
    }

    /**
     * Polls: the card's data as tags 1 to 8, each [tag][length][value], or 20 when no card
     * answers.
     */
    @Override
    public int readBlock(int timeout, byte[] data, int[] length) {
        if (card == null) {
            return 20;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[][] values = {card.atqa, card.sak, card.uid, card.ats, null, null, null, {(byte) card.kind}};
        for (int tag = 1; tag <= 8; tag++) {
            byte[] value = values[tag - 1] == null ? new byte[0] : values[tag - 1];
            out.write(tag);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        byte[] bytes = out.toByteArray();
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        length[0] = bytes.length;
        return 0;
    }

    @Override
    public int reset() {
        if (card != null) {
            card.authenticatedSector = -1;
        }
        return 0;
    }

    @Override
    public int transceive(byte[] send, int sendLength, byte[] receive, int[] receiveLength) {
        if (card == null) {
            return 20;
        }
        byte[] reply = card.apdu.apply(Arrays.copyOf(send, sendLength));
        System.arraycopy(reply, 0, receive, 0, reply.length);
        receiveLength[0] = reply.length;
        return 0;
    }

    /**
     * MIFARE Classic commands: 0 authenticate ['`' key A or 'a' key B][key 6][block][uid length]
     * [uid], 1 read [block], 2 write [block][16 bytes], 4 increment and 5 decrement [block]
     * [value, little-endian]. 3 is an authentication failure, 4 an access without it. An
     * Ultralight needs no authentication: a read gives the four pages from [page], a write sets
     * [page] to the 4 bytes after it.
     */
    @Override
    public int transceiveWithType(int type, byte[] send, int sendLength, byte[] receive, int[] receiveLength) {
        if (card == null) {
            return 20;
        }
        int block = send[type == 0 ? 7 : 0] & 0xFF;
        if (block >= card.blocks.length) {
            return 2;
        }
        if (card.kind == 17 && (type == 1 || type == 2)) {
            for (int i = 0, at = block * 4; i < (type == 1 ? 16 : 4); i++, at++) {
                if (type == 1) {
                    receive[i] = card.blocks[at / 16][at % 16];
                } else {
                    card.blocks[at / 16][at % 16] = send[1 + i];
                }
            }
            receiveLength[0] = type == 1 ? 16 : 0;
            return 0;
        }
        if (type == 0) {
            byte[] trailer = card.blocks[block / 4 * 4 + 3];
            int keyAt = send[0] == 'a' ? 10 : 0;
            boolean uidMatches = Arrays.equals(Arrays.copyOfRange(send, 9, 9 + send[8]), card.uid);
            boolean keyMatches = Arrays.equals(Arrays.copyOfRange(send, 1, 7), Arrays.copyOfRange(trailer, keyAt, keyAt + 6));
            card.authenticatedSector = uidMatches && keyMatches ? block / 4 : -1;
            return card.authenticatedSector < 0 ? 3 : 0;
        }
        if (card.authenticatedSector != block / 4) {
            return 4;
        }
        byte[] stored = card.blocks[block];
        switch (type) {
            case 1:
                System.arraycopy(stored, 0, receive, 0, 16);
                receiveLength[0] = 16;
                return 0;
            case 2:
                System.arraycopy(send, 1, stored, 0, 16);
                return 0;
            case 4:
            case 5:
                int amount = (send[1] & 0xFF) | (send[2] & 0xFF) << 8 | (send[3] & 0xFF) << 16 | (send[4] & 0xFF) << 24;
                int value = (stored[0] & 0xFF) | (stored[1] & 0xFF) << 8 | (stored[2] & 0xFF) << 16 | (stored[3] & 0xFF) << 24;
                // Unlike a real MIFARE Classic card, this stores the result straight into the
                // block rather than in a transfer buffer awaiting a transfer command. It also
                // never checks that the block is in value format, and leaves bytes 12 to 15 as
                // they were.
                value = type == 4 ? value + amount : value - amount;
                for (int i = 0; i < 4; i++) {
                    byte b = (byte) (value >> (8 * i));
                    stored[i] = b;
                    stored[4 + i] = (byte) ~b;
                    stored[8 + i] = b;
                }
                return 0;
            default:
                return 1;
        }
    }
}

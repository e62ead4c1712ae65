package gedi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a card put into one of the terminal's readers (see AppHostBaseService): a chip card
 * or SAM with its ATR, or a contactless card with its UID; the APDU replies it gives; and, for a
 * MIFARE card, its blocks and keys.
 */
public class AppHostCard {
    /** The ATR of a chip card or SAM; the UID of a contactless card. */
    public final byte[] id;
    /** The type code the contactless reader reports (55 MIFARE 1K, 71 MIFARE 4K, 87 Ultralight, 7 ISO 14443-4). */
    public int type = 7;
    public byte[] atqa = {0x00, 0x04};
    public byte sak = 0x20;
    /** MIFARE blocks (16 bytes) or Ultralight pages (4 bytes). */
    public byte[][] blocks;
    /** Key A of each MIFARE sector; for an Ultralight card, keys[0] is its password then its PACK. */
    public byte[][] keys;
    final Map<String, byte[]> replies = new HashMap<>();
    int authenticatedSector = -1;

    public AppHostCard(byte[] id) {
        this.id = id;
    }

    public AppHostCard reply(String apduHex, String replyHex) {
        replies.put(apduHex.toUpperCase(), HexUtils2.hexToBytes(replyHex));
        return this;
    }

    /** Answers an APDU with the reply set for it, or 6D00 (instruction not supported). */
    byte[] exchange(byte[] apdu) {
        byte[] reply = replies.get(HexUtils2.bytesToHex(apdu));
        return reply != null ? reply : new byte[]{0x6D, 0x00};
    }
}

/*
 * Places a card in the shared NFC reader and drives ICL against it: ISO polling with APDU
 * exchange, MF_ block authentication and value operations, and page access on a card that needs no
 * login. The card helper gives a four-byte UID with ATQA and SAK defaults, which each test
 * overrides as needed, and taking the card away makes polling fail.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.com.gertec.gedi.ICL;
import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceContactlessTest {
    private static final byte[] UID = {0x11, 0x22, 0x33, 0x44};

    private static DeviceHostNfcReader.Card card(int kind) {
        DeviceHostNfcReader.Card card = new DeviceHostNfcReader.Card();
        card.uid = UID;
        card.atqa = new byte[] {0x00, 0x04};
        card.sak = new byte[] {0x08};
        card.kind = kind;
        return card;
    }

    @Test
    public void pollsAnIsoCardAndExchangesApdus() throws Exception {
        ICL cl = GediDeviceHosts.start().getCL();
        DeviceHostNfcReader.Card card = card(19);
        card.sak = new byte[] {0x20};
        card.ats = new byte[] {0x05, 0x78};
        // Answers 6F00 with status 9000 to a SELECT (INS byte 0xA4) and 6A82 to any other command,
        // as in ISO 7816-4 status words.
        card.apdu = command -> command[1] == (byte) 0xA4 ? new byte[] {0x6F, 0x00, (byte) 0x90, 0x00} : new byte[] {0x6A, (byte) 0x82};
        GediDeviceHosts.POS.nfc.card = card;

        GEDI_CL_st_ISO_PollingInfo info = cl.ISO_Polling(500);
        assertEquals(GEDI_CL_e_ISO_Type.A_4, info.peType);
        assertArrayEquals(UID, info.abUID);
        // The ATQA comes back with its two bytes in the reverse of the order the card gives them.
        assertArrayEquals(new byte[] {0x04, 0x00}, info.abATQA);
        assertEquals(0x20, info.bSAK);
        // From offset 3 the ATR holds tag, length and value triples: 0x41 with the ATQA in card
        // order, 0x42 with the SAK, and 0x43 with the ATS.
        assertArrayEquals(new byte[] {0x41, 2, 0x00, 0x04, 0x42, 1, 0x20, 0x43, 2, 0x05, 0x78},
                Arrays.copyOfRange(cl.ResetEMV().abATR, 3, 14));
        assertArrayEquals(new byte[] {0x6F, 0x00, (byte) 0x90, 0x00}, cl.SendAPDU(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00}));
        cl.PowerOff();

        GediDeviceHosts.POS.nfc.card = null;
        assertThrows(GediException.class, () -> cl.ISO_Polling(500));
    }

    @Test
    public void authenticatesAndWorksMifareBlocks() throws Exception {
        ICL cl = GediDeviceHosts.start().getCL();
        DeviceHostNfcReader.Card card = card(18);
        byte[] keyA = {1, 2, 3, 4, 5, 6};
        // Key A goes in the first six bytes of block 7, the last block of the group of four that
        // holds block 4.
        System.arraycopy(keyA, 0, card.blocks[7], 0, 6);
        GediDeviceHosts.POS.nfc.card = card;
        assertEquals(GEDI_CL_e_ISO_Type.A_3, cl.ISO_Polling(500).peType);

        GEDI_CL_st_MF_Key key = new GEDI_CL_st_MF_Key();
        key.eType = GEDI_CL_e_MF_KeyType.KEY_A;
        key.abValue = new byte[6];
        // A key other than the one stored in block 7 is refused with CL_MF_AUTHENTICATE.
        GediException refused = assertThrows(GediException.class, () -> cl.MF_Authentication(4, key, UID));
        assertEquals(GEDI_e_Ret.CL_MF_AUTHENTICATE, refused.getErrorCode());
        key.abValue = keyA;
        cl.MF_Authentication(4, key, UID);

        // Value-block layout: the value 100 little-endian, its bitwise inverse, the value again,
        // then the address byte 4 twice, each followed by its inverse.
        byte[] valueBlock = {100, 0, 0, 0, ~100, -1, -1, -1, 100, 0, 0, 0, 4, ~4, 4, ~4};
        cl.MF_BlockWrite(4, valueBlock);
        assertArrayEquals(valueBlock, cl.MF_BlockRead(4));
        // A 64-byte buffer written to block 6 reads back as only its first 16 bytes.
        cl.MF_BlockWrite(6, Arrays.copyOf(valueBlock, 64));
        assertArrayEquals(valueBlock, cl.MF_BlockRead(6));
        cl.MF_Increment(4, 30);
        cl.MF_Decrement(4, 5);
        cl.MF_Restore(4, 5);
        // 100 plus 30 minus 5 gives 125, which restore carries into block 5 along with block 4's
        // address bytes.
        byte[] restored = cl.MF_BlockRead(5);
        assertArrayEquals(new byte[] {125, 0, 0, 0}, Arrays.copyOf(restored, 4));
        assertArrayEquals(Arrays.copyOfRange(valueBlock, 12, 16), Arrays.copyOfRange(restored, 12, 16));
        assertThrows(GediException.class, () -> cl.MF_Transfer(5));
    }

    @Test
    public void readsAndWritesUltralightPagesWithoutALogin() throws Exception {
        ICL cl = GediDeviceHosts.start().getCL();
        DeviceHostNfcReader.Card card = card(17);
        card.atqa = new byte[] {0x00, 0x44};
        card.sak = new byte[] {0x00};
        card.blocks[2] = new byte[] {8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};
        GediDeviceHosts.POS.nfc.card = card;
        assertEquals(GEDI_CL_e_ISO_Type.A_3, cl.ISO_Polling(500).peType);

        // Page 9 is the second four-byte page of the 16 bytes read from page 8, and the test fills
        // those 16 bytes through blocks[2].
        cl.MF_BlockWrite(9, new byte[] {1, 2, 3, 4});
        assertArrayEquals(new byte[] {8, 8, 8, 8, 1, 2, 3, 4, 10, 10, 10, 10, 11, 11, 11, 11}, cl.MF_BlockRead(8));
    }
}

package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.ICL;
import br.com.gertec.gedi.IMSR;
import br.com.gertec.gedi.ISMART;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** GediApp's card readers: chip card and SAMs, contactless, magnetic stripe. */
@RunWith(RobolectricTestRunner.class)
public class GediAppCardsTest {
    private final GediAppHost host = new GediAppHost();
    private static final String SELECT = "00A404000E315041592E5359532E4444463031";

    @Test
    public void chipCardAndSams() throws Exception {
        byte[] atr = HexUtils2.hexToBytes("3B6800000073C84013009000");
        // The user-slot card gets its ATR and one reply per command it must answer, keyed by the
        // command's hex; the third reply answers the GET RESPONSE that follows the 6283 warning
        // below.
        host.base.user = new AppHostCard(atr).reply(SELECT, "6F0A84009000")
                .reply("00A4040007A0000000041010", "6283").reply("00C0000000", "6F029000");
        // Only SAM 1 gets a card, so SAM_2 stays empty and must report ABSENT.
        host.base.sam1 = new AppHostCard(HexUtils2.hexToBytes("3B02145011"));
        ISMART smart = host.start("[\"ISMART\"]").getSMART();

        assertArrayEquals(atr, smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.VOLTAGE_5V).abATR);
        assertEquals("6F0A84009000", HexUtils2.bytesToHex(smart.SendAPDU(GEDI_SMART_e_Slot.USER, HexUtils2.hexToBytes(SELECT))));
        // A 62xx warning on SELECT: the data comes from GET RESPONSE, the warning stays.
        assertEquals("6F026283", HexUtils2.bytesToHex(smart.SendAPDU(GEDI_SMART_e_Slot.USER, HexUtils2.hexToBytes("00A4040007A0000000041010"))));
        assertEquals(GEDI_SMART_e_Status.PRESENT, smart.Status(GEDI_SMART_e_Slot.SAM_1));
        assertEquals(GEDI_SMART_e_Status.ABSENT, smart.Status(GEDI_SMART_e_Slot.SAM_2));
    }

    @Test
    public void contactlessPollingApduAndMifare() throws Exception {
        // The card's id is also the UID that polling must report, and it answers SELECT with a
        // bare 9000.
        AppHostCard card = new AppHostCard(HexUtils2.hexToBytes("04A1B2C3")).reply(SELECT, "9000");
        card.type = 55;
        // Sized as a Mifare Classic 1K card, 64 blocks of 16 bytes in 16 sectors of four, so block
        // 4 opens sector 1, which also holds blocks 5 and 6.
        card.blocks = new byte[64][16];
        card.keys = new byte[16][];
        for (int s = 0; s < 16; s++) {
            card.keys[s] = HexUtils2.hexToBytes("FFFFFFFFFFFF");
        }
        host.base.contactless = card;
        ICL cl = host.start("[\"ICL\"]").getCL();

        // Polling follows PowerOn; the failures at the end come after PowerOff.
        cl.PowerOn();
        // The card.type set above must surface as ISO type A_3.
        GEDI_CL_st_ISO_PollingInfo info = cl.ISO_Polling(1000);
        assertEquals(GEDI_CL_e_ISO_Type.A_3, info.peType);
        assertArrayEquals(card.id, info.abUID);
        assertEquals("9000", HexUtils2.bytesToHex(cl.SendAPDU(HexUtils2.hexToBytes(SELECT))));

        GEDI_CL_st_MF_Key key = new GEDI_CL_st_MF_Key();
        key.eType = GEDI_CL_e_MF_KeyType.KEY_A;
        key.abValue = card.keys[1];
        // Key A from keys[1] authenticates sector 1 through block 4, with the card id as the UID;
        // the writes and reads of blocks 5 and 6 rely on it.
        cl.MF_Authentication(4, key, card.id);
        byte[] data = HexUtils2.hexToBytes("00112233445566778899AABBCCDDEEFF");
        cl.MF_BlockWrite(5, data);
        assertArrayEquals(data, cl.MF_BlockRead(5));

        // A Mifare value block: the value 10 as four little-endian bytes (0A000000), its bitwise
        // complement, the value again, then the address byte 06 and its complement twice.
        cl.MF_BlockWrite(6, HexUtils2.hexToBytes("0A000000F5FFFFFF0A00000006F906F9"));
        cl.MF_Increment(6, 5);
        // Incrementing by 5 rewrites all three copies: 10 + 5 = 15 gives 0F000000 and complement
        // F0FFFFFF, while the address bytes stay as they were.
        assertEquals("0F000000F0FFFFFF0F00000006F906F9", HexUtils2.bytesToHex(cl.MF_BlockRead(6)));

        // Powered off, no card is polled: writes and value operations fail instead of doing nothing.
        cl.PowerOff();
        assertEquals(GEDI_e_Ret.CL_MF_ERROR, assertThrows(GediException.class, () -> cl.MF_BlockWrite(5, data)).getErrorCode());
        assertEquals(GEDI_e_Ret.CL_MF_ERROR, assertThrows(GediException.class, () -> cl.MF_Increment(6, 5)).getErrorCode());
        assertEquals(GEDI_e_Ret.CL_MF_ERROR, assertThrows(GediException.class, () -> cl.MF_Decrement(6, 5)).getErrorCode());
        assertEquals(GEDI_e_Ret.CL_MF_ERROR, assertThrows(GediException.class, () -> cl.MF_Restore(6, 5)).getErrorCode());
    }

    @Test
    public void screenOnClosesAndReopensTheContactlessReader() throws Exception {
        host.start("[\"ICL\"]");
        // Records the log length so only entries written after the broadcast are checked.
        int before = host.base.readerLog.size();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the main looper so the registered receiver actually gets the screen-on broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        // The reset runs on its own thread.
        for (int i = 0; i < 100 && host.base.readerLog.lastIndexOf("2:2") < before; i++) {
            // Polls at most 100 times at 20 ms, about two seconds, until a "2:2" entry shows up
            // past the recorded start.
            Thread.sleep(20);
        }
        // A further 100 ms so the entry logged after "2:2" can land before the copy is taken.
        Thread.sleep(100);
        // A copy: the reset thread may still be writing to the log.
        java.util.List<String> log = new java.util.ArrayList<>(host.base.readerLog);
        // Drops what start itself logged, so the indexes below count from the broadcast.
        log = log.subList(before, log.size());
        // Passes only if a "2:2" entry appears and a "2:1" entry comes after the first one.
        assertTrue(log.indexOf("2:2") >= 0 && log.lastIndexOf("2:1") > log.indexOf("2:2"));
    }

    @Test
    public void magneticTracksFromTheCardBroadcast() throws Exception {
        IMSR msr = host.start("[\"IMSR\"]").getMSR();
        // Three tracks go out through the terminal's card broadcast; track 3 is empty, which Read
        // must report as ABSENT_TRACK.
        host.base.swipe(host.app, "B4111".getBytes(), "4111=2512".getBytes(), new byte[0]);
        // Delivers the broadcast to IMSR's receiver before Read is called.
        shadowOf(Looper.getMainLooper()).idle();

        GEDI_MSR_st_Tracks tracks = msr.Read();
        assertArrayEquals("4111=2512".getBytes(), tracks.abTk2Buf);
        assertEquals(GEDI_MSR_e_Status.ABSENT_TRACK, msr.LastErrorGet().peTk3Err);
    }

    @Test
    public void magneticTracksFromTheDeviceOnAnOldImage() throws Exception {
        // Build.DISPLAY is set before start; under this display string Read takes its tracks from
        // host.base.tracks, with no broadcast sent.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "WPOS-3_V1.01_180731");
        IMSR msr = host.start("[\"IMSR\"]").getMSR();
        host.base.tracks = new byte[][]{"B4111".getBytes(), "4111=2512".getBytes(), new byte[0]};

        GEDI_MSR_st_Tracks tracks = msr.Read();
        assertArrayEquals("B4111".getBytes(), tracks.abTk1Buf);
        assertEquals(GEDI_MSR_e_Status.SUCCESS, msr.LastErrorGet().peTk1Err);

        // With the battery gone, Read fails with POWER_NO_BATTERY instead of returning the stored
        // tracks.
        host.base.battery = false;
        assertEquals(GEDI_e_Ret.POWER_NO_BATTERY, assertThrows(GediException.class, msr::Read).getErrorCode());
    }
}

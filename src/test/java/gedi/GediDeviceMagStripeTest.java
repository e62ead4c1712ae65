/*
 * Swipes a card by broadcasting its data as the terminal's card-info callback, then reads the
 * tracks and the per-track status through IMSR; each swipe can be read only once.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.gertec.gedi.IMSR;
import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;
import br.com.gertec.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceMagStripeTest {

    private static void swipe(byte[] cardInfo) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.fpos.cardinfo.callback").putExtra("cardInfo", cardInfo));
        // The broadcast reaches its receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheTracksOfASwipe() throws Exception {
        IMSR msr = GediDeviceHosts.start().getMSR();
        // The asserted tracks, empty, "123" and "45", line up with the bytes 0, 3 and 2 ahead of
        // the five characters.
        swipe(new byte[] {2, 0, 0, 3, 2, '1', '2', '3', '4', '5'});
        GEDI_MSR_st_Tracks tracks = msr.Read();
        assertArrayEquals(new byte[0], tracks.abTk1Buf);
        assertArrayEquals("123".getBytes(), tracks.abTk2Buf);
        assertArrayEquals("45".getBytes(), tracks.abTk3Buf);
        GEDI_MSR_st_LastErrors errors = msr.LastErrorGet();
        assertEquals(GEDI_MSR_e_Status.ABSENT_TRACK, errors.peTk1Err);
        assertEquals(GEDI_MSR_e_Status.SUCCESS, errors.peTk2Err);
        // A second Read of the same swipe gives null.
        assertNull(msr.Read());

        swipe(new byte[] {2, 0, 9, 9, 9, 0, 0});
        // For this swipe the test expects an UNKNOWN_CHAR status on track 2 and no tracks to read.
        assertEquals(GEDI_MSR_e_Status.UNKNOWN_CHAR, msr.LastErrorGet().peTk2Err);
        assertNull(msr.Read());
    }
}

/*
 * Plays tones through ToneGenerator with a shadow AudioTrack that records the last written
 * samples. It reads ToneGenerator's private static audioTrack and playerThread fields by
 * reflection. The first tone checks the track's rate, channels, buffer, play state and pitch. A
 * second tone checks that the first track is stopped, uninitialized and replaced. Each tone's
 * player thread is joined so its write has finished before anything is checked or the test ends.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.media.AudioTrack;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToneGeneratorTest.RecordingAudioTrack.class)
public class ToneGeneratorTest {

    /** Keeps the 16-bit samples last written to a track. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        /**
         * Static because each track gets its own shadow instance; only the most recent write is
         * kept.
         */
        static short[] written;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies the range, since the caller's buffer may be reused after the write returns.
            written = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }
    }

    /**
     * Passing null to get works only for static fields.
     */
    private static Object field(String name) throws Exception {
        Field f = ToneGenerator.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void playToneWritesItsPitchToA16kHzMonoTrackAndTheNextToneStopsIt() throws Exception {
        ToneGenerator.playTone(2700, 200);
        // The track is taken before the join; the join then waits up to 5 s so the samples are
        // recorded before they are inspected.
        AudioTrack first = (AudioTrack) field("audioTrack");
        ((Thread) field("playerThread")).join(5000);
        assertEquals(16000, first.getSampleRate());
        assertEquals(1, first.getChannelCount());
        // The whole tone fits the track's buffer, as it is all written before play
        assertEquals(3200, first.getBufferSizeInFrames());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        // Two zero crossings a period: 200 ms of 2700 Hz has 1080
        int crossings = 0;
        for (int i = 1; i < RecordingAudioTrack.written.length; i++) {
            if ((RecordingAudioTrack.written[i - 1] < 0) != (RecordingAudioTrack.written[i] < 0)) {
                crossings++;
            }
        }
        // 200 ms at 16000 Hz mono is 16000 × 0.2 = 3200 samples, one per frame.
        assertEquals(3200, RecordingAudioTrack.written.length);
        // Converts crossings to a frequency: 1080 crossings gives 1080 × 1000 / 400 = 2700 Hz; the
        // 5 Hz tolerance allows two crossings either way.
        assertEquals(2700, crossings * 1000 / (2 * 200.0), 5);

        ToneGenerator.playTone(440, 100);
        // Starting a new tone must stop and release the previous track before a new one replaces
        // it.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.getPlayState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertNotSame(first, field("audioTrack"));
        ((Thread) field("playerThread")).join(5000);
    }
}

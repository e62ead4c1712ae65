package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.media.AudioTrack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToneGeneratorTest {

    private static Object field(String name) throws Exception {
        Field f = ToneGenerator.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void playToneStartsA16kHzMonoTrackAndTheNextToneStopsIt() throws Exception {
        ToneGenerator.playTone(1000, 200);
        AudioTrack first = (AudioTrack) field("audioTrack");
        ((Thread) field("playerThread")).join(5000);
        assertEquals(16000, first.getSampleRate());
        assertEquals(1, first.getChannelCount());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());

        ToneGenerator.playTone(440, 100);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.getPlayState());
        assertNotSame(first, field("audioTrack"));
        ((Thread) field("playerThread")).join(5000);
    }
}

/*
 * Plays a sine tone of a given frequency and length. playTone stops any tone still playing,
 * synthesises 16 kHz mono 16-bit samples, then writes and starts a streaming AudioTrack on a new
 * thread. The static fields hold the single current track and thread, which is why only one tone
 * exists at a time.
 */
package gedi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ToneGenerator {

    private static AudioTrack audioTrack;
    private static Thread playerThread;

    /**
     * Stopping and releasing the track before interrupting the thread frees the audio resources.
     * The fields are nulled even if stop throws.
     */
    private static void stopTone() {
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                playerThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playerThread = null;
            audioTrack = null;
        }
    }

    public static void playTone(final int hz, int msecs) {
        stopTone();

        // 16 samples per millisecond, so 500 ms gives 8000 samples.
        int NUM_SAMPLES = msecs * 16 * 1000 / 1000;
        final short pcm[] = new short[NUM_SAMPLES];
        final double samples[] = new double[NUM_SAMPLES];

        // Sine wave sampled at 16 kHz, scaled to 16-bit PCM
        for (int cnt = 0; cnt < samples.length; cnt++) {
            samples[cnt] = Math.sin(2 * Math.PI * cnt * hz / (16 * 1000));
            pcm[cnt] = (short) (samples[cnt] * Short.MAX_VALUE);
        }

        // The buffer size is in bytes, two per 16-bit sample, so the whole tone fits in one write.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16 * 1000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                pcm.length * 2, AudioTrack.MODE_STREAM);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (audioTrack != null) {
                    // Writing before play queues the full tone, so playback starts with all
                    // samples buffered.
                    audioTrack.write(pcm, 0, pcm.length);
                    audioTrack.play();
                }
            }
        };

        playerThread = new Thread(r);
        playerThread.start();
    }
}

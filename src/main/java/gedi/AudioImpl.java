/*
 * Plays beeps on the buzzer by passing frequency and duration to the GediService given at
 * construction. A nonzero native return code or any thrown exception becomes a GediException
 * carrying AUDIO_ERROR. The keyboard volume getter and setter do no work and always throw
 * NOT_SUPPORTED.
 */
package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;

public class AudioImpl implements IAUDIO {
    static {
        Logger.getLogger(AudioImpl.class.getName());
    }

    private GediService nativeAudio;

    AudioImpl(GediService nativeAudio) {
        this.nativeAudio = nativeAudio;
    }

    @Override
    public void Beep() throws GediException {
        // The no-argument form passes these fixed values, 2700 and 200, to beep unchanged.
        int frequency = 2700;
        int duration = 200;

        try {
            int ret;
            // A nonzero return throws inside the try, so the catch below wraps it again: the
            // caller gets "[Beep] error." with the "buzzer ret=" exception as its cause, and a
            // stack trace is printed.
            if ((ret = this.nativeAudio.beep(frequency, duration)) != 0) {
                throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
        }

    }

    @Override
    public void Beep(int frequency, int duration) throws GediException {
        try {
            int ret;
            // This uses the same wrapping as the no-argument form, and the arguments are not
            // range-checked here.
            if ((ret = this.nativeAudio.beep(frequency, duration)) != 0) {
                throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
        }
    }

    @Override
    public void setKBDVolume(int volume) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[setKBDVolume] NOT_SUPPORTED setKBDVolume(int volume).");
    }

    @Override
    public int getKBDVolume() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[getKBDVolume] NOT_SUPPORTED getKBDVolume()");
    }
}

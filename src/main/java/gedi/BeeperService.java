/*
 * Adapts the audio interface to the buzzer and key-sound calls of a GediClient. Each method
 * forwards to the client and turns failures into GediException with AUDIO_ERROR; only the argument
 * checks in the two-argument Beep use INVALID_PARAMETER.
 */
package gedi;

import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.interfaces.IAUDIO;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * GEDI audio implementation that drives the buzzer through GediClient.
 */
public class BeeperService implements IAUDIO {

    private GediClient service;

    private static final Logger logger = Logger.getLogger(BeeperService.class.getName());

    BeeperService(GediClient service) {
        this.service = service;
    }

    @Override
    public void Beep(final int freq,final int duration) throws GediException  {
        // Both bounds are inclusive, so 400 and 5333 pass, and the check runs before any call
        // reaches the client.
        if(freq < 400 || freq > 5333)
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[Beep] freq must be a value between 400 and 5333 Hz"); //400~5333Hz
        // Only a lower bound is enforced, so any duration from 45 ms upward is forwarded
        // unchanged.
        if(duration < 45)
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[Beep] minimum duration must be 45 ms"); //45ms

        try {
            int ret = service.beep(freq, duration);

            // The GediException thrown here is caught by the catch below, so callers see it as the
            // cause of an "[Beep] error." exception.
            if(ret != 0){
                throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
        }
    }

    @Override
    public void Beep() throws GediException  {
        // The fixed defaults of 2700 Hz for 200 ms skip the range checks, and both lie inside the
        // limits the other overload enforces.
        int freq = 2700;
        int duration = 200;
        try {
            int ret = service.beep(freq, duration);

            if(ret != 0){
                throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
        }
    }

    @Override
    public void setKBDVolume(int volume) throws GediException {
        try {
            // The volume is forwarded without a range check; only RemoteException is converted,
            // and other runtime exceptions propagate as they are.
            service.setPhysicalKeySoundVolume(volume);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] set kbd volume.", e);
        }
    }

    @Override
    public int getKBDVolume() throws GediException {
        try {
            // Returns whatever getPhysicalKeySoundVolume yields. Only RemoteException is converted to
            // GediException.
            return service.getPhysicalKeySoundVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] get kbd volume.", e);
        }
    }
}

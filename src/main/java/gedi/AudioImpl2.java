/*
 * Implements device beeps over a GediBridge given to the package-private constructor, turning any
 * nonzero return or thrown exception into a GediException with AUDIO_ERROR; both keyboard volume
 * methods always throw NOT_SUPPORTED.
 */
package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;

/** <span class="en">Device sounds</span>. <span class="pt">Sons do dispositivo</span>. */
public class AudioImpl2 implements IAUDIO {
	
	static {
		Logger.getLogger(AudioImpl2.class.getName());
	}
	
	private GediBridge buzzer;

	//======= Constructors
	AudioImpl2(GediBridge buz) {
		this.buzzer = buz;
	}
	
	@Override
	public void Beep() throws GediException {
		int ret = 0;
		try {
			// A nonzero return counts as a buzzer failure.
			ret = buzzer.beep();
			if (ret != 0) {
				// This exception is itself caught below and rewrapped as "[Beep] error.", so
				// callers receive it as the cause.
				throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
		}
	}

	@Override
	public void Beep(int freq, int period) throws GediException {
		
		int ret;
		try {
			// Arguments go in as period, 0, frequency: Beep(2000, 100) calls beep(100, 0, 2000).
			ret = buzzer.beep(period, 0, freq);
			
			if(ret != 0) {
				throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] buzzer ret=" + ret);
			}
			
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] error.", e);
		}
	}

	@Override
	public void setKBDVolume(int nVolume) throws GediException {
		throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[setKBDVolume] NOT_SUPPORTED setKBDVolume(int volume).");
	}

	@Override
	public int getKBDVolume() throws GediException {
		throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[getKBDVolume] NOT_SUPPORTED getKBDVolume()");
	}
}

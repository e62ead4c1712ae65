/*
 * Maps GEDI LED ids to four colour flags and switches the flagged LEDs on or off in one driver
 * call.
 */
package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_LED_e_Id;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

public class LedController extends br.com.gertec.gedi.LedBase {
    private static Logger logger = Logger.getLogger(LedController.class.getName());

    /**
     * Receives every LED request; supplied through the package-private constructor.
     */
    private GediBridge driver;

    LedController(GediBridge driver) {
        this.driver = driver;
    }

    @Override
    public void Set(GEDI_LED_e_Id eLED, boolean iState) throws GediException {
        try {
            int iRet;
            boolean isBlue = false;
            boolean isRed = false;
            boolean isGreen = false;
            boolean isOrange = false;
            // Numbered and colour ids share a flag: 1 blue, 2 red, 3 green, 4 orange. ALL sets all
            // four.
            switch (eLED) {
                case GEDI_LED_ID_CONTACTLESS_1:
                case GEDI_LED_ID_CONTACTLESS_BLUE:
                    isBlue = true;
                    break;
                case GEDI_LED_ID_CONTACTLESS_2:
                case GEDI_LED_ID_CONTACTLESS_RED:
                    isRed = true;
                    break;
                case GEDI_LED_ID_CONTACTLESS_3:
                case GEDI_LED_ID_CONTACTLESS_GREEN:
                    isGreen = true;
                    break;
                case GEDI_LED_ID_CONTACTLESS_4:
                case GEDI_LED_ID_CONTACTLESS_ORANGE:
                    isOrange = true;
                    break;
                case GEDI_LED_ID_CONTACTLESS_ALL:
                    isBlue = isOrange = isRed = isGreen = true;
                    break;
                default:
                    throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + eLED + " not supported.");
            }

            // The argument order is blue, orange, green, red, then state, which differs from the
            // switch order; e.g. CONTACTLESS_RED with iState true calls setLeds(0, 0, 0, 1, 1).
            iRet = driver.setLeds(isBlue?1:0,
                    isOrange?1:0,
                    isGreen?1:0,
                    isRed?1:0,
                    iState?1:0);
            // Any non-zero driver return counts as failure.
            if (iRet != 0) throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] led ret=" + iRet);
        } catch (Exception e) {
            // Every exception from the try block, including the GediExceptions thrown above, is
            // rethrown here as AUDIO_ERROR with the original as its cause.
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] error.", e);
        }
    }
}

/*
 * Keeps the last requested state of each contactless LED in four fields and sends all four to the
 * driver on every Set, so changing one LED resends the others as they were last set. A driver
 * result other than 0, or any driver exception, becomes a LED_ERROR GediException.
 */
package gedi;

import br.com.gertec.gedi.enums.GEDI_LED_e_Id;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * The contactless LEDs. The terminal takes the state of all four at once, so the module keeps
 * each LED's state and sends them together.
 */
public class LedImpl extends br.com.gertec.gedi.LedBase {
    private GediService driver;
    private boolean blue;
    private boolean orange;
    private boolean green;
    private boolean red;

    LedImpl(GediService driver) {
        this.driver = driver;
    }

    @Override
    public synchronized void Set(GEDI_LED_e_Id eLED, boolean iState) throws GediException {
        switch (eLED) {
            case GEDI_LED_ID_CONTACTLESS_1:
            case GEDI_LED_ID_CONTACTLESS_BLUE:
                blue = iState;
                break;
            case GEDI_LED_ID_CONTACTLESS_2:
            case GEDI_LED_ID_CONTACTLESS_RED:
                red = iState;
                break;
            case GEDI_LED_ID_CONTACTLESS_3:
            case GEDI_LED_ID_CONTACTLESS_GREEN:
                green = iState;
                break;
            case GEDI_LED_ID_CONTACTLESS_4:
            case GEDI_LED_ID_CONTACTLESS_ORANGE:
                orange = iState;
                break;
            case GEDI_LED_ID_CONTACTLESS_ALL:
                blue = orange = green = red = iState;
                break;
            default:
                // Thrown before any field changes or any send, so an unsupported id leaves the
                // stored states as they were.
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + eLED + " not supported.");
        }
        try {
            // The arguments go in blue, orange, green, red order, and the fifth is the state just
            // requested; for example, Set(RED, true) while only blue is on sends 1, 0, 0, 1, 1.
            int iRet = driver.setLeds(blue ? 1 : 0, orange ? 1 : 0, green ? 1 : 0, red ? 1 : 0, iState ? 1 : 0);
            if (iRet != 0) {
                throw new GediException(GEDI_e_Ret.LED_ERROR, "[Set] led ret=" + iRet);
            }
        } catch (GediException e) {
            // Rethrown as is, so the LED_ERROR carrying the driver's return code is not wrapped a
            // second time.
            throw e;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.LED_ERROR, "[Set] error.", e);
        }
    }
}

/*
 * Keeps the on/off state of four contactless LEDs in fields and sends all four to the driver on
 * every change. Setting one LED therefore re-sends the remembered state of the others. The
 * keyboard backlight id goes to a separate driver call and leaves those fields untouched.
 */
package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_LED_e_Id;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * Maps GEDI LED requests onto the driver; the keyboard backlight id switches the terminal's
 * backlight instead of an LED.
 */
public class LedController2 extends br.com.gertec.gedi.LedBase
{

    private static final Logger log = Logger.getLogger(LedController2.class.getName());
    private GediClient driver;

    /**
     * Each is 1 or 0 and persists across calls, because setLedStatus takes all four at once.
     */
    int blueLed = 0;
    int redLed = 0;
    int orangeLed = 0;
    int greenLed = 0;

    LedController2(GediClient driver)
    {
        this.driver=driver;
    }

    /**
     * Numbered contactless ids 1 to 4 are aliases for blue, orange, green and red, and the ALL id
     * sets all four together.
     */
    @Override
    public void Set(GEDI_LED_e_Id eLED, boolean bEnable) throws GediException
    {
        try {
            if (eLED == GEDI_LED_e_Id.GEDI_LED_ID_BACKLIGHT_KEYBOARD) {
                driver.enableBacklight(bEnable);
            }
            else {
                switch (eLED) {
                    case GEDI_LED_ID_CONTACTLESS_1:
                    case GEDI_LED_ID_CONTACTLESS_BLUE:
                        if (bEnable)
                            blueLed = 1;
                        else{
                            blueLed = 0;}
                        break;
                    case GEDI_LED_ID_CONTACTLESS_2:
                    case GEDI_LED_ID_CONTACTLESS_ORANGE:
                        if (bEnable)
                            orangeLed = 1;
                        else
                            orangeLed = 0;
                        break;
                    case GEDI_LED_ID_CONTACTLESS_3:
                    case GEDI_LED_ID_CONTACTLESS_GREEN:
                        if (bEnable)
                            greenLed = 1;
                        else
                            greenLed = 0;
                        break;
                    case GEDI_LED_ID_CONTACTLESS_4:
                    case GEDI_LED_ID_CONTACTLESS_RED:
                        if (bEnable)
                            redLed = 1;
                        else
                            redLed = 0;
                        break;
                    case GEDI_LED_ID_CONTACTLESS_ALL:
                        if (bEnable) {
                            blueLed = greenLed = orangeLed = redLed = 1;
                        }
                        else {
                            blueLed = greenLed = orangeLed = redLed = 0;
                        }
                        break;
                    default:
                        // Any other id ends here.
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + eLED + " not supported.");
                }

                // Arguments go as blue, green, orange, red, then bEnable as 1 or 0. For example,
                // Set(RED, true) with blue already on sends 1, 0, 0, 1, 1.
                int ret = driver.setLedStatus(blueLed, greenLed, orangeLed, redLed, bEnable ? 1 : 0);
                if( ret != 0)
                {
                    throw new GediException(GEDI_e_Ret.LED_ERROR, "[Set] led ret=" +ret);
                }
            }
        }
        catch (Exception e) {
            // Every failure, including the NOT_SUPPORTED and LED_ERROR exceptions thrown above,
            // ends up here and is rethrown as LED_ERROR with the original as its cause.
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.LED_ERROR, "[Set] error.", e);
        }
    }

}

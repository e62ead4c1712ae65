/*
 * Adapts a card driver service to the smart card base API for the chip-card slot and two SAM
 * slots, turning driver return codes into GediException status codes. The constructor registers
 * three broadcast receivers, which then update fields on the main thread independently of the API
 * calls. ResetEMV powers a slot on and sets resetDone, which SendAPDU requires before it exchanges
 * any APDU; PowerOff closes slots. cardStatus is written both by Status, from the driver's answer,
 * and by the printer-card receiver, so Status can return a value from either source.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Type;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_SMART_st_ResetInfo;

/**
 * Smart card reader implementation backed by the card driver service
 */
public class SmartCardReader extends br.com.gertec.gedi.SmartBase {

    private static final Logger logger = Logger.getLogger(SmartCardReader.class.getName());
    /**
     * Null at first, and keeps its last value whenever neither Status nor the printer-card
     * receiver recognises the incoming code.
     */
    GEDI_SMART_e_Status cardStatus;

    private GediService driver;
    /**
     * Field initialisers run before this body, so the three receivers already exist when they are
     * registered. The battery action is sticky, so its receiver gets the current level right after
     * registration.
     */
    SmartCardReader(GediService driver, Context context){
         this.driver = driver;
         context.registerReceiver(cardInfoReceiver, new IntentFilter("com.fpos.cardinfo.callback"));
         context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
         context.registerReceiver(printerCardReceiver, new IntentFilter("com.fpos.printer_card"));

    }
    /**
     * Set only after a successful ResetEMV and not cleared anywhere in this class. It is one flag
     * for all slots, so a reset of SAM_1 also lets SendAPDU run on the ICC slot.
     */
    private Boolean resetDone = false;



    /**
     * Always closes the ICC slot first; for SAM_1 or SAM_2 it then also closes that SAM and
     * ignores the second call's return value. Any exception becomes status 11303, and the message
     * carries the ICC close result, which is still 0 if that first call threw.
     */
    public void PowerOff(GEDI_SMART_e_Slot slot) throws GediException{
        int ret = 0;
        CardOperation cardMode = CardOperation.CARD_MODE_ICC;
        try {
            ret = this.driver.slotCommand(CardOperation.CARD_NMODE_ICC.getCode(), CardOperation.CARD_READ_CLOSE.getCode());
            if(slot == GEDI_SMART_e_Slot.SAM_1 || slot == GEDI_SMART_e_Slot.SAM_2){
                switch(slot) {
                    default:
                        break;
                    case SAM_1: {
                        cardMode = CardOperation.CARD_MODE_PSAM1;
                        break;
                    }
                    case SAM_2: {
                        cardMode = CardOperation.CARD_MODE_PSAM2;
                        break;
                    }

                }
                this.driver.slotCommand(cardMode.getCode(), CardOperation.CARD_READ_CLOSE.getCode());
            }
        }
        catch(Exception e)
        {
           throw new GediException(11303,	//int status
                "[ResetEMV] cardReaderDetact ret=" + ret);
        }
    }

    /**
     * Smart card slot status
     * @param slot slot to query
     * @return PRESENT or ABSENT; unchanged for any other driver status
     */
    public GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException{
        int slotStatus;
        try{
            // Driver codes -100 and 0 map to ABSENT and 1 maps to PRESENT. Any other value, such
            // as 2, falls to default, and the previous cardStatus is returned unchanged.
            slotStatus = this.driver.getSlotStatus(slot);
            switch(slotStatus) {
                default: {
                    break;
                }
                case -100:
                case 0: {
                    cardStatus = GEDI_SMART_e_Status.ABSENT;
                    break;
                }
                case 1: {
                    cardStatus = GEDI_SMART_e_Status.PRESENT;
                    break;
                }
            }

        }
        catch (Exception e) {
            throw new GediException(11300,	//int status
                "[Status] Exception", e);
        }

        return cardStatus;
    }



    /**
     * ICC reset procedure
     * @param slot slot to reset
     * @param voltage Voltage (not used)
     * @return GEDI_SMART_st_ResetInfo structure with reset information
     * @throws GediException
     */
    public GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException{
        // voltage is ignored and peCardType is always T1. SAM slots are opened with CARD_READ_OPEN
        // before power-on, while the ICC slot is powered on without an open step.
        int fposRet = 0;
        CardOperation cardMode = CardOperation.CARD_MODE_ICC;


        byte[] atr = new byte[1024];
        int[] AtrLen = new int[1];

        GEDI_SMART_st_ResetInfo m_rst = new GEDI_SMART_st_ResetInfo();

        try {
            if(slot == GEDI_SMART_e_Slot.SAM_1 || slot == GEDI_SMART_e_Slot.SAM_2) {

                switch(slot) {
                    default:
                        break;
                    case SAM_1: {
                        cardMode = CardOperation.CARD_MODE_PSAM1;
                        break;
                    }
                    case SAM_2: {
                        cardMode = CardOperation.CARD_MODE_PSAM2;
                        break;
                    }
                }
                this.driver.slotCommand(cardMode.getCode(), CardOperation.CARD_READ_OPEN.getCode());
            }

            m_rst.peCardType = GEDI_SMART_e_Type.T1;
            // slotPowerOn fills the 1024-byte buffer and reports the ATR length through the
            // one-element array, the usual Java way to get an out parameter.
            fposRet = this.driver.slotPowerOn(cardMode.getCode(), atr, AtrLen);

            // A return of 1 maps to 11303, any other nonzero value to 11301, and only 0 continues.
            if(fposRet == 1)
                throw new GediException(11303,	//int status
                    "[ResetEMV] cardReaderDetact ret=" + fposRet);

            if(fposRet != 0) {
                throw new GediException(11301, //int status
                    "[ResetEMV] cardReaderDetact ret=" + fposRet);
            }
            resetDone = true;
            // Trims the ATR to its reported length: AtrLen[0] = 19 gives a 19-byte abATR copied
            // from the start of the buffer.
            m_rst.abATR = new byte[AtrLen[0]];

            System.arraycopy(atr, 0, m_rst.abATR, 0, AtrLen[0]);
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400,	//int status
                "[ResetEMV] Error", e);
        }

        return m_rst;
    }
    public GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage)
        throws GediException {
        // A warm reset runs the same power-on path as ResetEMV; no separate warm sequence is sent.
        return this.ResetEMV(slot, voltage);
    }

    /**
     *
     * @param slot slot to send to
     * @param in Command/data to be processed by the smart card
     * @return response message
     * @throws GediException
     */
    public byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] in) throws GediException {

        // The driver writes the response into this 270-byte buffer and its length into lApduR[0].
        byte[] APDURetSend =  new byte[270];
        int[] lApduR = new int[1];
        int fposRet;
        byte[] lApduS = in;

        CardOperation cardMode = CardOperation.CARD_MODE_ICC;
        int cardModeCmd = cardMode.getCode();
        int cardReadCmd = cardMode.getCode();

        try {
            // The 11314 thrown here passes through the GediException catch intact. A null in fails
            // at in.length and is reported as 11400.
            if(!resetDone){
                throw new GediException(11314, "[SendAPDU]");
            }
            // The ICC slot keeps the ICC mode code, while SAM slots switch to their APDU-mode
            // codes for the exchange.
            if(slot == GEDI_SMART_e_Slot.SAM_1 || slot == GEDI_SMART_e_Slot.SAM_2) {
                switch(slot) {
                    default:
                        break;
                    case SAM_1: {
                        cardModeCmd = CardOperation.CARD_MODE_PSAM1_APDU.getCode();
                        cardReadCmd = CardOperation.CARD_MODE_PSAM1.getCode();
                        break;
                    }
                    case SAM_2: {
                        cardModeCmd = CardOperation.CARD_MODE_PSAM2_APDU.getCode();
                        cardReadCmd = CardOperation.CARD_MODE_PSAM2.getCode();
                        break;
                    }

                }
            }
            fposRet = this.driver.slotExchange(cardModeCmd, lApduS, lApduS.length, APDURetSend, lApduR);

            if(fposRet != 0) {
                throw new GediException(11300,
                    "[SendAPDU] fposRet=" + fposRet);
            }
            // Copies only the reported bytes, so lApduR[0] = 2 returns a 2-byte array.
            byte[] newApduRetSend = new byte[lApduR[0]];
            System.arraycopy(APDURetSend, 0, newApduRetSend, 0, lApduR[0]);

            return newApduRetSend;
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400,
                "[SendAPDU] Error.");
        }

    }


    /**
     * Latest level from the battery broadcast; 0 until one arrives, or when the extra is missing.
     */
    int batteryLevel;


    private  BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };

    int printerCardState = 0;


    private BroadcastReceiver printerCardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0 and is stored, but only 1 and 2 change cardStatus. This
            // runs on the main thread and can overwrite what Status last returned.
            int cardState =intent.getIntExtra("printer_c", 0);

            printerCardState = cardState;
            if(cardState==1)
                cardStatus = GEDI_SMART_e_Status.PRESENT;
            else if(cardState==2){
                cardStatus = GEDI_SMART_e_Status.ABSENT;
            }
        }
    };



    /**
     * The handler body is empty, so broadcasts on this action are received without changing any
     * state.
     */
    BroadcastReceiver cardInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };



}

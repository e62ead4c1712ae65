/*
 * Maps SmartBase smart-card calls onto a GediClient card service. powerOn and PowerOff open and
 * close the reader, Status polls detectCard, and ResetEMV resets the card and returns its
 * Answer-To-Reset. SendAPDU then exchanges commands. checkSlot limits slots to USER and SAM_1, and
 * a slot maps to one mode value for opening and resetting and another for APDUs. A successful
 * reset sets resetDone, which SendAPDU requires, so a reset must come before any APDU. cardStatus
 * is written both by Status and by the printer-card broadcast receiver.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.SmartBase;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Type;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_SMART_st_ResetInfo;

public class TposSmartCard extends SmartBase {
    private static final Logger LOGGER = Logger.getLogger(TposSmartCard.class.getName());
    private GediClient tpos;
    private Context context;
    /**
     * Set to true only after ResetEMV gets an ATR; nothing in this class sets it back to false.
     */
    private Boolean resetDone = false;
    /**
     * Null until Status or printerReceiver first writes it.
     */
    GEDI_SMART_e_Status cardStatus;
    int printerCardState;

    /**
     * Only logs; the card info broadcast changes no state.
     */
    BroadcastReceiver cardReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            LOGGER.debug("Received card broadcast.");
        }
    };

    private BroadcastReceiver printerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw extra is kept in printerCardState. Value 1 marks the card PRESENT and 2
            // marks it ABSENT; any other value, including the default 0 for a missing extra,
            // leaves cardStatus unchanged.
            int cardState = intent.getIntExtra("printer_c", 0);
            printerCardState = cardState;

            if (cardState == 1) {
                cardStatus = GEDI_SMART_e_Status.PRESENT;
            } else if (cardState == 2) {
                cardStatus = GEDI_SMART_e_Status.ABSENT;
            }
        }
    };
    /**
     * Last level from the battery broadcast, 0 until one arrives; Status only logs it.
     */
    int batteryLevel = 0;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };

    /**
     * Registers all three receivers on the supplied context, so cardStatus and batteryLevel can
     * change from broadcasts at any time after construction.
     */
    TposSmartCard(GediClient tposCardService, Context context2) {
        tpos = tposCardService;
        context = context2;

        IntentFilter cardFilter = new IntentFilter("com.tpos.cardinfo.callback");
        context.registerReceiver(cardReceiver, cardFilter);

        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryLevelFilter);


        LOGGER.debug("Registering smart card removal broadcast...");
        IntentFilter filter = new IntentFilter("com.tpos.printerCard");
        context.registerReceiver(printerReceiver, filter);

    }

    /**
     * The slot is mapped to its open mode before it is validated; the raw service result is
     * returned to the caller for checking.
     */
    private int runCardOperation(GEDI_SMART_e_Slot slot, int op) throws RemoteException, GediException {
        int cardType = getCardMode(slot);
        checkSlot(slot);

        LOGGER.debug("Card Type: {}, Operation: {}: ", cardType, op);

        return tpos.openCloseCardReader(cardType, op);
    }

    /**
     * USER maps to the N-mode ICC value and SAM_1 to the PSAM1 value. Any other slot throws code
     * 11300 here.
     */
    private int getCardMode(GEDI_SMART_e_Slot slot) throws GediException {
        int cardMode = CardOperation.CARD_NMODE_ICC.getValue();
        switch (slot) {
            case USER:
                cardMode = CardOperation.CARD_NMODE_ICC.getValue();
                break;
            case SAM_1:
                cardMode = CardOperation.CARD_MODE_PSAM1.getValue();
                break;
            default:
                throw new GediException(11300, "PSAM Type Not Supported");
        }
        return cardMode;
    }

    /**
     * Null and SAM_2 to SAM_4 are rejected with SMART_ERROR; USER and SAM_1 pass.
     */
    private void checkSlot(GEDI_SMART_e_Slot slot) throws GediException {
        if (slot == null) {
            throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Has Been Null");
        }

        switch (slot) {
            case USER:
            case SAM_1:
                break;
            case SAM_2:
            case SAM_3:
            case SAM_4:
                throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Supported");
        }
    }

    /**
     * Uses values that differ from getCardMode: USER gets CARD_MODE_ICC rather than
     * CARD_NMODE_ICC, and SAM_1 gets the PSAM1 APDU value. Any other slot falls back to ICC, but
     * SendAPDU runs checkSlot first.
     */
    private int getApduCardMode(GEDI_SMART_e_Slot slot) {
        int cardMode = CardOperation.CARD_MODE_ICC.getValue();
        switch (slot) {
            case USER:
                cardMode = CardOperation.CARD_MODE_ICC.getValue();
                break;
            case SAM_1:
                cardMode = CardOperation.CARD_MODE_PSAM1_APDU.getValue();
                break;
        }
        return cardMode;
    }

    /**
     * Reads capacity from BatteryManager on API 23 and above and returns -1 below that.
     */
    private int getBatteryLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager bm = (BatteryManager) context.getSystemService(BatteryManager.class);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            return batLevel;
        }
        return -1;
    }

    /**
     * Opens the card reader for the card in the given slot.
     *
     * @param slot index of the slot to power on
     * @throws GediException if the card could not be powered on
     */
    public void powerOn(GEDI_SMART_e_Slot slot) throws GediException {
        int ret;
        try {
            LOGGER.debug("[PowerOn] {}", slot);
            // Any exception, including one from slot checks, becomes code 11300. Only ret 0
            // succeeds; for example, ret -1 on USER throws with the message ending "USER : {-1}.".
            ret = runCardOperation(slot, CardOperation.CARD_READ_OPEN.getValue());
            LOGGER.info("[PowerOn] wpos ret={}", ret);
        } catch (Exception e) {
            LOGGER.error("[PowerOn] Exception={}", e);
            throw new GediException(11300, "[PowerOn] Error.", e);
        }

        if (ret == 0) {
            return;
        }

        throw new GediException(11300, "[PowerOn] Error On Open SAM " + slot.name() + " : {" + ret + "}.");
    }


    /**
     * Turns off the card power supply by closing the card reader.
     *
     * @param slot index of the slot to power off
     * @throws GediException if the card reader could not be closed
     */
    @Override
    public void PowerOff(GEDI_SMART_e_Slot slot) throws GediException {
        try {
            // The slot argument is not consulted; the close is always sent with the N-mode ICC
            // value.
            int ret = tpos.openCloseCardReader(CardOperation.CARD_NMODE_ICC.getValue(),
                    CardOperation.CARD_READ_CLOSE.getValue());
            LOGGER.info("[PowerOff] tpos ret={}", ret);

        } catch (Exception e) {
            LOGGER.error("[PowerOff] Exception={}", e);
            throw new GediException(11300, "[PowerOff] Error.", e);
        }
    }

    @Override
    public GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException {

        LOGGER.debug("[Status] Init.");
        LOGGER.debug("[Status] Battery value: " + batteryLevel + "%");

        int batteryValue = getBatteryLevel();
        LOGGER.debug("[Status] Battery getBatteryLevel: " + batteryValue + "%");

        // Only USER is polled; every SAM slot is rejected with code 11.
        switch (slot) {
            case USER:
                break;
            case SAM_1:
            case SAM_2:
            case SAM_3:
            case SAM_4:
                throw new GediException(11, "[Status] SAM slots are not supported on Status");
        }

        try {
            int tposRet = tpos.detectCard();
            LOGGER.debug("[Status] iccDetect(): {}", tposRet);
            // -100 and 0 both give ABSENT and 1 gives PRESENT. Any other result keeps the previous
            // cardStatus, which may come from printerReceiver or still be null.
            switch (tposRet) {
                case -100:
                    cardStatus = GEDI_SMART_e_Status.ABSENT;
                    break;

                case 0:
                    cardStatus = GEDI_SMART_e_Status.ABSENT;
                    break;

                case 1:
                    cardStatus = GEDI_SMART_e_Status.PRESENT;
                    break;
            }

        } catch (Exception e) {
            LOGGER.error("[Status] Exception", e);
            throw new GediException(11300, "[Status] Exception", e);
        }

        LOGGER.debug("[Status] Ret={}", cardStatus);
        return cardStatus;
    }

    /**
     * Cold reset
     *
     * @param slot    slot index
     * @param voltage card voltage
     * @return Answer-To-Reset
     * @throws GediException if the card is missing or the reset fails
     */
    @Override
    public GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException {
        // Starts at 1 so the SAM_1 branch, which skips detectCard, passes the zero check below.
        int status = 1;
        int cmdType = CardOperation.CARD_TYPE_NORMAL.getValue();
        byte[] bufOut = new byte[1024];
        int[] recvLen = new int[1];
        GEDI_SMART_st_ResetInfo resetInfo = new GEDI_SMART_st_ResetInfo();

        // Check if the device is GPOS790 and the voltage is 5V
        if (Build.MODEL.contains("GPOS790") && voltage == GEDI_SMART_e_Voltage.VOLTAGE_5V) {
            throw new GediException(10002, "[ResetEMV] 5V not supported on GPOS790");
        }

        LOGGER.debug("[ResetEMV]");
        checkSlot(slot);

        int tposRet;

        try {
            // SAM_1 is powered on first and reset in PSAM1 mode. USER is only detected and reset
            // with the normal type.
            if (slot == GEDI_SMART_e_Slot.SAM_1) {
                powerOn(slot);
                cmdType = CardOperation.CARD_MODE_PSAM1.getValue();
            } else {
                status = tpos.detectCard();
            }

            // Only 0 counts as no card; for example, detectCard -100, which Status reports as
            // ABSENT, still proceeds to the reset.
            if (status == 0) {
                throw new GediException(11301, "[ResetEMV] cardReaderDetact ret=" + 11301);
            } else {
                // The card type is always reported as T1, whatever the ATR says.
                resetInfo.peCardType = GEDI_SMART_e_Type.T1;
                tposRet = tpos.resetCard(cmdType, bufOut, recvLen);

                // Reset result 1 gives code 11303, -101 gives POWER_NO_BATTERY, and any other
                // nonzero result gives 11301.
                if (tposRet == 1) {
                    throw new GediException(11303, "[ResetEMV] cardReaderDetact ret=" + tposRet);
                }

                if (tposRet == -101) {
                    throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ResetEMV] cardReaderDetact ret=" + tposRet);
                }

                if (tposRet != 0) {
                    throw new GediException(11301, "[ResetEMV] cardReaderDetact ret=" + tposRet);
                }
            }

            // On success, the ATR is the first recvLen[0] bytes of the 1024-byte buffer.
            resetDone = true;
            resetInfo.abATR = new byte[recvLen[0]];
            System.arraycopy(bufOut, 0, resetInfo.abATR, 0, recvLen[0]);

        } catch (GediException e) {
            // Rethrown unchanged so the specific codes above reach the caller; any other exception
            // is wrapped as code 11400.
            throw e;

        } catch (Exception e) {
            LOGGER.warn("[ResetEMV] Exception={}", e);
            e.printStackTrace();
            throw new GediException(11400, "[ResetEMV] Error", e);
        }

        return resetInfo;
    }

    /**
     * Warm reset, performed the same way as {@link #ResetEMV}.
     *
     * @param slot    slot index
     * @param voltage card voltage
     * @return Answer-To-Reset
     * @throws GediException if the card is missing or the reset fails
     */
    @Override
    public GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException {
        // No separate warm reset is sent; this repeats the full cold reset, including SAM_1
        // power-on.
        return ResetEMV(slot, voltage);
    }


    /**
     * Send APDU to Card
     *
     * @param slot the slot where the card to be sent
     * @param apdu the command sent to the card
     * @return the card response data
     * @throws GediException if the card was not reset or the exchange fails
     */
    @Override
    public byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] apdu) throws GediException {
        // Responses are received into a 270-byte buffer.
        byte[] recvBuf = new byte[270];
        int[] recvLen = new int[1];
        byte[] bufHead = null;
        int tposRet;

        LOGGER.debug("[SendAPDU] buf={}", HexUtils.bytesToHex(apdu));
        try {
            // Every failure in this block, including this check and a nonzero service result, is
            // caught below and rethrown as code 11400 without its cause.
            if (resetDone == false) {
                throw new GediException(11314, "[SendAPDU]");
            }
            checkSlot(slot);

            int key = getApduCardMode(slot);
            // The slot is passed to the service as its APDU mode value.
            tposRet = tpos.sendApdu(key, apdu, apdu.length, recvBuf, recvLen);

            if (tposRet != 0) {
                throw new GediException(11300, "[SendAPDU] tposRet=" + tposRet);
            }

            // The returned array is trimmed to the reported length.
            bufHead = new byte[recvLen[0]];
            System.arraycopy(recvBuf, 0, bufHead, 0, recvLen[0]);
        } catch (Exception e) {
            LOGGER.error("[SendAPDU] Error. {}", e.toString());
            e.printStackTrace();
            throw new GediException(11400, "[SendAPDU] Error.");
        }
        LOGGER.debug("[SendAPDU] Resp: len={}, buf={}", recvLen[0], HexUtils.bytesToHex(bufHead));

        return bufHead;
    }
}

/*
 * Routes contact card calls to one of two device readers: modes PSAM1 and PSAM1_APDU go to the SAM
 * in slot 1, and any other mode goes to the IC card reader. Each public method first runs
 * checkAccess with the "customer" role. ATR and APDU replies are copied into the caller's arrays
 * by copyOut.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

/**
 * PinService over the device's IC card reader (ICCard) and first SAM slot (IPsam). Card modes are
 * CardOperation values: the PSAM1 modes go to the SAM, the others to the user card; opening the
 * contactless reader (CARD_NMODE_PICC) needs nothing here.
 */
public class PinServiceImpl extends DalModule implements PinService {
    private static PinServiceImpl instance;
    private ICCard icCard;
    private IPsam psam;

    private PinServiceImpl(AidlDeviceService service) {
        super(service);
        try {
            icCard = ICCard.ICCardStub.asInterface(service.getIcCardReader());
            psam = IPsam.Stub.asInterface(service.getPsam(1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is stored on every call, but the readers are bound only on the first call, so a
     * service passed in later calls is ignored.
     */
    public static synchronized PinServiceImpl getInstance(Context context, AidlDeviceService service) {
        appContext = context;
        if (instance == null) {
            instance = new PinServiceImpl(service);
        }
        return instance;
    }

    private static boolean isSam(int cardMode) {
        return cardMode == CardOperation.CARD_MODE_PSAM1.getValue() || cardMode == CardOperation.CARD_MODE_PSAM1_APDU.getValue();
    }

    /**
     * out must have room for data.length bytes, and on success outLength[0] gets that count. A
     * null reply returns Fail and leaves both arrays untouched.
     */
    private static int copyOut(byte[] data, byte[] out, int[] outLength) {
        if (data == null) {
            return ResultCode.Fail.getCode();
        }
        System.arraycopy(data, 0, out, 0, data.length);
        outLength[0] = data.length;
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int resetCard(int cardType, byte[] atr, int[] atrLength) throws RemoteException {
        checkAccess("resetEMV", "customer");
        if (isSam(cardType)) {
            // A failed reset returns 1 rather than the Fail code. On success the ATR is taken from
            // record 0 of the SAM, and in the line below from block 0 of the IC card.
            return psam.reset() ? copyOut(psam.readRecord(0), atr, atrLength) : 1;
        }
        return icCard.powerOn() ? copyOut(icCard.readBlock(0), atr, atrLength) : 1;
    }

    @Override
    public int openCloseCardReader(int cardMode, int operation) throws RemoteException {
        checkAccess("openCloseCardReader", "customer");
        // The contactless field is the RF reader's, opened by its polls
        if (operation != CardOperation.CARD_READ_OPEN.getValue() || cardMode == CardOperation.CARD_NMODE_PICC.getValue()) {
            // Any operation other than open, including close, and any open in the contactless mode
            // succeeds without touching a reader.
            return ResultCode.SUCCESS.getCode();
        }
        boolean on = isSam(cardMode) ? psam.reset() : icCard.powerOn();
        return on ? ResultCode.SUCCESS.getCode() : ResultCode.Fail.getCode();
    }

    @Override
    public int sendApdu(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException {
        checkAccess("scSendAPDU", "customer");
        // Only the first apduLength bytes of apdu are sent, so a larger buffer can be passed
        // together with the length actually used.
        byte[] command = new byte[apduLength];
        System.arraycopy(apdu, 0, command, 0, apduLength);
        return copyOut(isSam(cardMode) ? psam.transceive(command) : icCard.transceive(command), response, responseLength);
    }

    @Override
    public int detectCard() throws RemoteException {
        checkAccess("iccDetect", "customer");
        return icCard.isCardInserted() ? CardOperation.CARD_DETECT_EXIST.getValue() : CardOperation.CARD_DETECT_NOTEXIST.getValue();
    }
}

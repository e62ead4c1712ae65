package gedi;

import android.content.Context;
import android.os.RemoteException;

/**
 * Chip-card slots through the IC reader sub-service. Powering a slot on makes it the one that
 * takes the following APDUs.
 */
public class SlotServiceProvider implements SlotService {
    private static SlotServiceProvider instance;

    private SlotServiceProvider() {
    }

    protected static SlotServiceProvider getInstance(Context context) {
        synchronized (SlotServiceProvider.class) {
            if (instance == null) {
                instance = new SlotServiceProvider();
            }
            return instance;
        }
    }

    private static IcReader reader() throws RemoteException {
        ServiceManager manager = DeviceHolder.getServiceManager();
        return manager == null ? null : IcReader.Stub.asInterface(manager.getPaymentBinder());
    }

    /**
     * 1 when a card is in the user slot, 0 when not, or the reader's error code.
     */
    @Override
    public int getStatus() throws RemoteException {
        IcReader reader = reader();
        if (reader == null) {
            return -536674303;
        }
        return reader.getStatus();
    }

    /**
     * A SAM slot holds a card when the card answers a reset.
     */
    @Override
    public boolean isPresent(int slot) throws RemoteException {
        IcReader reader = reader();
        return reader != null && reader.readCardWithSlot(slot, new ParcelableBytes()) == 0;
    }

    /**
     * The reader opens a slot when it is powered on and needs no close, so both succeed here.
     */
    @Override
    public int control(int mode, int command) throws RemoteException {
        return reader() == null ? -536674303 : 0;
    }

    @Override
    public int powerOn(int mode, byte[] atr, int[] atrLen) throws RemoteException {
        if (atr == null || atrLen == null || atrLen.length < 1) {
            return -536805375;
        }
        IcReader reader = reader();
        if (reader == null) {
            return -536674303;
        }
        ParcelableBytes answer = new ParcelableBytes();
        int ret = mode == CardOperation.CARD_MODE_ICC.getValue() ? reader.readCard(answer)
                : reader.readCardWithSlot(mode, answer);
        if (ret == 0) {
            byte[] data = answer.getData();
            if (data == null || data.length > atr.length) {
                return -536805369;
            }
            System.arraycopy(data, 0, atr, 0, data.length);
            atrLen[0] = data.length;
        }
        return ret;
    }

    @Override
    public int exchange(int mode, byte[] apdu, int apduLen, byte[] out, int[] outLen) throws RemoteException {
        IcReader reader = reader();
        if (reader == null) {
            return -536674303;
        }
        return reader.exchangeApdu(apdu, apduLen, out, outLen);
    }
}

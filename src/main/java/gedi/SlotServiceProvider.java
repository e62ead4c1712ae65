package gedi;

import android.content.Context;
import android.os.RemoteException;

/**
 * Chip-card slots through the IC reader sub-service. The reader sends APDUs to the card it reset
 * last, so an APDU for another powered slot resets that slot's card first.
 */
public class SlotServiceProvider implements SlotService {
    private static SlotServiceProvider instance;
    /** The mode each slot (user, SAM 1, SAM 2) was powered on with, 0 while it is off. */
    private final int[] poweredOn = new int[3];
    /**
     * Index of the slot the reader reset last, or -1 before any successful power-on.
     */
    private int selected = -1;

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
        // With no service manager there is no reader, and each method then returns its no-reader
        // code.
        return manager == null ? null : IcReader.Stub.asInterface(manager.getIcReaderBinder());
    }

    /**
     * The slot of a reset, close or APDU mode: 1 for SAM 1, 2 for SAM 2, else 0 (the user slot).
     */
    private static int slot(int mode) {
        // A SAM's reset mode and its APDU mode map to the same index, so poweredOn can be looked
        // up with either.
        if (mode == CardOperation.CARD_MODE_PSAM1.getValue() || mode == CardOperation.CARD_MODE_PSAM1_APDU.getValue()) {
            return 1;
        }
        return mode == CardOperation.CARD_MODE_PSAM2.getValue() || mode == CardOperation.CARD_MODE_PSAM2_APDU.getValue() ? 2 : 0;
    }

    private static int reset(IcReader reader, int mode, ParcelableBytes answer) throws RemoteException {
        // The user slot uses readCard, and SAM slots pass the mode to readCardWithSlot. The
        // answer-to-reset lands in answer.
        return mode == CardOperation.CARD_MODE_ICC.getValue() ? reader.readCard(answer)
                : reader.readCardWithSlot(mode, answer);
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
        int status = reader.getStatus();
        // Negative errors pass through; otherwise only bit 0 is kept. For example, status 5 (user
        // slot and SAM 2) gives 1.
        return status < 0 ? status : status & 1;
    }

    /**
     * A slot holds a card when its bit (bit 0 the user slot) is set in the reader's status.
     */
    @Override
    public boolean isPresent(int slot) throws RemoteException {
        IcReader reader = reader();
        // No reader is treated as status 0, and the check below then reports no card.
        int status = reader == null ? 0 : reader.getStatus();
        // Negative statuses mean no card. For example, status 4 gives true for slot 2 and false
        // for slot 0.
        return status > 0 && (status >> slot & 1) == 1;
    }

    /**
     * The reader opens a slot when it is powered on, so opening succeeds here; closing powers the
     * slot off.
     */
    @Override
    public int control(int mode, int command) throws RemoteException {
        if (reader() == null) {
            return -536674303;
        }
        if (command == CardOperation.CARD_READ_CLOSE.getValue()) {
            // Closing only forgets the slot's mode; the reader is not called and selected is left
            // as it is.
            poweredOn[slot(mode)] = 0;
        }
        return 0;
    }

    @Override
    public int powerOn(int mode, byte[] atr, int[] atrLen) throws RemoteException {
        // atrLen needs at least one element, because the length is written to atrLen[0].
        if (atr == null || atrLen == null || atrLen.length < 1) {
            return -536805375;
        }
        IcReader reader = reader();
        if (reader == null) {
            return -536674303;
        }
        ParcelableBytes answer = new ParcelableBytes();
        int ret = reset(reader, mode, answer);
        if (ret == 0) {
            // The slot is marked powered and selected before the ATR is copied. An ATR that does
            // not fit still leaves the slot counted as on.
            poweredOn[slot(mode)] = mode;
            selected = slot(mode);
            byte[] data = answer.getData();
            // A missing ATR, or one longer than atr, is reported without copying anything.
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
        int slot = slot(mode);
        // A slot never powered on, or since closed, has mode 0.
        if (poweredOn[slot] == 0) {
            // as the reader answers when no card is powered
            return 1;
        }
        if (slot != selected) {
            // The slot is re-reset with the mode it was powered on with, and that ATR is
            // discarded. On failure, selected keeps its old slot.
            int ret = reset(reader, poweredOn[slot], new ParcelableBytes());
            if (ret != 0) {
                return ret;
            }
            selected = slot;
        }
        return reader.exchangeApdu(apdu, apduLen, out, outLen);
    }
}

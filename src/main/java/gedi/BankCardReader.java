/*
 * Gives callers one facade over two remote card services. Reader status, APDU exchange, card
 * serial, reader mode and contactless info look up the "scservice" binder through ServiceLocator2
 * on every call. Any exception from that remote call is logged under LibBankCard and answered with
 * -1. The raw, flagged and command exchanges, the M1 and NFC tag block operations, M0
 * authentication and signature calls go straight to secondaryBinder. The constructor obtains that
 * binder once from queryBinder(-1), so RemoteExceptions from these calls reach the caller.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class BankCardReader extends BinderPoolConnector {
    public BankCardReader(Context appContext) {
        BinderPoolConnector.getInstance(appContext);
        // Every forwarding method below uses secondaryBinder as set here; nothing in this class
        // reassigns it.
        secondaryBinder = IBaseService.Stub.asInterface(
            queryBinder(-1)
        );
    }

    public int getReaderStatus() throws RemoteException {
        int ret = -1;
        // The lookup sits outside the try, so an exception thrown by ServiceLocator2 itself
        // propagates instead of becoming -1.
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            ret = iSCService.iccDetect();
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int transceiveRaw(byte slot, int flags, int timeout, byte[] recv, int[] recvLen, String tag) throws RemoteException {
        return secondaryBinder.exchangeByteCommand(slot, flags, timeout, recv, recvLen, tag);
    }

    public int sendApdu(int operation, byte[] buffer_input, int input_length, byte[] buffer_output, int[] output_length) throws RemoteException {
        Log.v("LibBankCard", "-----sendAPDU---start--");
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            // Operator precedence makes this (operation >> 8) & 0xff, the second-lowest byte, so
            // operation 0x0102 sends 1. The fresh two-byte array takes whatever the service writes
            // there but is not returned to the caller.
            ret = iSCService.sendApdu(operation >> 8 & 0xff, buffer_input, input_length, buffer_output, output_length, new byte[2]);
            Log.v("LibBankCard", "-----sendAPDU---end--");
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int getCardSerial(byte[] serial, int[] serialLen) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----getCardSNFunction-----");
            ret = iSCService.getCardSerial(serial, serialLen);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int openCloseReader(int address, int openClose) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----sdkOpenCloseBankCardReader-----");
            ret = iSCService.setMode(address, openClose);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int transceiveCommand(int slot, int reader, int timeout, byte[] recv, int[] recvLen, String tag) throws RemoteException {
        return secondaryBinder.exchangeCommand(slot, reader, timeout, recv, recvLen, tag);
    }

    public int readContactlessInfo(byte[] data, int[] dataLen) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----readContactlessInfo----");
            ret = iSCService.readContactlessInfo(data, dataLen);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
        // The 255-byte and one-int scratch arrays take the service's extra output, which this
        // method drops; only the status code comes back.
        return secondaryBinder.m1CardKeyAuth(keyType, block, keyLen, key, uidLen, uid, new byte[255], new int[1]);
    }

    public int m1CardReadBlock(int block, byte[] out, int[] outLen) throws RemoteException {
        return secondaryBinder.m1CardReadBlock(block, out, outLen);
    }

    public int m1CardWriteBlock(int block, int dataLen, byte[] data) throws RemoteException {
        return secondaryBinder.m1CardWriteBlock(block, dataLen, data, new byte[255], new int[1]);
    }

    public int m1CardValueOperation(int operation, int block, int value, int destBlock) throws RemoteException {
        // Same pattern as m1CardKeyAuth: scratch buffers absorb the extra output and only the
        // status code is returned.
        return secondaryBinder.m1CardValueOperation(operation, block, value, destBlock, new byte[255], new int[1]);
    }

    public int nfcTagReadBlock(int block, byte[] out, int[] outLen) throws RemoteException {
        return secondaryBinder.nfcTagReadBlock(block, out, outLen);
    }

    public int nfcTagWriteBlock(int block, byte[] data) throws RemoteException {
        return secondaryBinder.nfcTagWriteBlock(block, data);
    }

    public int m0CardKeyAuth(byte[] password, int passwordLen, byte[] out, int[] outLen) throws RemoteException {
        return secondaryBinder.m0CardKeyAuth(password, passwordLen, out, outLen);
    }

    public int getSignature(int mode, byte[] signature, int[] signatureLen) throws RemoteException {
        return secondaryBinder.getSignature(mode, signature, signatureLen);
    }

    public int transceiveFlagged(byte slot, int flags, int timeoutMs, byte[] recv, int[] recvLen, String tag) throws RemoteException {
        return secondaryBinder.exchangeTaggedCommand(slot, flags, timeoutMs, recv, recvLen, tag);
    }
}

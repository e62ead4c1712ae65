package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class BankCardReader extends BinderPoolConnector {
    public BankCardReader(Context appContext) {
        BinderPoolConnector.getInstance(appContext);
        secondaryBinder = IBaseService.Stub.asInterface(
            queryBinder(-1)
        );
    }

    public int getReaderStatus() throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            ret = iSCService.getVersion();
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int transceiveRaw(byte p1, int p2, int p3, byte[] buffer_input, int[] bufferSize, String configuration) throws RemoteException {
        return secondaryBinder.exchangeByteCommand(p1, p2, p3, buffer_input, bufferSize, configuration);
    }

    public int sendApdu(int operation, byte[] buffer_input, int input_length, byte[] buffer_output, int[] output_length) throws RemoteException {
        Log.v("LibBankCard", "-----sendAPDU---start--");
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            ret = iSCService.transform(operation >> 8 & 0xff, buffer_input, input_length, buffer_output, output_length, new byte[2]);
            Log.v("LibBankCard", "-----sendAPDU---end--");
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int getCardSerial(byte[] atr, int[] atrSize) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----getCardSNFunction-----");
            ret = iSCService.receiveData(atr, atrSize);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int openCloseReader(int timeout, int openClose) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----sdkOpenCloseBankCardReader-----");
            ret = iSCService.setMode(timeout, openClose);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int transceiveCommand(int p1, int p2, int p3, byte[] buffer_input, int[] bufferSize, String configuration) throws RemoteException {
        return secondaryBinder.exchangeCommand(p1, p2, p3, buffer_input, bufferSize, configuration);
    }

    public int readContactlessInfo(byte[] data, int[] dataLen) throws RemoteException {
        int ret = -1;
        IscService iSCService = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibBankCard", "-----readContactlessInfo----");
            ret = iSCService.sendData(data, dataLen);
        } catch (Exception ex) {
            Log.e("LibBankCard", "RemoteException " + ex.toString());
        }
        return ret;
    }

    public int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
        return secondaryBinder.m1CardKeyAuth(keyType, block, keyLen, key, uidLen, uid, new byte[255], new int[1]);
    }

    public int m1CardReadBlock(int block, byte[] out, int[] outLen) throws RemoteException {
        return secondaryBinder.m1CardReadBlock(block, out, outLen);
    }

    public int m1CardWriteBlock(int block, int dataLen, byte[] data) throws RemoteException {
        return secondaryBinder.m1CardWriteBlock(block, dataLen, data, new byte[255], new int[1]);
    }

    public int m1CardValueOperation(int operation, int block, int value, int destBlock) throws RemoteException {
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

    public int transceiveFlagged(byte p1, int p2, int p3, byte[] buffer_input, int[] bufferSize, String configuration) throws RemoteException {
        return secondaryBinder.exchangeTaggedCommand(p1, p2, p3, buffer_input, bufferSize, configuration);
    }
}

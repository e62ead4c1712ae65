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

    public int sendExtended(int p1, int p2, int p3, byte[] buffer_input, int bufferInputSize, byte[] buffer_output) throws RemoteException {
        byte[] param = new byte[255];
        int[] param2 = new int[1];
        return secondaryBinder.exchangeSecureData(p1, p2, p3, buffer_input, bufferInputSize, buffer_output, param, param2);
    }

    public int sendCommandBuffer(int p1, byte[] buffer_input, int[] bufferInputSize) throws RemoteException {
        return secondaryBinder.readRecord(p1, buffer_input, bufferInputSize);
    }

    public int sendFrame(int p1, int p2, byte[] buffer_input) throws RemoteException {
        byte[] param = new byte[255];
        int[] param2 = new int[1];
        return secondaryBinder.verifyData(p1, p2, buffer_input, param, param2);
    }

    public int sendWithParams(int p1, int p2, int p3, int p4) throws RemoteException {
        byte[] param = new byte[255];
        int[] param2 = new int[1];
        return secondaryBinder.readTrack(p1, p2, p3, p4, param, param2);
    }

    public int readWithCode(int p1, byte[] buffer_input, int[] bufferInputSize) throws RemoteException {
        return secondaryBinder.readFileData(p1, buffer_input, bufferInputSize);
    }

    public int sendData(int datalength, byte[] rsp) throws RemoteException {
        return secondaryBinder.writeFileData(datalength, rsp);
    }

    public int exchangeData(byte[] data, int datalength, byte[] rsp, int[] olen) throws RemoteException {
        return secondaryBinder.decryptData(data, datalength, rsp, olen);
    }

    public int queryWithCode(int statusword, byte[] rsp, int[] sw2) throws RemoteException {
        return secondaryBinder.encryptData(statusword, rsp, sw2);
    }

    public int transceiveFlagged(byte p1, int p2, int p3, byte[] buffer_input, int[] bufferSize, String configuration) throws RemoteException {
        return secondaryBinder.exchangeTaggedCommand(p1, p2, p3, buffer_input, bufferSize, configuration);
    }
}

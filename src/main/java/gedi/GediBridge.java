/*
 * Routes the terminal's hardware calls to separate helpers: PIN pad and crypto calls go to a
 * GediPinPad, card reader calls to a BankCardReader, key-store calls to a KeyJarClient, printer
 * calls to a PrinterClient, and system settings, install, reboot and certificate calls go by
 * reflection to a manager class loaded by name. init must run before any other call, because it
 * creates these helpers, loads the manager, may bind a factory service used as a fallback for
 * clear PIN working-key loads, and sets the old-image flag. Almost every call is synchronized on
 * the instance, so one device request runs at a time. Nonzero device codes either return straight
 * to the caller or, for key and encryption calls, become a GediException.
 */
package gedi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Button;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GediBridge {

    private static final Logger logger = Logger.getLogger(GediBridge.class.getName());
    /**
     * Created in init; every crypto, PIN, tamper, beep and LED call goes through it, and it is
     * never replaced afterwards.
     */
    private GediPinPad cryptoModule;
    /**
     * Replaced by a fresh reader when getCardStatus or transceiveCommand catches a
     * DeadObjectException or NullPointerException, so the next call after a dead connection uses a
     * new instance.
     */
    private BankCardReader cardModule;
    /**
     * Replaced by a fresh client only when checkKeyExist catches a DeadObjectException; other key
     * calls leave it as it is.
     */
    private KeyJarClient keyModule;
    private PrinterClient printerModule;
    /**
     * Stays null until the factory service connects, and binding is attempted only from init;
     * updateClearPinWK checks it before using it as its fallback.
     */
    private RemoteServiceStub remoteService;
    private Context context;
    /**
     * Instance of the manager class loaded by name in init; it stays null if the lookup or
     * instantiation fails, and every reflective system call targets it.
     */
    private Object wangPosManager;
    private Class wangPosClass;
    /**
     * Set only by checkImageVersion during init, so it reads false before init runs or when the
     * build string does not match the pattern.
     */
    private boolean imageIsOld = false;

    /**
     * Binding callbacks for the factory service. A connection wraps the binder in a proxy and
     * stores it; a disconnection only logs and leaves the last proxy in remoteService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            GediBridge.logger.debug("[onServiceConnected]");
            if (binder != null) {
                GediBridge.logger.debug("[onServiceConnected] binder=", binder.toString());
                // A null binder leaves remoteService as it was, so updateClearPinWK keeps refusing
                // the fallback.
                GediBridge.this.remoteService = RemoteServiceStub.RemoteServiceProxy.asInterface(binder);
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            GediBridge.logger.debug("[onServiceDisconnected]");
        }
    };

    /**
     * Only stores the context; no helper exists until init runs, so any other call made first has
     * nothing to delegate to.
     */
    GediBridge(Context context) {
        this.context = context;
    }

    /**
     * Marks the image old when the build display string starts with one of the two prefixes in the
     * pattern, then an underscore and six digits lower than 180820. The six digits are compared as
     * strings, which gives numeric order because both sides have six characters: 180715 sorts
     * below 180820 and sets the flag, while 180820 and 190101 leave it false. A string that does
     * not match leaves the flag untouched.
     */
    private void checkImageVersion() {
        logger.info("[Kms] Image version=%s", Build.DISPLAY);
        Matcher matcher = Pattern.compile("^(WPOS-3_V1.01|WPOS-MINI_P0_V00.01)_(\\d{6}).*").matcher(Build.DISPLAY);
        if (matcher.matches()) {
            // Group 2 is the six-digit run right after the prefix's underscore; any trailing text
            // is absorbed by the final .* and ignored.
            if (matcher.group(2).compareTo("180820") < 0) {
                imageIsOld = true;
            }
        }
    }

    /**
     * Asks the package manager for an install key belonging to the calling package, through a
     * method looked up on its runtime class by reflection. Any failure, including the method being
     * absent, is printed and leaves the empty string as the result, which isFactoryMode then reads
     * as not factory.
     */
    private String getCallerInstallKey() {
        String installKey = "";
        try {
            PackageManager pm = this.context.getPackageManager();
            // Outside a binder transaction getCallingUid returns this process's own uid, so the
            // key belongs to the app itself.
            String callerPackage = pm.getNameForUid(Binder.getCallingUid());
            Method method = pm.getClass().getMethod("getInstallKey", String.class);
            installKey = (String) method.invoke(pm, callerPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installKey;
    }

    /**
     * Reads the card 2 type from the manager by reflection. A missing method or a failed call is
     * printed and yields 0, so the callers that restore this value afterwards write 0 back.
     */
    private int readCard2Type() {
        int retInt = 0;
        try {
            Method getCard2Type = this.wangPosClass.getMethod("getCard2Type");
            retInt = (int)getCard2Type.invoke(this.wangPosManager);
        } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            e.printStackTrace();
        }
        return retInt;
    }

    /**
     * Writes the card 2 type through the manager; reflection failures are printed and swallowed,
     * so callers cannot tell whether the write took effect.
     */
    private void writeCard2Type(int card2Type) {
        try {
            Method setCard2Type = this.wangPosClass.getMethod("setCard2Type", int.class);
            setCard2Type.invoke(this.wangPosManager, card2Type);
        } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces this app's package name and the paper-usage value from printPaper as a broadcast,
     * under the extra keys spelled exactly as shown.
     */
    private void sendPrintInfoBroadcast(int usePaper) {
        Intent intent = new Intent();
        intent.setAction("br.com.gertec.gedi.printinfo");
        intent.putExtra("PACKGENAME", context.getPackageName());
        intent.putExtra("USEPAPER", usePaper);
        // Also delivers the broadcast to receivers in packages that are in the stopped state,
        // which the system otherwise skips.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the bytes as a big-endian unsigned number: the first byte is most significant. Null or
     * empty input returns 0. For example, bytes 00 00 01 02 give (1 << 8) + 2 = 258.
     */
    private static int bytesToInt(byte[] bytes){
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        int result = 0;
        for(int i = 0; i < bytes.length ; i++){
            // Byte i is shifted left by the number of bytes after it times 8, so in a four-byte
            // array the bytes are shifted by 24, 16, 8 and 0.
            int p = (bytes.length - i -1) * 8;
            result += (bytes[i] & 0x000000FF) << p;
        }
        return result;
    }

    /**
     * The manager takes the flag as a string, "1" for enabled and "0" for disabled; reflection
     * failures propagate to the caller.
     */
    private void setRebootEnabled(boolean enabled) throws Exception {
        Method enableScheduledReboot = this.wangPosClass.getMethod("enableScheduledReboot", String.class);
        enableScheduledReboot.invoke(this.wangPosManager, (enabled ? "1" : "0"));
    }

    /**
     * Resolves the factory service action to exactly one component and binds it with auto-create;
     * the proxy arrives later through serviceConnection, not on return. Any failure while
     * resolving or binding is logged as a warning and not rethrown, so init carries on.
     */
    private void bindFactoryService() {
        try {
            Intent intent = new Intent();
            intent.setAction("br.com.gertec.service.FactoryService");
            Intent eintent = new Intent(getExplicitIntent(this.context, intent));
            // The returned flag only says whether the bind request was accepted; remoteService
            // stays null until onServiceConnected runs.
            boolean bound = this.context.bindService(eintent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            logger.debug("[bindService] flag={}", bound);
        } catch (Exception e) {
            logger.warn("[bindService] Error. ", e);
        }
    }

    /**
     * Turns an implicit service intent into an explicit one by resolving it through the package
     * manager. It succeeds only when exactly one service matches; zero or several matches log and
     * return null.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            logger.debug("[getExplicitIntent] Service not found");
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copying the implicit intent keeps its action and extras, so only the target component is
        // added.
        Intent explicitIntent = new Intent(implicitIntent);

        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Maps a key-store return code to the GEDI result: 0 becomes OK, 165 becomes KMS_INVALID_KEY
     * and every other value becomes KMS_ERROR.
     */
    private GEDI_e_Ret toGediRet(int ret) {
        switch (ret) {
            case 0: return GEDI_e_Ret.OK;
            case 165: return GEDI_e_Ret.KMS_INVALID_KEY;
            default: return GEDI_e_Ret.KMS_ERROR;
        }
    }

    /**
     * Must run once before the other methods. Order matters: the helpers and manager come first,
     * the factory service binding is tried next, and the image check runs last, so isImageOld
     * reflects this device only after init returns.
     */
    void init() {
        this.cryptoModule = new GediPinPad(this.context);
        this.keyModule = new KeyJarClient(this.context);
        this.cardModule = new BankCardReader(this.context);
        this.printerModule = new PrinterClient(this.context);
        try {
            // If this lookup fails, wangPosClass or wangPosManager stays null and every later
            // reflective call fails when it is made, not here.
            this.wangPosClass = Class.forName("android.os.WangPosManager");
            this.wangPosManager = this.wangPosClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The four modules were just assigned, so this loop does not wait. The manager is not
        // waited for: if the reflective lookup or instantiation above failed, it stays null.
        while (!(this.cryptoModule != null && this.keyModule != null && this.cardModule != null &&
                this.printerModule != null)) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The factory service is only bound when PPComp is on the classpath
        try {
            // Used only as a presence test for the class; ClassNotFoundException is swallowed, and
            // binding is then skipped.
            Class.forName("br.com.gertec.ppcomp.PPComp");
            bindFactoryService();
        } catch (ClassNotFoundException e) {}

        try {
            // The caller's install key is written to the log here; a failure in it or in the image
            // check is printed and does not stop init.
            logger.error("Sign Level {}", getCallerInstallKey());
            checkImageVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until init has run checkImageVersion.
     */
    boolean isImageOld() {
        return imageIsOld;
    }

    /**
     * True when the caller's install key contains FACTORY in any letter case, for example a key of
     * "xFactory1"; an empty key from a failed lookup gives false.
     */
    boolean isFactoryMode() {
        String key = getCallerInstallKey();
        return key.toUpperCase().contains("FACTORY");
    }

    /**
     * Delegates directly to the PIN pad and returns its device code unchanged; a RemoteException
     * from it reaches the caller.
     */
    synchronized int processCryptoBlock(byte[] data) throws RemoteException {
        return this.cryptoModule.generatePinData(data);
    }

    /**
     * Reflection and call failures are printed and swallowed, so the caller gets no sign that the
     * setting did not change; setNetworkTimeEnabled behaves the same way.
     */
    synchronized void setAutoTimeZone(boolean enable) throws RemoteException {
        try {
            Method method = this.wangPosClass.getMethod("autoTimeZoneEnable", boolean.class);
            method.invoke(this.wangPosManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void setNetworkTimeEnabled(boolean enable) throws RemoteException {
        try {
            Method method = this.wangPosClass.getMethod("networkProvidedTimeEnable", boolean.class);
            method.invoke(this.wangPosManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the time settings, this and the other reflective getters and setters let
     * NoSuchMethodException, IllegalAccessException and InvocationTargetException reach the
     * caller.
     */
    synchronized String getCustomerSN() throws Exception {
        Method method = this.wangPosClass.getMethod("getCustomerSN");
        return (String)method.invoke(this.wangPosManager);
    }

    synchronized String getDevicesVersion() throws Exception {
        return this.cryptoModule.getDevicesVersion();
    }

    synchronized String getSecureInfo() throws Exception {
        return this.cryptoModule.getSecureInfo();
    }

    /**
     * The caller supplies the output buffer and a one-element length array, which the PIN pad
     * fills; the int is the device status code.
     */
    synchronized int readTamperStatus(byte[] status, int[] statusLen) throws RemoteException {
        return this.cryptoModule.readTamperStatus(status, statusLen);
    }

    synchronized int readVersion(byte[] version, int[] versionLen) throws RemoteException {
        return this.cryptoModule.readVersion(version, versionLen);
    }

    synchronized int beep() throws RemoteException {
        return this.cryptoModule.beep();
    }

    synchronized int beep(int period, int reserved, int freq) throws RemoteException {
        return this.cryptoModule.beep(period, reserved, freq);
    }

    synchronized int setLeds(int blue, int orange, int green, int red, int state) throws RemoteException {
        return this.cryptoModule.setLeds(blue, orange, green, red, state);
    }

    /**
     * Every argument, including the callback, is forwarded unchanged to the PIN pad, and the
     * caller gets the PIN pad's status code back.
     */
    synchronized int doPinEntry(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) throws RemoteException {
        return this.cryptoModule.doPinEntry(timeout, keyName, mode, minLen, maxLen, format, pinData, panLen, pan, cb);
    }

    synchronized void setCustomerSN(String sn) throws Exception {
        Method method = this.wangPosClass.getMethod("setCustomerSN", String.class);
        method.invoke(this.wangPosManager, sn);
    }

    /**
     * Logs the mode parameters and the buffer lengths, never the buffer contents, then runs the
     * operation. Results land in dataout and dataOutlen, and any nonzero device code is logged and
     * replaced by GediException 12200, so the original code reaches only the log.
     */
    synchronized void dataEnDecryptEx(int algorithmFlag, int operationmode, String pkgname, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] datain, int pddmode, byte[] dataout, int[] dataOutlen) throws RemoteException, GediException {
        logger.debug("[dataEnDecryptEx] algorithmFlag: {}", algorithmFlag);
        logger.debug("[dataEnDecryptEx] operationmode: {}", operationmode);
        logger.debug("[dataEnDecryptEx] pkgname: {}", pkgname);
        logger.debug("[dataEnDecryptEx] encryptmode: {}", encryptmode);
        logger.debug("[dataEnDecryptEx] vectorlen: {}", vectorlen);
        logger.debug("[dataEnDecryptEx] vectordata length: {}", (vectordata == null ? 0 : vectordata.length));
        logger.debug("[dataEnDecryptEx] datalen: {}", datalen);
        logger.debug("[dataEnDecryptEx] pddmode: {}", pddmode);
        logger.debug("[dataEnDecryptEx] datain length: {}", (datain == null ? 0 : datain.length));
        int ret = this.cryptoModule.dataEnDecryptEx(algorithmFlag, operationmode, pkgname, encryptmode, vectorlen, vectordata, datalen, datain, pddmode, dataout, dataOutlen);
        if (ret != 0) {
            logger.error("[dataEnDecryptEx] ret: {}", ret);
            throw new GediException(12200);
        }
    }


    /**
     * This method takes no lock, so it can run while another synchronized call on this instance is
     * in progress; the buttons and activity are handed to the PIN pad unchanged.
     */
    int buildPinBlockWithRetry(byte[] backdata, Button b0, Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, Button b7, Button b8, Button b9, Button bClear, Button bCancel, Button bBackspace, Activity activity) {
        return this.cryptoModule.buildPinBlockWithRetry(backdata, b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, bClear, bCancel, bBackspace, activity);
    }

    synchronized int generateRandomNum(int num, byte[] buf) throws RemoteException {
        return this.cryptoModule.generateRandomNum(num, buf);
    }

    /**
     * Same contract as dataEnDecryptEx without the parameter logging: the output goes to dataout,
     * and a nonzero code becomes GediException 12200 after being logged.
     */
    synchronized void dataEnDecryptForIpek(int algorithmFlag, int operationmode, String packageName, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] datain, int pddmode, byte[] dataout, int[] dataOutlen) throws RemoteException, GediException {
        int ret = this.cryptoModule.dataEnDecryptForIpek(algorithmFlag, operationmode, packageName, encryptmode, vectorlen, vectordata, datalen, datain, pddmode, dataout, dataOutlen);
        if (ret != 0) {
            logger.error("[dataEnDecryptForIPEK] ret: {}", ret);
            throw new GediException(12200);
        }
    }

    synchronized int doPinEntryWithCallback(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) throws RemoteException {
        return this.cryptoModule.doPinEntryWithCallback(timeout, keyName, mode, minLen, maxLen, format, pinData, panLen, pan, cb);
    }

    /**
     * When the reader's connection is dead or the reader is null, a new reader is built before the
     * same exception is rethrown. The current call still fails, and the next call uses the new
     * reader.
     */
    synchronized int getCardStatus() throws RemoteException {
        try {
            return this.cardModule.getReaderStatus();
        } catch (DeadObjectException|NullPointerException e) {
            this.cardModule = new BankCardReader(this.context);
            throw e;
        }
    }

    /**
     * Returns the reader's code unchanged. Card 2 is overridden only on the two models in the
     * check and only when flags has the single value tested here; other models and other flags
     * skip both reflective calls.
     */
    synchronized int transceiveRaw(byte slot, int flags, int timeout, byte[] recv, int[] recvLen, String tag) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        // On GPOS700 MINI/X the card 2 type is set to 1 for this command and restored afterwards
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && flags == 16640) {
            // The current value is read first so that it can be written back after the command; if
            // the read fails it returns 0, and 0 is what gets restored.
            card2Type = readCard2Type();
            writeCard2Type(1);
        }
        int ret = this.cardModule.transceiveRaw(slot, flags, timeout, recv, recvLen, tag);
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && flags == 16640) {
            writeCard2Type(card2Type);
        }
        return ret;
    }

    /**
     * Prefers the flagged transceive, which takes the wait in milliseconds; if it throws anything,
     * the raw transceive is tried with the wait in whole seconds.
     */
    synchronized int readCard(byte slot, int flags, int timeoutMs, byte[] recv, int[] recvLen, String tag) throws RemoteException {
        int result;
        try {
            result = this.cardModule.transceiveFlagged(slot, flags, timeoutMs, recv, recvLen, tag);
        } catch (Exception e) {
            // Fallback takes the wait time divided by 1000, rounded up
            result = this.cardModule.transceiveRaw(slot, flags, (timeoutMs + 999) / 1000, recv, recvLen, tag);
        }
        // For example, 2500 ms becomes 3 in the fallback, 1000 becomes 1 and 0 stays 0; if the
        // fallback also throws, that exception reaches the caller.
        return result;
    }

    /**
     * Follows the same save, override and restore around the card 2 type as transceiveRaw, but
     * here the trigger is the slot number having the one value tested, on the same two models.
     */
    synchronized int sendApdu(int StartSlotNo, byte[] usr_send, int SendStrLen, byte[] usr_recv, int[] recvLen) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && StartSlotNo == 37120) {
            card2Type = readCard2Type();
            writeCard2Type(1);
        }
        int ret = this.cardModule.sendApdu(StartSlotNo, usr_send, SendStrLen, usr_recv, recvLen);
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && StartSlotNo == 37120) {
            writeCard2Type(card2Type);
        }
        return ret;
    }

    synchronized int getCardSerial(byte[] serial, int[] serialLen) throws RemoteException {
        return this.cardModule.getCardSerial(serial, serialLen);
    }

    /**
     * Same card 2 override as sendApdu, triggered here when the reader address equals the one
     * value tested; open and close are both covered because openClose is not checked.
     */
    synchronized int openCloseCardReader(int address, int openClose) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && address == 65) {
            card2Type = readCard2Type();
            writeCard2Type(1);
        }
        int ret = this.cardModule.openCloseReader(address, openClose);
        if ((model.equals("GPOS700 MINI") || model.equals("GPOS700X")) && address == 65) {
            writeCard2Type(card2Type);
        }
        return ret;
    }

    /**
     * Recovers like getCardStatus: the reader is rebuilt on a dead connection or null reader, and
     * the exception is still rethrown to this caller.
     */
    synchronized int transceiveCommand(int slotNo, int reader, int timeout, byte[] buf, int[] len, String tag) throws RemoteException {
        try {
            return this.cardModule.transceiveCommand(slotNo, reader, timeout, buf, len, tag);
        } catch (DeadObjectException|NullPointerException e) {
            this.cardModule = new BankCardReader(this.context);
            throw e;
        }
    }

    /**
     * The MIFARE-style block calls below pass their buffers and lengths straight through, and each
     * returns the reader's own status code.
     */
    synchronized int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
        return this.cardModule.m1CardKeyAuth(keyType, block, keyLen, key, uidLen, uid);
    }

    synchronized int readContactlessInfo(byte[] type, int[] len) throws RemoteException {
        return this.cardModule.readContactlessInfo(type, len);
    }

    synchronized int m1CardWriteBlock(int block, int dataLen, byte[] data) throws RemoteException {
        return this.cardModule.m1CardWriteBlock(block, dataLen, data);
    }

    synchronized int m0CardKeyAuth(byte[] password, int passwordLen, byte[] out, int[] outLen) throws RemoteException {
        return this.cardModule.m0CardKeyAuth(password, passwordLen, out, outLen);
    }

    synchronized int getSignature(int mode, byte[] signature, int[] signatureLen) throws RemoteException {
        return this.cardModule.getSignature(mode, signature, signatureLen);
    }

    synchronized int m1CardReadBlock(int block, byte[] out, int[] outLen) throws RemoteException {
        return this.cardModule.m1CardReadBlock(block, out, outLen);
    }

    synchronized int m1CardValueOperation(int operation, int block, int value, int destBlock) throws RemoteException {
        return this.cardModule.m1CardValueOperation(operation, block, value, destBlock);
    }

    synchronized int nfcTagReadBlock(int block, byte[] out, int[] outLen) throws RemoteException {
        return this.cardModule.nfcTagReadBlock(block, out, outLen);
    }

    synchronized int nfcTagWriteBlock(int block, byte[] data) throws RemoteException {
        return this.cardModule.nfcTagWriteBlock(block, data);
    }

    /**
     * A nonzero key-store code becomes a GediException whose result comes from toGediRet and whose
     * message carries the package and the raw code; zero returns normally.
     */
    synchronized void updateKeyWithAlgorithm(int pinType, int algorithm, int keyencryptionalgorithm, byte[] encryptionkey, byte[] masterKey, boolean checkval_flag, int checkvallen, byte[] checkval, String packagename, int mackeyindex) throws RemoteException, GediException {
        int ret = this.keyModule.updateKeyWithAlgorithm(pinType, algorithm, keyencryptionalgorithm, encryptionkey, masterKey, checkval_flag, checkvallen, checkval, packagename, mackeyindex);
        if (ret != 0) {
            throw new GediException(toGediRet(ret),
                    String.format("[updateKeyWithAlgorithm] Error. Package:%s; Ret:%d", packagename, ret));
        }
    }

    /**
     * Logs the key types, algorithm, check flag and the lengths of the key buffers, not their
     * bytes. Any nonzero code, whatever its value, becomes GediException 12200 carrying the raw
     * code in its message.
     */
    synchronized void updateKeyWithAlgorithmBr(int pinType, int algorithm, int keyencryptionalgorithm, byte[] encryptionkey, byte[] masterKey, boolean checkval_flag, int checkvallen, byte[] checkval, String packagename, int mackeyindex) throws RemoteException, GediException {
        logger.debug("[updateKeyWithAlgorithm_br] KeyType: " + pinType);
        logger.debug("[updateKeyWithAlgorithm_br] Algorithm: " + algorithm);
        logger.debug("[updateKeyWithAlgorithm_br] EncryptKeyType: " + keyencryptionalgorithm);
        logger.debug("[updateKeyWithAlgorithm_br] CertData length: " + (encryptionkey == null ? 0 : encryptionkey.length));
        logger.debug("[updateKeyWithAlgorithm_br] key length: " + (masterKey == null ? 0 : masterKey.length));
        logger.debug("[updateKeyWithAlgorithm_br] isCheck: " + checkval_flag);
        logger.debug("[updateKeyWithAlgorithm_br] checkvallen: " + checkvallen);
        int ret = this.keyModule.updateKeyWithAlgorithmBr(pinType, algorithm, keyencryptionalgorithm, encryptionkey, masterKey, checkval_flag, checkvallen, checkval, packagename, mackeyindex);
        if (ret != 0) {
            throw new GediException(12200, "[updateKeyWithAlgorithm_br] ret: " + ret);
        }
    }

    /**
     * Tries the first key-store path, then falls back to the factory service. It fails with 12202
     * only when both return nonzero, or the first does and the factory service is not connected.
     */
    synchronized void updateClearPinWK(int pinType, int algorithm, int keyencryptionalgorithm, byte[] encryptionkey, byte[] masterKey, boolean checkval_flag, int checkvallen, byte[] checkval, String packagename, int mackeyindex) throws RemoteException, GediException {
        int ret = this.keyModule.updateKeyWithAlgorithmBr(pinType, algorithm, keyencryptionalgorithm, encryptionkey, masterKey, checkval_flag, checkvallen, checkval, packagename, mackeyindex);
        if (ret != 0) {
            logger.error("[updateClearPinWK] updateKeyWithAlgorithm_br ret: {}", ret);
            // remoteService is set only once the factory service connects, and binding happens
            // only when PPComp is on the classpath. Without it, there is no fallback.
            if (this.remoteService == null) {
                throw new GediException(12202, "[updateClearPinWK] No factory service");
            }
            // The fallback receives the same ten arguments unchanged; if it returns zero, the
            // method ends normally although the first path failed.
            ret = this.remoteService.updateKeyWithAlgorithm(pinType, algorithm, keyencryptionalgorithm, encryptionkey, masterKey, checkval_flag, checkvallen, checkval, packagename, mackeyindex);
            if (ret != 0) {
                throw new GediException(12202, "[updateClearPinWK] updateKeyWithAlgorithm ret: " + ret);
            }
        }
    }

    synchronized int erasePED() throws RemoteException {
        return this.keyModule.erasePED();
    }

    /**
     * Only a dead connection triggers recovery: the key client is rebuilt and the exception
     * rethrown, so the caller still sees this failure and the next call uses the new client.
     */
    synchronized int checkKeyExist(String packageName, int keyType) throws RemoteException {
        try {
            return this.keyModule.checkKeyExist(packageName, keyType);
        } catch (DeadObjectException e) {
            this.keyModule = new KeyJarClient(this.context);
            throw e;
        }
    }

    /**
     * A nonzero code is logged with the package name and then surfaces as GediException 12200.
     */
    synchronized void injectIksn(String packageName, int index, byte[] iksn) throws RemoteException, GediException {
        int ret = this.keyModule.injectIksn(packageName, index, iksn);
        if (ret != 0) {
            logger.error("[InjectIKSN] Error. Index:{}; Error:{}", packageName, ret);
            throw new GediException(12200);
        }
    }

    synchronized int increaseKsn(String packageName) throws RemoteException {
        return this.keyModule.increaseKsn(packageName);
    }

    /**
     * Fetches the KSN into a 16-byte scratch buffer and copies 10 bytes of it into data. A nonzero
     * key-store code returns unchanged and leaves data untouched.
     */
    synchronized int getKsn(String packageName, byte[] data) throws RemoteException {
        // Because the scratch buffer is always 16 bytes, the copy of offsets 2 to 11 stays in
        // bounds whatever length the key store reports; data must hold at least 10 bytes, or the
        // copy throws.
        byte[] result = new byte[16];
        int[] len = new int[1];
        int ret = this.keyModule.getKsn(packageName, result, len);
        if (ret != 0) {
            logger.debug("[GetKSN] GetKSN error. Index:{}; Error:{}", packageName, ret);
            return ret;
        }
        logger.debug("[GetKSN] ksnlen={}; ksn={}", len[0], HexUtils2.bytesToHexLimited(result, len[0]));
        // Copies 10 bytes starting at offset 2 of the returned buffer
        System.arraycopy(result, 2, data, 0, 10);
        // Success returns 0, not the reported KSN length.
        return 0;
    }

    synchronized int getKeyKcv(String packageName, int keyType, int keyIndex, byte[] kcv, int[] size) throws RemoteException {
        return this.keyModule.getKeyKcv(packageName, keyType, keyIndex, kcv, size);
    }

    /**
     * Forwards to the key store's query; the caller's name array is filled by that call, and the
     * count or status it returns comes back unchanged.
     */
    synchronized int getKeyNames(int keyType, String[] namelist) throws RemoteException {
        return this.keyModule.queryKeys(keyType, namelist);
    }

    synchronized int getPrinterStatus() throws RemoteException {
        return this.printerModule.getStatus();
    }

    synchronized int getPrinterPaperStatus() throws RemoteException {
        return this.printerModule.getPaperStatus();
    }

    synchronized int printFinish() throws RemoteException {
        return this.printerModule.printFinish();
    }

    synchronized int setGrayLevel(int level) throws RemoteException {
        return this.printerModule.setGrayLevel(level);
    }

    /**
     * Sends print command 5 with the given type and then reads the 4-byte paper-usage counter.
     * Only when that read returns 0 is the counter converted with bytesToInt and broadcast. The
     * print result is returned whether or not the read or broadcast happened.
     */
    synchronized int printPaper(int printType) throws RemoteException {
        int result = this.printerModule.printCommand(5, printType);
        byte usePaper[] = new byte[4];
        if (readPaperUsage(usePaper) == 0) {
            sendPrintInfoBroadcast(bytesToInt(usePaper));
        }
        // A failed usage read only suppresses the broadcast; it never changes the value returned.
        return result;
    }

    synchronized int printBarcode(String barcodedata, BarcodeType type, ZoomLevel size, int align, int height) throws RemoteException {
        return this.printerModule.printBarcode(barcodedata, type, size, align, height);
    }

    synchronized int printImage(Bitmap bitmap, int width, int height, Alignment align, int offset) throws RemoteException {
        return this.printerModule.printBitmap(bitmap, width, height, align, offset);
    }

    synchronized int printPdf417(String data, int width, int height, int whiteSpace) throws RemoteException {
        return this.printerModule.printPdf417(data, width, height, whiteSpace);
    }

    synchronized int readPrinterStatus(int[] status) throws RemoteException {
        return this.printerModule.readPrinterStatus(status);
    }

    /**
     * Selector 1 of readInfo fills the caller's buffer; printPaper passes 4 bytes and reads them
     * big-endian.
     */
    synchronized int readPaperUsage(byte[] data) throws RemoteException {
        return this.printerModule.readInfo(1, data);
    }

    /**
     * Calls readInfo with selector 0 and a throwaway 4-byte buffer; whatever it writes is
     * discarded, and only the status code is returned.
     */
    synchronized int resetPaperUsage() throws RemoteException {
        byte tempdata[] = new byte[4];
        return this.printerModule.readInfo(0, tempdata);
    }

    /**
     * Passes the certificate serial to the manager and unboxes its result as an int; this and the
     * other two key setters differ only in the method name they look up.
     */
    synchronized int setFactoryKey(String certSN) throws Exception {
        Method method = this.wangPosClass.getMethod("setFactoryKey", String.class);
        return (int)method.invoke(this.wangPosManager, certSN);
    }

    synchronized int setEnhancedKey(String certSN) throws Exception {
        Method method = this.wangPosClass.getMethod("setEnhancedKey", String.class);
        return (int)method.invoke(this.wangPosManager, certSN);
    }

    synchronized int setCustomerKey(String certSN) throws Exception {
        Method method = this.wangPosClass.getMethod("setCustomerKey", String.class);
        return (int)method.invoke(this.wangPosManager, certSN);
    }

    synchronized void setDefaultLauncher(String packageName, String className) throws Exception {
        Method method = this.wangPosClass.getMethod("setDefaultLauncher", String.class,String.class);
        method.invoke(this.wangPosManager, packageName, className);
    }

    /**
     * The boolean and Ex variants call different manager methods; the Ex form returns an int code
     * where this one returns a boolean.
     */
    synchronized boolean silentInstallKeepUserdata(String packageName) throws Exception {
        Method method = this.wangPosClass.getMethod("silentInstallKeepUserdata", String.class);
        return (boolean)method.invoke(this.wangPosManager, packageName);
    }

    synchronized int silentInstallKeepUserdataEx(String packageName) throws Exception {
        Method method = this.wangPosClass.getMethod("silentInstallKeepUserdataEx", String.class);
        return (int)method.invoke(this.wangPosManager, packageName);
    }

    synchronized void systemUpdate(String packageName) throws Exception {
        Method method = this.wangPosClass.getMethod("systemUpdate", String.class);
        method.invoke(this.wangPosManager, packageName);
    }

    synchronized void setPrivateAdbKey(String data) throws Exception {
        Method method = this.wangPosClass.getMethod("setPrivateAdbKey", String.class);
        method.invoke(this.wangPosManager, data);
    }

    synchronized boolean silentUninstall(String packageName) throws Exception {
        Method method = this.wangPosClass.getMethod("silentUninstall", String.class);
        return (boolean) method.invoke(this.wangPosManager, packageName);
    }

    synchronized int silentUninstallEx(String packageName) throws Exception {
        Method method = this.wangPosClass.getMethod("silentUninstallEx", String.class);
        return (int) method.invoke(this.wangPosManager, packageName);
    }

    /**
     * Returns the manager's stored schedule string as it is; setScheduledReboot is the matching
     * setter.
     */
    synchronized String getScheduledReboot() throws Exception {
        Method method = this.wangPosClass.getMethod("getScheduledReboot");
        return (String) method.invoke(this.wangPosManager);
    }

    /**
     * Stores the schedule expression and then turns scheduled reboot on. If storing throws, the
     * enable step is skipped and the exception reaches the caller.
     */
    synchronized void setScheduledReboot(String cronExpression) throws Exception {
        Method method = this.wangPosClass.getMethod("setScheduledReboot", String.class);
        method.invoke(this.wangPosManager, cronExpression);
        setRebootEnabled(true);
    }

    /**
     * Forwards one chunk of an update to the PIN pad; total, offset and size describe the chunk,
     * and the reply fills out and outLen.
     */
    synchronized int sendUpdateBlock(int cmd, int total, int offset, int size, byte[] data, byte[] out, int[] outLen) throws RemoteException {
        return this.cryptoModule.sendUpdateBlock(cmd, total, offset, size, data, out, outLen);
    }

    synchronized X509Certificate getFactoryKey() throws Exception {
        Method method = this.wangPosClass.getMethod("getFactoryKey");
        return (X509Certificate) method.invoke(this.wangPosManager);
    }

    synchronized X509Certificate getEnhancedKey() throws Exception {
        Method method = this.wangPosClass.getMethod("getEnhancedKey");
        return (X509Certificate) method.invoke(this.wangPosManager);
    }

    synchronized X509Certificate getCustomerKey() throws Exception {
        Method method = this.wangPosClass.getMethod("getCustomerKey");
        return (X509Certificate) method.invoke(this.wangPosManager);
    }

    /**
     * Unlike the startup image check, this asks the manager for its numeric image version on each
     * call and lets reflection failures reach the caller.
     */
    synchronized int getImageVersionNumber() throws Exception {
        Method method = this.wangPosClass.getMethod("imgVersionNumberGet");
        return (int) method.invoke(this.wangPosManager);
    }
}

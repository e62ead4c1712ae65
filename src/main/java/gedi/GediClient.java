/*
 * Wraps the device's hardware and system services behind one object: the constructor gets a
 * ServiceLocator for the Context, initServices copies each service into a field, and every other
 * method forwards to one of those fields. Nearly all wrappers are synchronized on the client
 * instance, so calls from different threads run one at a time; showKeypad and getAccessLevel are
 * the exceptions. Most return the service's int status untouched, while the key update and
 * encryption calls turn a nonzero status into a GediException. A few add their own logic: KSN
 * copying, paper usage reporting after printing, serial number validation and certificate name
 * extraction.
 */
package gedi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.security.cert.X509Certificate;
import java.util.TimeZone;

/**
 * Package-private, so only code in the gedi package can construct or call it; besides the service
 * references it keeps only the Context and logging names.
 */
class GediClient {

    private static final Logger LOGGER = Logger.getLogger(GediClient.class.getName());

    /**
     * Each service field is assigned once in initServices and read by the wrappers below without
     * null checks. Go by the declared type rather than the field name: ledService, for example,
     * holds a SecurityVerifier and is used only by setLedStatus.
     */
    private SecurityVerifier ledService;
    private ServiceLocator sdkFactory;
    private PinService smartCardService;
    private SecurityService keyService;
    private DataTransmitter randomService;
    private RfCardInterface mifareService;
    private ClockApi clock;
    private Exchanger buzzer;
    private PrinterService printerService;
    private CertificateManager packageManager;
    private DataProcessor infoService;
    private SystemManagerApi systemManager;

    /**
     * Used only to read this app's package name and to send the print info broadcast.
     */
    private Context context;

    private String className = GediClient.class.getName();

    /**
     * If the sleep is interrupted, the exception is printed and initServices is skipped, which
     * leaves every service field null.
     */
    GediClient(Context context) {

        this.context = context;

        try {
            sdkFactory = ServiceLocator.getInstance(context);

            // Wait until the service locator is available
            while (true) {
                Thread.sleep(5);
                if (!(sdkFactory == null)) {
                    break;
                }
            }

            initServices();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keep the order as written: ledService is fetched before sdkFactory.start(), and the other
     * ten services are fetched after it.
     */
    private void initServices() {
        ledService = sdkFactory.getSecurityVerifier();
        sdkFactory.start();
        smartCardService = sdkFactory.getPinService();
        keyService = sdkFactory.getSecurityService();
        randomService = sdkFactory.getDataTransmitter();
        mifareService = sdkFactory.getRfCardInterface();
        clock = sdkFactory.getClockApi();
        buzzer = sdkFactory.getExchanger();
        printerService = sdkFactory.getPrinterService();
        packageManager = sdkFactory.getCertificateManager();
        infoService = sdkFactory.getDataProcessor();
        systemManager = sdkFactory.getSystemManager();

        Log.d(className,"onCreate: initTopwisePosSysSdk");
    }

    /**
     * Translates a raw service status for GediException: 0 becomes OK, 165 becomes
     * KMS_INVALID_KEY, and anything else, negatives included, becomes KMS_ERROR. Only
     * updateKeyWithAlgorithm uses it, and only for nonzero values.
     */
    private GEDI_e_Ret mapReturnCode(int ret) {
        if (ret == 0) {
            return GEDI_e_Ret.OK;
        } else if (ret == 165) {
            return GEDI_e_Ret.KMS_INVALID_KEY;
        } else {
            return GEDI_e_Ret.KMS_ERROR;
        }
    }

    /**
     * Reads the bytes as an unsigned big-endian number; null or empty input gives 0. Example:
     * {0x00, 0x00, 0x01, 0x2C} gives (1 << 8) + 0x2C, which is 300.
     */
    private static int bytesToInt(byte[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF stops a byte such as 0x80 from sign-extending to a negative int
            // before the shift; the first byte gets the largest shift, (length - 1) * 8.
            result += (data[i] & 0xFF) << (data.length - i - 1) * 8;
        }
        return result;
    }

    /**
     * Announces paper usage to other apps. The broadcast carries this app's package name under
     * PACKGENAME and the decoded usage value under USEPAPER.
     */
    private void sendPrintInfo(int i) {
        Intent intent = new Intent();
        intent.setAction("br.com.gertec.gedi.printinfo");
        intent.putExtra("PACKGENAME", context.getPackageName());
        intent.putExtra("USEPAPER", i);
        // Without this flag, receivers in apps that are in the stopped state would not get the
        // broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the value of the first comma-separated component of the subject name with its last
     * three characters cut off. It returns an empty string when the certificate is null or any
     * step finds nothing. Example: subject CN=TERMINAL001,O=X gives TERMINAL. A value of exactly
     * three characters yields an empty string.
     */
    private String extractCertName(X509Certificate cert) {
        String certName = "";
        if (cert != null) {
            String name = cert.getSubjectX500Principal().getName();
            if (!TextUtils.isEmpty(name)) {
                // The split is on plain commas, so an escaped comma inside the first value also
                // cuts that value short.
                String[] names = name.split("\\,");
                if (names != null && names.length > 0 && !TextUtils.isEmpty(names[0])) {
                    // Only the text between the first and second equals signs is kept, if the
                    // value itself contains one.
                    String[] cns = names[0].split("=");
                    if (cns != null && cns.length > 1 && !TextUtils.isEmpty(cns[1]) && cns[1].length() >= 3) {
                        certName = cns[1].substring(0, cns[1].length() - 3);
                    }
                }
            }
        }

        return certName;
    }

    /**
     * Any nonzero argument switches that LED on; the service receives only the four colour flags.
     */
    synchronized int setLedStatus(int blue, int green, int orange, int red, int enable) throws RemoteException {
        return ledService.setLedStatus(blue == 0 ? false : true, green == 0 ? false : true,orange == 0 ? false : true, red == 0 ? false : true);
    }

    /**
     * Like most wrappers below, this forwards its arguments unchanged and returns the service's
     * status code as is; being synchronized, it waits for any other call on this client to finish.
     */
    synchronized int resetCard(int cardMode, byte[] atr, int[] atrLength) throws RemoteException {
        return smartCardService.resetCard(cardMode, atr, atrLength);
    }

    synchronized int openCloseCardReader(int cardMode, int operation) throws RemoteException {
        return smartCardService.openCloseCardReader(cardMode, operation);
    }

    synchronized int sendApdu(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException {
        return smartCardService.sendApdu(cardMode, apdu, apduLength, response, responseLength);
    }

    synchronized int detectCard() throws RemoteException {
        return smartCardService.detectCard();
    }

    synchronized int generateRandom(int length, byte[] data) throws RemoteException {
        return randomService.generateRandom(length, data);
    }

    synchronized int erasePed() throws RemoteException {
        return keyService.erasePed();
    }

    /**
     * A nonzero result is turned into a GediException. The exception carries the mapped code, the
     * key name and the raw result.
     */
    synchronized void updateKeyWithAlgorithm(int keyType, int algorithm, int protection, byte[] varData, byte[] key, boolean check, int sn, byte[] snData, String keyName, int keyLen, int ksnLength, byte[] ksn)
            throws RemoteException, GediException {
        int ret = keyService.updateKeyWithAlgorithm(keyType, algorithm, protection, varData, key, check,  sn, snData, keyName, keyLen, ksnLength, ksn);

        if (ret != 0) {
            throw new GediException(mapReturnCode(ret), String.format("[updateKeyWithAlgorithm] Error. Package:%s; Ret:%d", new Object[]{keyName, ret}));
        }

    }

    synchronized int increaseKsn(String keyName) throws RemoteException {
        return keyService.increaseKsn(keyName);
    }

    synchronized int checkKeyExists(String keyName, int keyType) throws RemoteException {
        return keyService.checkKeyExists(keyName, keyType);
    }

    /**
     * Reads the KSN into a private 16-byte buffer and logs the length the service reports. On
     * success it copies exactly the first 10 bytes into ksnbytes, whatever that length is. On a
     * nonzero status ksnbytes is left untouched and the status is returned.
     */
    synchronized int getKsn(String index, byte[] ksnbytes) throws RemoteException {
        byte[] ksn = new byte[16];
        int[] ksnlen = new int[1];
        int ret = keyService.getKsn(index, ksn, ksnlen);
        if (ret != 0) {
            GediClient.LOGGER.debug("[GetKSN] GetKSN error. Index:{}; Error:{}", new Object[]{index, ret});
            return ret;
        }
        GediClient.LOGGER.debug("[GetKSN] ksnlen={}; ksn={}", new Object[]{ksnlen[0], HexUtils2.bytesToHexLimited(ksn, ksnlen[0])});

        // ksnbytes must hold at least 10 bytes or arraycopy throws IndexOutOfBoundsException; a
        // null ksnbytes throws NullPointerException.
        System.arraycopy(ksn, 0, ksnbytes, 0, 10);
        return 0;
    }

    synchronized int getKeyKcv(String keyName, int keyType, int algorithm, byte[] kcv, int[] kcvLength) throws RemoteException {
        return keyService.getKeyKcv(keyName, keyType, algorithm, kcv, kcvLength);
    }

    synchronized int listKeys(int keyType, String[] names) throws RemoteException {
        return keyService.listKeys(keyType, names);
    }

    synchronized int startPinInput(int timeout, String keyName, int mode, int minLength, int maxLength, int blockFormat, byte[] pinData, int panLength, byte[] pan, ICallbackListener2 callback) throws RemoteException {
        return keyService.startPinInput(timeout, keyName, mode, minLength, maxLength, blockFormat, pinData, panLength, pan, callback);
    }

    synchronized int startPinInputForIpek(int timeout, String keyName, int mode, int minLength, int maxLength, int blockFormat, byte[] pinData, int panLength, byte[] pan, ICallbackListener2 callback) throws RemoteException {
        return keyService.startPinInputForIpek(timeout, keyName, mode, minLength, maxLength, blockFormat, pinData, panLength, pan, callback);
    }

    synchronized void dataEnDecryptForIpek(int dataType, int mode, String keyName, int blockMode, int ivLength, byte[] iv, int dataLength, byte[] data, int padMode, byte[] out, int[] outLength)
            throws RemoteException, GediException {
        // Unlike updateKeyWithAlgorithm, the raw status goes only to the error log; the exception
        // always carries KMS_ERROR.
        int ret = keyService.dataEnDecryptForIpek(dataType, mode, keyName, blockMode, ivLength, iv, dataLength, data, padMode, out, outLength);
        if (ret != 0) {
            GediClient.LOGGER.error("[dataEnDecryptForIPEK] ret: {}", new Object[]{ret});
            throw new GediException(GEDI_e_Ret.KMS_ERROR);
        }
    }

    synchronized void dataEnDecryptEx(int algorithmFlag, int mode, String keyName, int blockMode, int ivLength, byte[] iv, int dataLength, byte[] data, int padMode, byte[] sessionKey, byte[] out, int[] outLength)
            throws RemoteException, GediException {
        // Logs each argument at debug level before the call, under labels that differ from the
        // parameter names: pkgname shows keyName, and vectordata shows the IV in hex.
        LOGGER.debug("[dataEnDecryptEx] algorithmFlag: {}", new Object[]{algorithmFlag});
        LOGGER.debug("[dataEnDecryptEx] operationmode: {}", new Object[]{mode});
        LOGGER.debug("[dataEnDecryptEx] pkgname: {}", new Object[]{keyName});
        LOGGER.debug("[dataEnDecryptEx] encryptmode: {}", new Object[]{blockMode});
        LOGGER.debug("[dataEnDecryptEx] vectorlen: {}", new Object[]{Integer.valueOf(ivLength)});
        LOGGER.debug("[dataEnDecryptEx] vectordata: {}", new Object[]{HexUtils2.bytesToHex(iv)});
        LOGGER.debug("[dataEnDecryptEx] datalen: {}", new Object[]{Integer.valueOf(dataLength)});
        LOGGER.debug("[dataEnDecryptEx] pddmode: {}", new Object[]{padMode});
        LOGGER.debug("[dataEnDecryptEx] datain: {}", new Object[]{HexUtils2.bytesToHex(data)});
        // The session key itself is not logged, only its length
        LOGGER.debug("[dataEnDecryptEx] abSK length: {}", new Object[]{sessionKey == null ? 0 : sessionKey.length});

        int ret = keyService.dataEnDecryptEx(algorithmFlag, mode, keyName, blockMode, ivLength, iv, dataLength, data, padMode, sessionKey, out, outLength);
        // Same handling as dataEnDecryptForIpek: the status is logged and replaced by KMS_ERROR in
        // the exception.
        if (ret != 0) {
            GediClient.LOGGER.error("[dataEnDecryptEx] ret: {}", new Object[]{ret});
            throw new GediException(GEDI_e_Ret.KMS_ERROR);
        }

    }

    /**
     * Goes through updateKeyWithAlgorithm with KSN length 0 and an empty KSN. A nonzero result
     * becomes GediException 12202 (KMS_UPDATE_CLEAR_PIN_WK).
     */
    synchronized void updateClearPinKey(int keyType, int algorithm, int protection, byte[] varData, byte[] key, boolean check, int sn, byte[] snData, String keyName, int keyLen)
            throws RemoteException, GediException {
        // An empty array is passed rather than null, so the service always receives a KSN array
        // object.
        int ret = keyService.updateKeyWithAlgorithm(keyType, algorithm, protection, varData, key, check, sn, snData, keyName, keyLen, 0, new byte[0]);

        if (ret != 0) {
            GediClient.LOGGER.error("[updateClearPinWK] updateKeyWithAlgorithm_br ret: {}", new Object[]{ret});
            throw new GediException(GEDI_e_Ret.KMS_UPDATE_CLEAR_PIN_WK, "[updateClearPinWK] updateKeyWithAlgorithm ret: " + ret);
        }

    }

    /**
     * Not synchronized, unlike its neighbours, so it does not wait for the client lock, and other
     * calls can run while it is in progress.
     */
    int showKeypad(byte[] publicKey, Button btnB1, Button btnB2, Button btnB3, Button btnB4, Button btnB5, Button btnB6, Button btnB7, Button btnB8, Button btnB9, Button btnB0, Button btnCancel, Button btnConfirm, Button btnClean, Activity activity) throws RemoteException {
        return keyService.showKeypad(publicKey, btnB1, btnB2, btnB3, btnB4, btnB5, btnB6, btnB7, btnB8, btnB9, btnB0, btnCancel, btnConfirm, btnClean, activity);
    }

    /**
     * The contactless methods below all forward to mifareService with their arguments in declared
     * order, except authenticateM1Key.
     */
    synchronized int sendClApdu(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException {
        return mifareService.sendClApdu(cardMode, apdu, apduLength, response, responseLength);
    }

    synchronized int readCard(byte cardType, int cardMode, int timeout, byte[] data, int[] dataLength, String packageName) throws RemoteException {
        return mifareService.readCard(cardType, cardMode, timeout, data, dataLength, packageName);
    }

    synchronized int getCardSerialNumber(byte[] serial, int[] serialLength) throws RemoteException {
        return mifareService.getCardSerialNumber(serial, serialLength);
    }

    synchronized int readContactlessInfo(byte[] info, int[] infoLength) throws RemoteException {
        return mifareService.readContactlessInfo(info, infoLength);
    }

    /**
     * The arguments reach the service in a different order than they are declared here. key goes
     * second, blockIndex fourth, serial fifth and serialLength last.
     */
    synchronized int authenticateM1Key(int keyMode, int blockIndex, int keyLength, byte[] key, int serialLength, byte[] serial) throws RemoteException {
        return mifareService.authenticateM1Key(keyMode, key, keyLength, blockIndex, serial, serialLength);
    }

    synchronized int authenticateM0Key(byte[] key, int keyLength, byte[] pack, int[] packLength) throws RemoteException {
        return mifareService.authenticateM0Key(key, keyLength, pack, packLength);
    }

    synchronized int getM0SignData(int mode, byte[] signature, int[] signatureLength) throws RemoteException {
        return mifareService.getM0SignData(mode, signature, signatureLength);
    }

    synchronized int readM1BlockData(int block, byte[] data, int[] dataLength) throws RemoteException {
        return mifareService.readM1BlockData(block, data, dataLength);
    }

    synchronized int ultralightValueOperation(int mode, int block, int value, int cacheBlock) throws RemoteException {
        return mifareService.ultralightValueOperation(mode, block, value, cacheBlock);
    }

    synchronized int readNfcTagBlock(int block, byte[] data, int[] dataLength) throws RemoteException {
        return mifareService.readNfcTagBlock(block, data, dataLength);
    }

    synchronized int writeM1BlockData(int block, int length, byte[] data) throws RemoteException {
        return mifareService.writeM1BlockData(block, length, data);
    }

    synchronized int writeNfcTagBlock(int block, byte[] data) throws RemoteException {
        return mifareService.writeNfcTagBlock(block, data);
    }

    synchronized int m1ValueOperation(int mode, int block, int value, int cacheBlock) throws RemoteException {
        return mifareService.m1ValueOperation(mode, block, value, cacheBlock);
    }

    synchronized int getDateTime(byte[] dateTime) throws RemoteException {
        return clock.getDateTime(dateTime);
    }

    synchronized int beep(int frequency, int duration) throws RemoteException {
        return buzzer.beep(frequency, duration);
    }

    /**
     * Printer calls pass straight through; only printFinish does more work after the service
     * returns.
     */
    synchronized int printInit() throws RemoteException {
        return printerService.printInit();
    }

    synchronized int clearPrintDataCache() throws RemoteException {
        return printerService.clearPrintDataCache();
    }

    /**
     * The print status is captured first and returned whatever happens next. Paper usage is then
     * read into a 4-byte buffer and, only when that read returns 0, decoded with bytesToInt and
     * broadcast. A failed read sends nothing and does not change the return value.
     */
    synchronized int printFinish() throws RemoteException {
        int status = printerService.printFinish();
        byte[] info = new byte[4];
        if (readPaperUsage(info)==0) {
            sendPrintInfo(bytesToInt(info));
        }
        return status;
    }

    synchronized int feedPaper(int lines) throws RemoteException {
        return this.printerService.feedPaper(lines);
    }

    synchronized int printBarcode(String text, BarcodeType type, ZoomLevel zoom, int height, int whiteSpace) throws RemoteException {
        return this.printerService.printBarcode(text, type, zoom, height, whiteSpace);
    }

    synchronized int printBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException {
        return this.printerService.printBitmap(bitmap, width, height, alignment, offset);
    }

    synchronized int getPrinterStatus(int[] status) throws RemoteException {
        return this.printerService.getPrinterStatus(status);
    }

    /**
     * Selector 1 asks for the paper usage info that printFinish decodes with bytesToInt.
     */
    synchronized int readPaperUsage(byte[] usage) throws RemoteException {
        return printerService.readPrinterInfo(1, usage);
    }

    /**
     * Calls readPrinterInfo with selector 0 instead of the 1 that readPaperUsage uses; the 4-byte
     * buffer is thrown away and only the status is returned.
     */
    synchronized int resetPaperUsage() throws RemoteException {
        byte[] message = new byte[4];
        return this.printerService.readPrinterInfo(0, message);
    }

    synchronized int setGrayLevel(int grayLevel) throws RemoteException {
        return this.printerService.setGrayLevel(grayLevel);
    }

    synchronized void setPrintThreshold(int threshold) throws RemoteException {
        this.printerService.setPrintThreshold(threshold);
    }


    synchronized String getSerialNumber() throws Exception {
        return this.systemManager.getSerialNumber();
    }

    /**
     * Accepts two inputs: a 16-digit string, written only while the stored serial is a single
     * space, and a string of 16 spaces, which is always written as a single space. Examples:
     * 0123456789012345 with a stored single space is written; the same input with any other stored
     * serial throws CANNOT_OVERWRITE_SN; 12345 throws SN_SIZE_IS_NOT_16_OR_BLANK; 12A4 and a
     * single space throw a plain Exception. A null serial throws NullPointerException.
     */
    synchronized void setSerialNumber(String serial) throws Exception {
        // The 16-space string is the only non-digit input that gets past this check.
        if (!serial.matches("[0-9]+") && !serial.equals("                ")) {
            throw new Exception("[ControlNumberSet] Error: SN IS NOT NUMERIC");
        } else if (serial.length() == 16 || serial.equals(" ")) {
            // Reads the stored serial through getSerialNumber, which takes the same lock; Java
            // monitors are reentrant, so the nested call proceeds.
            if (!getSerialNumber().equals(" ") && !serial.equals("                ")) {
                throw new GediException(GEDI_e_Ret.CANNOT_OVERWRITE_SN, "[ControlNumberSet] Error: CANNOT OVERWRITE THE SN ");
            } else {
                // A blank request is stored as one space, the same value that the check above
                // requires before a 16-digit serial may be written.
                if (serial.equals("                ")) {
                    this.systemManager.setSerialNumber(" ");
                } else {
                    this.systemManager.setSerialNumber(serial);
                }

            }
        } else {
            throw new GediException(GEDI_e_Ret.SN_SIZE_IS_NOT_16_OR_BLANK, "[ControlNumberSet] Error: SN SIZE IS NOT 16 OR BLANK");
        }
    }

    synchronized int getDevicesVersion(byte[] version, int[] length) throws RemoteException {
        return this.infoService.getDevicesVersion(version, length);
    }

    synchronized int getTamper(byte[] data, int[] length) throws RemoteException {
        return this.infoService.getTamper(data, length);
    }

    /**
     * Package and certificate operations go through the field named packageManager, which holds a
     * CertificateManager, not the platform PackageManager.
     */
    synchronized boolean setDefaultLauncher(String packageName, String activityName) throws Exception {
        return this.packageManager.setDefaultLauncher(packageName, activityName);
    }

    synchronized int install(String apkPath) throws Exception {
        return this.packageManager.install(apkPath);
    }

    synchronized boolean update(String otaPath) throws Exception {
        return this.packageManager.update(otaPath);
    }

    synchronized void setDateTime(int year, int month, int day, int hour, int minute, int second) throws Exception {
        this.systemManager.setDateTime(year, month, day, hour, minute, second);
    }

    synchronized int uninstall(String packageName) throws Exception {
        return this.packageManager.uninstall(packageName);
    }

    /**
     * These three getters return the trimmed first name component of the customer, enhanced and
     * factory key certificates, as produced by extractCertName.
     */
    synchronized String getCustomerKeyName() throws Exception {
        return extractCertName(packageManager.getCustomerKey());
    }

    synchronized String getEnhancedKeyName() throws Exception {
        return extractCertName(packageManager.getEnhancedKey());
    }

    synchronized String getFactoryKeyName() throws Exception {
        return extractCertName(packageManager.getFactoryKey());
    }

    synchronized int setEnhancedKey(String path) throws Exception {
        return this.packageManager.setEnhancedKey(path);
    }

    synchronized int setCustomerKey(String path) throws Exception {
        return this.packageManager.setCustomerKey(path);
    }

    synchronized int setFactoryKey(String path) throws Exception {
        return this.packageManager.setFactoryKey(path);
    }

    synchronized String get24HourRebootTime() throws Exception {
        return this.systemManager.get24HourRebootTime();
    }

    synchronized void set24HourRebootTime(int hour, int minute) throws Exception {
        this.systemManager.set24HourRebootTime(hour, minute);
    }

    synchronized int setPrivateAdbKey(String key) throws Exception {
        return this.systemManager.setPrivateAdbKey(key);
    }

    synchronized int updateFirmware(String path) throws Exception {
        return this.systemManager.updateFirmware(path);
    }

    /**
     * Time zone, automatic time zone and time source settings go to clock, whereas setDateTime
     * above goes to systemManager.
     */
    synchronized void setTimeZone(TimeZone tz) throws Exception {
        this.clock.setTimeZone(tz);
    }

    synchronized void enableBacklight(boolean enable) throws Exception {
        this.systemManager.enableBacklight(enable);
    }

    synchronized DeviceStatus scanKey() throws Exception {
        return this.systemManager.scanKey();
    }

    synchronized void clearScan() throws Exception {
        this.systemManager.clearScan();
    }

    synchronized void setKeyEventListener(KeyEventListener listener) throws Exception {
        this.systemManager.setKeyEventListener(listener);
    }

    synchronized void enableSound(boolean enable) throws Exception {
        this.systemManager.enableSound(enable);
    }

    synchronized void setPhysicalKeySoundFrequency(int frequency) throws Exception {
        this.systemManager.setPhysicalKeySoundFrequency(frequency);
    }

    synchronized void setPhysicalKeySoundDuration(int duration) throws Exception {
        this.systemManager.setPhysicalKeySoundDuration(duration);
    }

    synchronized void setPhysicalKeySoundVolume(int volume) throws RemoteException {
        this.systemManager.setPhysicalKeySoundVolume(volume);
    }

    synchronized int getPhysicalKeySoundVolume() throws RemoteException {
        return this.systemManager.getPhysicalKeySoundVolume();
    }

    synchronized void setPowerKeyMode(PowerAction action) throws Exception {
        this.systemManager.setPowerKeyMode(action);
    }

    synchronized PowerAction getPowerKeyMode() throws Exception {
        return this.systemManager.getPowerKeyMode();
    }

    /**
     * Not synchronized, so it can run alongside other calls on this client, even while another
     * thread holds the lock.
     */
    AccessLevel getAccessLevel(String packageName) throws RemoteException {
        return this.packageManager.getAccessLevel(packageName);
    }

    synchronized int getImgVersionNumber() throws Exception {
        return this.systemManager.getImgVersionNumber();
    }

    synchronized void configCancelButtonBehavior(boolean isHome) throws Exception {
        this.systemManager.configCancelButtonBehavior(isHome);
    }

    synchronized void configClearButtonBehavior(boolean isBack) throws Exception {
        this.systemManager.configClearButtonBehavior(isBack);
    }

    synchronized void setUpButtonConfig(boolean isBrightnessUp) throws Exception {
        this.systemManager.setUpButtonConfig(isBrightnessUp);
    }

    synchronized void setDownButtonConfig(boolean isBrightnessDown) throws Exception {
        this.systemManager.setDownButtonConfig(isBrightnessDown);
    }

    synchronized void setAutoTimeZoneEnable(boolean enable) throws Exception {
        this.clock.setAutoTimeZoneEnable(enable);
    }

    synchronized void setProvidedTime(LocationMode mode) throws Exception {
        this.clock.setProvidedTime(mode);
    }

    /**
     * Returns the service's MifareType as is. The enum stores no numeric code, so compare
     * constants, not numbers.
     */
    synchronized MifareType getMifareType() throws RemoteException {
        return this.mifareService.getMifareType();
    }

}

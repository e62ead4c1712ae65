/*
 * Wraps a set of terminal device services behind one object: LEDs, smart-card slots, contactless
 * cards, key storage and crypto, printer, clock, buzzer, battery and system settings. The
 * constructor waits for a factory singleton, then initServices fetches one handle per function
 * from it, plus two handles from their own singletons. Nearly every method is synchronized on the
 * instance and forwards its arguments to one handle, returning that handle's status, so calls from
 * different threads run one at a time. A few methods add logic of their own: slot status mapping,
 * serial number validation, and a paper-usage broadcast after printing.
 */
package gedi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.widget.Button;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * The handle fields are assigned only in initServices; if the constructor is interrupted they all
 * stay null and any forwarding method then fails with a NullPointerException.
 */
class GediService {

	static {
		Logger.getLogger(GediService.class.getName());
	}

	private Context context;
	private DeviceService deviceService;
	private ButtonTest keypadService;
	private ClockFactory serviceFactory;
	private BatteryService batteryService;
	private PosDeviceApi cardService;
	private SmartCardService infoService;
	private CryptoService cryptoService;
	private DataSink clockService;
	private IntOperation buzzerService;
	private KeyService randomService;
	private DeviceCallback systemManager;
	private KeyManagerInterface ledService;
	private PrintService printService;
	private SlotService slotService;

	/**
	 * The retry loop has no cap on attempts, so construction blocks the calling thread, checking
	 * every 5 ms, for as long as the factory keeps returning null.
	 */
	GediService(Context context) {
		this.context = context;
		try {
			serviceFactory = ClockFactory.getInstance(context);
			// Asks again until both binds succeed before building the services; an interrupt
			// skips initServices and leaves every service field null.
			while (serviceFactory == null) {
				Thread.sleep(5);
				serviceFactory = ClockFactory.getInstance(context);
			}
			initServices();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the context's package name and a paper-use count as extras under a fixed action, for
	 * whatever receiver registers that action; finishPrint is the only caller here.
	 */
	private void sendPrintInfo(int use) {
		Intent intent = new Intent();
		intent.setAction("br.com.gertec.gedi.printinfo");
		intent.putExtra("PACKGENAME", context.getPackageName());
		intent.putExtra("USEPAPER", use);
		// Receivers in stopped apps also get the broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the array as a big-endian unsigned number, e.g. {0x00, 0x00, 0x01, 0x2C} gives 0x12C =
	 * 300. A four-byte value with its top bit set comes out negative, e.g. four 0xFF bytes give
	 * -1. Beyond four bytes Java masks the shift to five bits, so the leading byte of a five-byte
	 * array shifts by 0 instead of 32.
	 */
	private static int bytesToInt(byte[] b) {
		int MASK = 0xff;
		int result = 0;
		// Null or empty input yields 0 rather than an exception.
		if ((b == null) || (b.length == 0))
			return 0;
		for (int i = 0; i < b.length; i++) {
			int shift = (b.length - i - 1) * 8;
			// The mask stops sign extension: byte 0x80 would otherwise widen to 0xFFFFFF80 and
			// corrupt the higher bits of the result.
			result += ((b[i] & MASK) << shift);
		}
		return result;
	}

	/**
	 * Must run after serviceFactory is non-null, since every handle except deviceService and
	 * batteryService comes from it; those two come from their own getInstance singletons. Calling
	 * it again replaces each handle with whatever the singletons return at that time.
	 */
	void initServices() {
		deviceService = DeviceService.getInstance(context);
		ledService = serviceFactory.getKeyManager();
		serviceFactory.getDeviceService();
		slotService = serviceFactory.getSlotService();
		keypadService = serviceFactory.getButtonTest();
		randomService = serviceFactory.getKeyService();
		cardService = serviceFactory.getPosDeviceApi();
		clockService = serviceFactory.getDataSink();
		buzzerService = serviceFactory.getIntOperation();
		printService = serviceFactory.getPrintService();
		infoService = serviceFactory.getSmartCardService();
		cryptoService = serviceFactory.getCryptoService();
		systemManager = serviceFactory.getDeviceCallback();
		batteryService = BatteryService.getInstance(context);
	}

	/**
	 * Each colour is on for any nonzero value, so 2 or -1 light the LED just as 1 does.
	 */
	synchronized int setLeds(int blue, int orange, int green, int red, int state) throws RemoteException {
		return ledService.setLeds(!(0 == blue), !(0 == orange), !(0 == green), !(0 == red));
	}

	synchronized int slotPowerOn(int mode, byte[] atr, int[] atrLen) throws RemoteException {
		return slotService.powerOn(mode, atr, atrLen);
	}

	synchronized int slotCommand(int mode, int command) throws RemoteException {
		return slotService.control(mode, command);
	}

	synchronized int slotExchange(int mode, byte[] apdu, int apduLen, byte[] out, int[] outLen) throws RemoteException {
		return slotService.exchange(mode, apdu, apduLen, out, outLen);
	}

	/**
	 * Slot 0 reports the slot service's own status code. Slots 1 to 4 report 1 when a card is
	 * present and 0 otherwise, and any other slot value gives 0. An exception from the slot
	 * service is printed and also yields 0, so a failure looks the same as an empty slot.
	 */
	synchronized int getSlotStatus(GEDI_SMART_e_Slot slot) throws Exception {

		try {
			switch (slot.getValue()) {
			case 0:
				return slotService.getStatus();
			case 1:
			case 2:
			case 3:
			case 4:
				if (slotService.isPresent(slot.getValue()))
					return 1;
				else
					return 0;
			default:
				return 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	synchronized int getRandomBytes(int size, byte[] out) throws RemoteException {
		return randomService.getRandomBytes(size, out);
	}

	/**
	 * Key storage, KSN and cipher calls all go to deviceService, which comes from
	 * DeviceService.getInstance and not from the factory.
	 */
	synchronized int resetKeys() throws RemoteException {
		return deviceService.resetKeys();
	}

	synchronized int getKeyCount() throws RemoteException {
		return deviceService.getKeyCount();
	}

	synchronized boolean isKbpkPresent(int index) throws RemoteException {
		return deviceService.isKbpkPresent(index);
	}

	synchronized int selectGroup(String name) throws RemoteException {
		return deviceService.selectGroup(name);
	}

	synchronized int saveKey(int system, int index, int type, int mode, int flags, byte[] key, int keyLength, byte[] kcv) throws RemoteException {
		return deviceService.saveKey(system, index, type, mode, flags, key, keyLength, kcv);
	}

	synchronized int advanceKsn(int system, int index) throws RemoteException {
		return deviceService.advanceKsn(system, index);
	}

	synchronized int saveDukptKey(int system, int index, int type, int mode, int flags, byte[] key, byte[] ksn,
			ByteHolder out) throws RemoteException {
		return deviceService.saveDukptKey(system, index, type, mode, flags, key, ksn, out);
	}

	synchronized int keyStatus(int system, int type, int index) throws RemoteException {
		return deviceService.keyStatus(system, type, index);
	}

	synchronized int getKcv(int system, int index, ByteHolder out) throws RemoteException {
		return deviceService.getKcv(system, index, out);
	}

	synchronized int getAesKcv(int system, int index, int mode, ByteHolder out) throws RemoteException {
		return deviceService.getAesKcv(system, index, mode, out);
	}

	/**
	 * The overload taking sessionKey forwards to the sessionKey overload on deviceService, and the
	 * overload without it forwards to the shorter one, so the two paths stay separate.
	 */
	synchronized int encrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
			int flags, byte[] sessionKey, ByteHolder out) throws RemoteException {
		return deviceService.encrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, sessionKey, out);
	}

	synchronized int decrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
			int flags, byte[] sessionKey, ByteHolder out) throws RemoteException {
		return deviceService.decrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, sessionKey, out);
	}

	synchronized int encrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
			int flags, ByteHolder out) throws RemoteException {
		return deviceService.encrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, out);
	}

	synchronized int decrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
			int flags, ByteHolder out) throws RemoteException {
		return deviceService.decrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, out);
	}

	synchronized int getKsn(int system, int index, ByteHolder out) throws RemoteException {
		return deviceService.getKsn(system, index, out);
	}

	/**
	 * Unlike its neighbours this method is not synchronized, so it can run while another thread is
	 * inside a different call; it hands the thirteen buttons and the activity straight to
	 * keypadService.
	 */
	int writeKeyRegions(byte[] regions, Button key0, Button key1, Button key2, Button key3, Button key4, Button key5, Button key6,
			Button key7, Button key8, Button key9, Button keyBlue, Button keyYellow, Button keyGreen, Activity activity) {
		return keypadService.writeKeyRegions(regions, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyBlue, keyYellow, keyGreen, activity);
	}

	/**
	 * Contactless card calls, from polling through value operations and fetchInfo, all share
	 * cardService; their results come back through the caller's arrays and int[] length holders.
	 */
	synchronized int sendApdu(int mode, byte[] apdu, int apduLen, byte[] out, int[] outLen) throws RemoteException {
		return cardService.sendApdu(mode, apdu, apduLen, out, outLen);
	}

	synchronized int pollCard(byte type, int mode, int timeout, byte[] out, int[] outLen, String caller) throws RemoteException {
		return cardService.pollCard(type, mode, timeout, out, outLen, caller);
	}

	synchronized int getUid(byte[] uid, int[] uidLen) throws RemoteException {
		return cardService.getUid(uid, uidLen);
	}

	synchronized int getCardInfo(byte[] info, int[] infoLen) throws RemoteException {
		return cardService.getCardInfo(info, infoLen);
	}

	/**
	 * Arguments are passed to the card service in a different order than received: keyType, key,
	 * keyLen, block, uid, uidLen.
	 */
	synchronized int authenticate(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
		return cardService.authenticate(keyType, key, keyLen, block, uid, uidLen);
	}

	synchronized int exchangeData(byte[] dataIn, int dataInLen, byte[] dataOut, int[] dataOutLen) throws RemoteException {
		return cardService.exchangeData(dataIn, dataInLen, dataOut, dataOutLen);
	}

	synchronized int readInfo(int index, byte[] data, int[] dataLen) throws RemoteException {
		return cardService.readInfo(index, data, dataLen);
	}

	synchronized int queryInfo(int index, byte[] data, int[] dataLen) throws RemoteException {
		return cardService.queryInfo(index, data, dataLen);
	}

	synchronized int writeInfo(int index, int length, byte[] info) throws RemoteException {
		return cardService.writeInfo(index, length, info);
	}

	synchronized int sendCommand(int index, byte[] info) throws RemoteException {
		return cardService.sendCommand(index, info);
	}

	synchronized int valueOperation(int operation, int block, int value, int destBlock) throws RemoteException {
		return cardService.valueOperation(operation, block, value, destBlock);
	}

	/**
	 * Tamper status and firmware version are read from infoService, the same handle that stores
	 * the serial number.
	 */
	synchronized int getTamperStatus(byte[] status, int[] length, byte[] sensors) throws RemoteException {
		return infoService.getTamperStatus(status, length, sensors);
	}

	synchronized int getFirmwareVersion(byte[] version, int[] length) throws RemoteException {
		return infoService.getFirmwareVersion(version, length);
	}

	synchronized int getPrinterState(int[] state) throws RemoteException {
		return printService.getPrinterState(state);
	}

	/**
	 * Reads the paper used into the 4-byte buffer, big-endian (sensor argument 1); resetPaperUsage
	 * passes 0 with a fresh 4-byte buffer.
	 */
	synchronized int readPaperUsage(byte[] usage) throws RemoteException {
		return printService.readSensor(1, usage);
	}

	/**
	 * Whatever the call writes into the local buffer is dropped; only the status code reaches the
	 * caller.
	 */
	synchronized int resetPaperUsage() throws RemoteException {
		byte[] acData = new byte[4];
		return printService.readSensor(0, acData);
	}

	synchronized int setGrayLevel(int level) throws RemoteException {
		return printService.setGrayLevel(level);
	}

	synchronized String getSerialNumber() throws Exception {
		return infoService.getSerialNumber();
	}

	/**
	 * Worked cases: "1234567890123456" is stored only when the current serial is a single space.
	 * Ten digits fail the length check with SN_SIZE_IS_NOT_16_OR_BLANK. Sixteen spaces pass every
	 * check and clear the serial. A single space or any letter fails the first check with a plain
	 * Exception, and a null serial throws NullPointerException from matches.
	 */
	synchronized void setSerialNumber(String serial) throws Exception {
		// Accepts only digits or exactly sixteen spaces; the empty string fails here too because
		// "+" needs at least one digit.
		if (!serial.matches("[0-9]+") && !serial.equals("                ")) {
			throw new Exception("[ControlNumberSet] Error: SN IS NOT NUMERIC");
		}
		if (serial.length() != 16 && !serial.equals(" ")) {
			throw new GediException(GEDI_e_Ret.SN_SIZE_IS_NOT_16_OR_BLANK,
					"[ControlNumberSet] Error: SN SIZE IS NOT 16 OR BLANK");
		}
		// A stored single space counts as no serial, and once a real serial is stored only the
		// sixteen-space value may replace it. Calling the synchronized getSerialNumber here does
		// not deadlock because Java monitors are reentrant.
		if (!getSerialNumber().equals(" ")) {
			if (!serial.equals("                "))
				throw new GediException(GEDI_e_Ret.CANNOT_OVERWRITE_SN,
						"[ControlNumberSet] Error: CANNOT OVERWRITE THE SN ");
		}
		// Sixteen spaces are stored as one space, the same blank form the check above compares
		// against.
		if (serial.equals("                ")) {
			infoService.setSerialNumber(" ");
		} else {
			infoService.setSerialNumber(serial);
		}

	}

	synchronized int readTime(byte[] time) throws RemoteException {
		return clockService.readTime(time);
	}

	synchronized void setTimeZone(String timeZone) throws RemoteException {
		clockService.setTimeZone(timeZone);
	}

	synchronized int beep(int frequency, int duration) throws RemoteException {
		return buzzerService.beep(frequency, duration);
	}

	/**
	 * The status of finish is returned whatever happens afterwards. The broadcast goes out only
	 * when reading paper usage returns 0; for example, a buffer of {0, 0, 0x01, 0x2C} sends
	 * USEPAPER 300.
	 */
	synchronized int finishPrint() throws RemoteException {
		int result = printService.finish();
		// Broadcast the 4-byte value read back from the printer
		byte[] status = new byte[4];
		if (readPaperUsage(status) == 0) {
			sendPrintInfo(bytesToInt(status));
		}
		return result;
	}

	synchronized int initPrinter() throws RemoteException {
		return printService.initialize();
	}

	synchronized int getPaperStatus() throws RemoteException {
		return printService.getPaperStatus();
	}

	/**
	 * The two barcode methods differ only in whether an Alignment is passed on; data, format,
	 * width, height and offset go through unchanged.
	 */
	synchronized int printBarcode(String data, BarcodeFormat format, int width, int height, Alignment alignment, int offset)
			throws RemoteException {
		return printService.printBarcode(data, format, width, height, alignment, offset);
	}

	synchronized int printBarcodeNoAlign(String data, BarcodeFormat format, int width, int height, int offset) throws RemoteException {
		return printService.printBarcodeNoAlign(data, format, width, height, offset);
	}

	synchronized int printColorBitmap(Bitmap image, int width, int height, Alignment alignment, int offset) throws RemoteException {
		return printService.printColorBitmap(image, width, height, alignment, offset);
	}

	synchronized int printBitmap(Bitmap image, int width, int height, Alignment alignment, int offset)
			throws RemoteException {
		return printService.printBitmap(image, width, height, alignment, offset);
	}

	synchronized boolean hasFeature(ControlRequest request) throws Exception {
		return infoService.hasFeature(request);
	}

	synchronized void setAutoTime(boolean enabled) throws Exception {
		systemManager.setAutoTime(enabled);
	}

	synchronized void setAutoTimeZone(boolean enabled) throws Exception {
		systemManager.setAutoTimeZone(enabled);
	}

	synchronized boolean isBatteryLow() throws Exception {
		return batteryService.checkLevel(4);
	}

	/**
	 * Each key setter returns 1 whenever the system manager call returns normally; failures reach
	 * the caller only as exceptions.
	 */
	synchronized int setCustomerKey(String key) throws Exception {
		systemManager.setCustomerKey(key);
		return 1;
	}

	synchronized int setFactoryKey(String key) throws Exception {
		systemManager.setFactoryKey(key);
		return 1;
	}

	synchronized int setEnhancedKey(String key) throws Exception {
		systemManager.setEnhancedKey(key);
		return 1;
	}

	synchronized String getRebootTime() throws Exception {
		return systemManager.getRebootTime();
	}

	/**
	 * Hour and minute are not range-checked here and go to the system manager as given.
	 */
	synchronized void setRebootTime(int hour, int minute) throws Exception {
		systemManager.setRebootTime(hour, minute);
	}

	/**
	 * Certificate names, system update, package install or removal, ADB key install and launcher
	 * choice all go through cryptoService.
	 */
	synchronized String getCustomerCertName() throws Exception {
		return cryptoService.getCustomerCertName();
	}

	synchronized String getEnhancedCertName() throws Exception {
		return cryptoService.getEnhancedCertName();
	}

	synchronized String getFactoryCertName() throws Exception {
		return cryptoService.getFactoryCertName();
	}

	synchronized int updateSystem(String path) throws Exception {
		return cryptoService.updateSystem(path);
	}

	synchronized int installCertificate(String path) throws Exception {
		return cryptoService.installCertificate(path);
	}

	synchronized boolean uninstallPackage(String packageName) throws Exception {
		return cryptoService.uninstallPackage(packageName);
	}

	synchronized int installAdbKey(String path) throws Exception {
		return cryptoService.installAdbKey(path);
	}

	synchronized int installPackage(String path) throws Exception {
		return cryptoService.installPackage(path);
	}

	synchronized boolean setDefaultLauncher(String packageName, String activity) throws Exception {
		return cryptoService.setDefaultLauncher(packageName, activity);
	}

	/**
	 * Uses the same cardService handle as readInfo and queryInfo and takes the same index, buffer
	 * and length-array arguments.
	 */
	synchronized int fetchInfo(int index, byte[] out, int[] outLen) throws RemoteException {
		return cardService.fetchInfo(index, out, outLen);
	}

}

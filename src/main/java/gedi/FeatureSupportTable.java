/*
 * Keeps a table of which device models support which feature names and answers yes/no questions
 * against it. initFeatureModels fills the shared static featureModels map with one comma-separated
 * model list per feature. isSupported looks a feature up, splits its list and compares the given
 * model with each entry. The map starts empty, so initFeatureModels must run before any query;
 * until then every query returns false. getUnsupportedMessage supplies fixed text that callers can
 * report when a query returns false, and since all state is static, one table serves the whole
 * process.
 */
package gedi;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and depends on no instance state, so its methods are called through
 * the class name.
 */
public class FeatureSupportTable {
    /**
     * Returned unchanged by getUnsupportedMessage; no code in this class assigns it after its
     * initializer, so every caller gets the same text.
     */
    private static String unsupportedMessage = "This device does not support this feature";
    // Feature name -> comma-separated list of device models that support it
    public static Map<String, String> featureModels = new HashMap<>();

    /**
     * Fills featureModels with plain put calls, one per feature. HashMap keeps the last value put
     * for a key, so running this method again rewrites the same entries rather than adding
     * duplicates, and entries that other code put under different keys stay. Keys are
     * case-sensitive and must match exactly the feature string that callers pass to isSupported.
     * Values must separate models with commas only, because isSupported splits on "," and does not
     * trim: "Z3909, Z3326" would yield " Z3326", which matches no model.
     */
    public static void initFeatureModels() {

        // Z1018 is in this list but in none of the card, contactless and time entries that follow
        // up to setDateTime. So isSupported("Z1018", "buzzer") is true, while isSupported("Z1018",
        // "readCard") is false.
        featureModels.put("buzzer","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("readCard", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getCardSNFunction", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("readContactlessInfo", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m0CardKeyAuth", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m1CardKeyAuth", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m1CardReadBlockData", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m1CardWriteBlockData", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m1CardValueOperation", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("ultralightCardValueOperation", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("NFCTagReadBlock", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("NFCTagWriteBlock", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("m0GetSignData", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("CLSendAPDU", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getMifareType", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("closeCL", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getDateTime", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // setDateTime is put again further down with the same list. The later put replaces this
        // one, so a change to the models here only takes effect if the later entry carries the
        // same change.
        featureModels.put("setDateTime", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("timeZoneSet", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("autoTimeZoneEnable", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setProvidedTime", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("genereateRandomNum", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getSPID", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getSPBuildTime", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getCustomerSN", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setCustomerSN", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getDevicesVersion", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getTamper", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("enableTamper", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("erasePED", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("checkKeyExist", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // The TR31 variants are separate keys with their own lists, so a model listed for
        // checkKeyExist is not thereby supported for checkKeyExistTR31; each key must list it.
        featureModels.put("checkKeyExistTR31", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getKeysName", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getKeysNameTR31", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getKeyKCV", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getKeyKCVTR31", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getKSN", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("updateKeyWithAlgorithm", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("increaseKSN", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("dataEnDecryptForIPEK", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("dataEnDecryptEx", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("startPinInput", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("generatePINPrepareData", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("startPinInputForIPEK", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("genKBPKKey", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("loadKeyByTr31Mode", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("eccKeyGen", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("eccSign", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("eccVerify", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("eccKeyExchange", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // Only three models are listed for the blind-mode entries. Z3909 and Z3326 support
        // startPinInput above but get false here.
        featureModels.put("enablePinBlindMode", "Z6519,Z6520,Z6532");
        featureModels.put("getPinBlindModeStatus", "Z6519,Z6520,Z6532");
        featureModels.put("led", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("cardReaderDetect", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // Z1018 is listed again for these install and update entries and for the key entries from
        // setFactoryKey on, but not for setDefaultLauncher in between, so each line has to be
        // checked on its own.
        featureModels.put("silentInstallKeepUserdata", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("systemUpdate", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("silentUninstall", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setDefaultLauncher", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setFactoryKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setEnhancedKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setCustomerKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getFactoryKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getEnhancedKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getCustomerKey", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getFactoryKeyName", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getEnhancedKeyName", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getCustomerKeyName", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getAppSignature", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // The print entries list Z1018 but not Z6520 or Z6532. isSupported("Z6520", "printInit")
        // compares against Z3909, Z3326, Z6519 and Z1018, finds no match and returns false.
        featureModels.put("printInit", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("printFinish", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("printImageBase", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("printBarCodeBase", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("clearPrintDataCache", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("PrintPaperGap", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("getPrinterStatus", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("getClearPrinterMileage", "Z3909,Z3326,Z6519,Z1018");
        featureModels.put("setGrayLevel", "Z3909,Z3326,Z6519,Z1018");
        // These four printer entries name a single model. split(",") on a string without commas
        // returns a one-element array, so only an exact "Z1018" matches.
        featureModels.put("isPosPrinterCoverOpen", "Z1018");
        featureModels.put("cuttingPaper", "Z1018");
        featureModels.put("setPrintLedState", "Z1018");
        featureModels.put("getPosPrintPaperState", "Z1018");
        featureModels.put("iccDetect", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("openCloseCardReader", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("resetEMV", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("scSendAPDU", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("versionGet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("navigationButtonEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("apnListGet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("apnRestore", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("apnRestoreId", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("apnSwitch", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("apnSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("screenBrightnessSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("locationEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("screenTimeOutSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("statusBarEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("bootAnimationSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("doubleTapButtonActionSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("longTapButtonActionSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("fileManagerEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("systemConfigurationMenuVisibilitySet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("clearUserData", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("passwordSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("daydreamEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("daydreamActiveSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("daydreamModeSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("preferredTTSEngineSet", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getDeviceSerialNumber", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setDeviceSerialNumber", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("adbEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("factoryTestAppEnable", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("systemReset", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("checkStatus", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("ussdMessagesEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("appErrorDialogEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("batteryPercentEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532");
        // Second put for setDateTime, replacing the earlier value with an identical list, so the
        // map still holds one setDateTime entry.
        featureModels.put("setDateTime", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("factoryResetEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getFactoryResetEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setAirplaneMode", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getDisplayDensityDpi", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setDisplayDensityDpi", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setWifiEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getSimSerialNumber", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("isMobileDataEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setMobileDataEnabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getIMSI", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("rebootDevice", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("shutdownDevice", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("set24HourRebootTime", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("get24HourRebootTime", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setCameraDisabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getCameraDisabled", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setTamperScreen","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("galleryEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("lockScreenCameraVisibility","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("rescuePartyEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("cameraDoubleTapPowerEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("forgetAllWiFi","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getBatteryLevel","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("uninstallApp","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("launcherEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("tetheringSet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("screenLockSet","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("appPowerSaveEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getIMEI","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("scheduledRebootSet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getScheduledReboot","Z3909,Z3326,Z6519,Z6520,Z6532");
        // installCAcertificate and the later installCACertificate differ only in case, so the map
        // holds two separate entries. A caller gets the answer for whichever exact spelling it
        // passes.
        featureModels.put("installCAcertificate","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("autoCheckCard","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("bootFirstAnimation","Z3909,Z3326,Z6519,Z6520,Z6532");
        // Only the first two models are listed for this entry and for several key, sound and scan
        // entries below. Every other model gets false for them, even where it shares most other
        // lists.
        featureModels.put("getPosKeyEvent","Z3909,Z3326");
        featureModels.put("setPrivateAdbKey","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("adbLogEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("apnUpdate","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("rebootModem","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("updateFirmwareSP","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("cameraEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("caNotificationEnable","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("installCACertificate","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("uninstallCustomerCACertificate","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("talkbackEnable","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("enableBacklight","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("configLongpressKeyFunction","Z3909,Z3326");
        featureModels.put("enableSound","Z3909,Z3326");
        featureModels.put("scan","Z3909,Z3326");
        featureModels.put("getProcStat","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setCleanKeyBehavior","Z3909,Z3326");
        featureModels.put("scanBarCode","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("clearScan","Z3909,Z3326");
        featureModels.put("setPhysicalKeySoundFrequency","Z3909,Z3326");
        featureModels.put("setPhysicalKeySoundDuration","Z3909,Z3326");
        featureModels.put("setAdbMode","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("powerKeyModeSet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("powerKeyModeGet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("imgVersionNumberGet","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("appPermissionEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getWifiMacAddress", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("enableBluetoothFileTransfer","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("configCancelButtonBehavior","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("configClearButtonBehavior","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("enabledDonotDisturbMode","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getBatteryUsage","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("showClockInStatusbarRight","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setPhysicalKeySoundVolume","Z3909,Z3326");
        featureModels.put("getPhysicalKeySoundVolume","Z3909,Z3326");
        featureModels.put("removeWIFIInfo","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("clearSdcard","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("apnGetConnectedId", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setWifiLowRssiThreshold","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getAdbMode","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("simCardEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        // These Z1018-only entries give false for every other model, the reverse of the two-model
        // entries nearby.
        featureModels.put("getEquipmentModel","Z1018");
        featureModels.put("getProcessID","Z1018");
        featureModels.put("forceWifiMode","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setDrawOverlay","Z3909,Z3326");
        // The models are listed in a different order from elsewhere. Order has no effect, because
        // isSupported compares the model with every entry until one matches.
        featureModels.put("enableClipboardOverlay","Z1018,Z6519,Z6520,Z6532");
        featureModels.put("writeCustomerLog","Z3909,Z3326");
        featureModels.put("configureGlobalProxy","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("enableNtpService","Z3909,Z3326");
        featureModels.put("smartUpdateApp", "Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("setPrintThreshold","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("GetTransitionAnimationScale","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("SetTransitionAnimationScale","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("screenBrightnessPercentSet", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getPrinterGrayExt", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setPrinterGrayExt", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setDeviceOwner","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("DarkThemeEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getRandomizedWifiMacAddress","Z3909,Z3326,Z6519,Z6520,Z6532,Z1018");
        featureModels.put("getPressPhysicalKeySound", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getPCIVersion", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getIFMVersion", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getPCDVersion", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("getEmvLibVersion", "Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setShowWifiPasswordCheckbox","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("RoamingEnabled","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setAirplaneModeVisibility","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setVisibleMenusConfiguration","Z3909,Z3326,Z6519,Z6520,Z6532");
        // Only three models are listed, the same set as the PIN blind-mode entries above, so Z3909
        // and Z3326 get false.
        featureModels.put("getCoinBatteryVoltage","Z6519,Z6520,Z6532");
        featureModels.put("enableBrightnessReduction","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("USBCommunicationEnable","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("USBCommunicationStatusGet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("SecondarySignatureEnable","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("SecondarySignatureStatusGet","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("removeDeviceOwner","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("UpButtonConfig","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("DownButtonConfig","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("setPreferredNetworkType","Z3909,Z3326,Z6519,Z6520,Z6532");
        featureModels.put("isAppForeground","Z3909,Z3326,Z6519,Z6520,Z6532");
        // This is the last entry. A new feature can be added with another put anywhere in this
        // method, since lookups go by key and insertion order is never used.
        featureModels.put("useOfSDCards", "Z3909,Z3326,Z6519,Z6520,Z6532");

    }

    /**
     * Returns true only when feature has an entry whose comma-separated list contains model
     * exactly. It returns false for an unknown feature, for any feature before initFeatureModels
     * has run, and for a model that is not listed. Example: isSupported("Z1018", "printInit")
     * splits "Z3909,Z3326,Z6519,Z1018" into four entries, matches at the fourth and returns true.
     */
    public static boolean isSupported(String model, String feature) {
        String models;
        // The assignment inside the condition does the lookup once. HashMap returns null for a
        // missing key and also for a null feature here, since no null key is ever put, so a null
        // feature falls through to false without reaching the split.
        if ((models = featureModels.get(feature)) != null) {
            // The list is re-split on every call, so each query costs one split plus up to one
            // comparison per listed model, which is at most six for these lists.
            String[] modelList = models.split(",");
            for (int i = 0; i < modelList.length; i++) {
                // model is the receiver of equals, so a null model throws NullPointerException
                // once the feature is found. An empty or differently cased model simply fails to
                // match, since the comparison is exact and case-sensitive.
                if (model.equals(modelList[i])) {
                    // Returns at the first match; later entries are not examined.
                    return true;
                }
            }
            // Reached when the feature exists but none of its entries equals model.
            return false;
        }
        // Reached when featureModels has no entry for feature, including every call made before
        // initFeatureModels.
        return false;
    }

    /**
     * Gives callers the fixed text to report when isSupported returns false; this class itself
     * never pairs the two.
     */
    public static String getUnsupportedMessage() {
        return unsupportedMessage;
    }
}

/*
 * Answers terminal information queries for the GEDI info interface by delegating to the GediBridge
 * held in sdk and to Android's Build and CameraManager. L1 version queries parse the bridge's
 * secure-info JSON and pick entries under L1.Contact. When the bridge returns an empty string on
 * model GPOS700, those queries and the firmware query return fixed strings instead. The model name
 * gates the module version lookups, and most capability answers are fixed per model. Bridge and
 * parse failures are rethrown as GediException, usually with INFO_ERROR or code 10500 and the
 * original cause attached.
 */
package gedi;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import br.com.gertec.Logger;
import br.com.gertec.gedi.InfoBase;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.gertec.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for providing information
 */
public class GediInfoProvider extends InfoBase {
    private static final Logger logger = Logger.getLogger(GediInfoProvider.class.getName());
    /**
     * Every hardware read goes through this bridge and is never null-checked here.
     * ControlNumberGet reports a NullPointerException as the SDK possibly not being initialized.
     */
    private GediBridge sdk;
    /**
     * Used only to reach the camera system service for the camera capability checks.
     */
    private Context context;

    GediInfoProvider(GediBridge sdk, Context context) {
        this.context = context;
        this.sdk = sdk;
    }

    /**
     * Returns the Software entry under L1.Contact as "name version". For example,
     * {"L1":{"Contact":{"Software":{"name":"A","version":"1"}}}} gives "A 1". The empty-input
     * GediException thrown inside the try is caught by the generic handler and rethrown wrapped as
     * its cause.
     */
    private String readL1SoftwareVersion() throws GediException {
        String returned;
        try {
            String certVersionEMV_L1SWGet = this.sdk.getSecureInfo();

            if (certVersionEMV_L1SWGet.isEmpty() && Build.MODEL.equals("GPOS700")) {
                return "WPOS-3-SW V1.1";
            }

            if (certVersionEMV_L1SWGet.isEmpty()) {
                throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1SWGet() = CertVersionEMV_L1SWGet.isEmpty()");
            }

            JSONObject object = new JSONObject(certVersionEMV_L1SWGet);
            // Any missing key makes getJSONObject throw JSONException, which becomes the JSON
            // ERROR exception below.
            JSONObject cell = object.getJSONObject("L1").getJSONObject("Contact").getJSONObject("Software");
            String name = cell.getString("name");
            String version = cell.getString("version");
            returned = name + " " + version;

        } catch (JSONException e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1SWGet() = JSON ERROR");
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[CertVersionEMV_L1SWGet] Error.", e);
        }

        if (!returned.isEmpty()) return returned;
        throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1SWGet() = JSON parser isEmpty");
    }

    /**
     * Takes the name from L1.Contact.Hardware. The version comes from PCI.Hardware when the
     * top-level object has a PCI key, and otherwise from the same Contact Hardware entry.
     */
    private String readL1HardwareVersion() throws GediException {
        String returned;
        try {
            String CertVersionEMV_L1HWGet = this.sdk.getSecureInfo();

            if (CertVersionEMV_L1HWGet.isEmpty() && Build.MODEL.equals("GPOS700")) {
                return "WPOS-3-HW P1";
            }

            if (CertVersionEMV_L1HWGet.isEmpty()) {
                throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1HWGet() = CertVersionEMV_L1HWGet.isEmpty()");
            }

            JSONObject objectMain = new JSONObject(CertVersionEMV_L1HWGet);
            JSONObject objectHardware = objectMain.getJSONObject("L1").getJSONObject("Contact").getJSONObject("Hardware");
            JSONObject objectHardwarePCI = objectHardware;

            if (true == objectMain.has("PCI")) {
                objectHardwarePCI = objectMain.getJSONObject("PCI").getJSONObject("Hardware");
            }

            String name = objectHardware.getString("name");
            String version = objectHardwarePCI.getString("version");

            // On a GPOS700 MINI the name "WPOS-QT-IFM-HW" keeps characters 0 to 6 and 11 onward,
            // so "WPOS-QT" plus "-HW" gives "WPOS-QT-HW". A version shorter than five characters
            // gets one trailing "0", e.g. "V1.2" becomes "V1.20".
            if (!name.isEmpty() && name.equals("WPOS-QT-IFM-HW") && Build.MODEL.equals("GPOS700 MINI")) {
                name = name.substring(0, 7) + name.substring(11, name.length());
                if (5 > version.length()) {
                    version = version + "0";
                }
            }

            returned = name + " " + version;

        } catch (JSONException e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1HWGet() = JSON ERROR");
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[CertVersionEMV_L1HWGet] Error.", e);
        }

        if (!returned.isEmpty()) return returned;
        throw new GediException(GEDI_e_Ret.INFO_ERROR, "CertVersionEMV_L1HWGet() = JSON parser isEmpty");
    }

    /**
     * Only CN_INF_SOFTEAM yields a value, read from the bridge's customer serial number. The codes
     * 11 and 4 thrown for the other values are caught below and rethrown as code 10500 with the
     * original as cause.
     */
    @Override
    public String ControlNumberGet(GEDI_INFO_e_ControlNumber eControl) throws GediException {
        try {
            switch (eControl) {
                case CN_INF_SOFTEAM:
                    return sdk.getCustomerSN();
                case CN_INF_KRB:
                case CN_INF_E1:
                    throw new GediException(11);
                case CN_INF_GEDI:
                default:
                    throw new GediException(4);
            }
        } catch (NullPointerException e) {
            throw new GediException(10500, "[ControlNumberGet] SDK may not be initialized.", e);
        } catch (Exception e) {
            throw new GediException(10500, "[ControlNumberGet]", e);
        }
    }

    /**
     * CN_INF_SOFTEAM is written through the bridge. KRB and E1 raise NOT_SUPPORTED, which the
     * handler logs and rethrows as INFO_ERROR. Any other value leaves the switch and returns
     * without doing anything.
     */
    @Override
    public void ControlNumberSet(GEDI_INFO_e_ControlNumber eControl, String controlNumber) throws GediException {
        try {
            switch (eControl) {
                case CN_INF_SOFTEAM:
                    sdk.setCustomerSN(controlNumber);
                    return;
                case CN_INF_KRB:
                case CN_INF_E1:
                    throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Control number not supported: " + eControl);
            }
        } catch (Exception e) {
            logger.error("[ControlNumberSet]", e);
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberSet] Error.", e);
        }
    }

    /**
     * Returns the bridge's device version cut to at most 20 characters. A 25-character string
     * keeps its first 20, while the 20-character GPOS700 fallback passes unchanged. The
     * empty-version exception is caught and rewrapped like any other failure.
     */
    @Override
    public String FirmwareVersionGet() throws GediException {
        try {
            String firmwareVersion;
            firmwareVersion = sdk.getDevicesVersion();

            if (firmwareVersion.isEmpty() && Build.MODEL.equals("GPOS700")) {
                firmwareVersion = "SP_V1.21_B0T0_170920";
            } else if (firmwareVersion.isEmpty()) {
                throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() = firmWareNumber.isEmpty()");
            }

            if (firmwareVersion.length() > 20) {
                firmwareVersion = firmwareVersion.substring(0, 20);
            }

            return firmwareVersion;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", e);
        }
    }

    /**
     * Fills a two-byte buffer through the bridge. A nonzero return code and any exception both end
     * as a bare GediException(10500), with no cause attached.
     */
    @Override
    public boolean TamperStatusGet() throws GediException {
        byte[] buffer = new byte[2];
        int[] length = new int[1];
        logger.debug("[TamperStatusGet] Init.");
        try {
            // Worked example: buffer[1] = 0x30 masks to 0, giving false, while 0x31 masks to 1,
            // giving true.
            if (0 == sdk.readTamperStatus(buffer, length)) {
                logger.debug("[TamperStatusGet] End.");
                // Only the low four bits of the second byte carry the tamper flags; any nonzero
                // bit counts as tampered. The length output is filled by the call but never
                // read.
                int tamperStatus = (buffer[1] & 0xF);
                return (tamperStatus != 0);
            } else {
                throw new GediException(10500);
            }
        } catch (Exception e) {
            throw new GediException(10500);
        }
    }

    /**
     * A null module gives code 4, and a model outside the GPOS780/GPOS700/GPOS700 MINI/GPOS700X
     * list or without "WPOS" in its name gives 10002. L1SW and L1HW parse secure info, and GED
     * returns the firmware version.
     */
    @Override
    public String ModuleVersionGet(GEDI_INFO_e_Module eModule) throws GediException {
        if (eModule == null)
            throw new GediException(4, "[ModuleVersionGet] eModule is null.");
        // Prints the model to standard output on every call that passes the null check.
        System.out.println("valor do modelo: " + Build.MODEL);
        if (!Build.MODEL.equals("GPOS780") &&
                !Build.MODEL.equals("GPOS700") &&
                !Build.MODEL.equals("GPOS700 MINI") &&
                !Build.MODEL.equals("GPOS700X") &&
                !Build.MODEL.contains("WPOS")) {
            throw new GediException(10002, "[ModuleVersionGet] Module version not available for " + Build.MODEL);
        }

        switch (eModule) {
            case PINPAD_HW:
            case PED_HW:
                throw new GediException(10002, "[ModuleVersionGet] Module version not available: " + eModule);
            case L1SW:
                return readL1SoftwareVersion();
            case L1HW:
                return readL1HardwareVersion();
            case GED:
                return FirmwareVersionGet();
        }

        // Reached for any module the switch does not return or throw for, so unlisted enum values
        // also get 10002.
        throw new GediException(10002, "[ModuleVersionGet] Module version not available: " + eModule);
    }

    /**
     * Applies the same null check and model gate as ModuleVersionGet, then returns a fixed string
     * for BOOT or FIRMWARE without touching the bridge. Other values get 10002.
     */
    @Override
    public String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng eModuleEng) throws GediException {
        if (eModuleEng == null)
            throw new GediException(4, "[ModuleVersionGet] eModule is null.");

        if (!Build.MODEL.equals("GPOS780") &&
                !Build.MODEL.equals("GPOS700") &&
                !Build.MODEL.equals("GPOS700 MINI") &&
                !Build.MODEL.equals("GPOS700X") &&
                !Build.MODEL.contains("WPOS")) {
            throw new GediException(10002, "[ModuleVersionGet] Module version not available for " + Build.MODEL);
        }

        switch (eModuleEng) {
            case BOOT:
                return "WPOS-3-PCD-HW P2";
            case FIRMWARE:
                return "WPOS-3-PCD-SW V2.0";
        }

        throw new GediException(10002, "[ModuleVersionGetEng] Module version not available: " + eModuleEng);
    }

    /**
     * Passes the bridge's image version through unchanged. Any exception becomes 10500 with the
     * original as cause.
     */
    @Override
    public int ImgVersionNumberGet() throws GediException {
        try {
            return sdk.getImageVersionNumber();
        } catch (Exception e) {
            throw new GediException(10500, "[ImgVersionNumberGet] Error.", e);
        }
    }

    /**
     * Most answers are constants or depend only on Build.MODEL, e.g. PRINTER is false only on
     * GPOS700 MINI and FLASH is false only on GPOS700. PINPAD breaks out of the switch and so
     * reaches the INVALID_PARAMETER throw at the end.
     */
    @Override
    public boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities eTerminalCapabilities) throws GediException {
        if (eTerminalCapabilities == null) {
            throw new GediException(GEDI_e_Ret.NULL_PARAMETER, "[TerminalCapabilitiesGet] The hardware parameter cannot be null");
        }
        CameraManager manager;
        switch (eTerminalCapabilities) {
            case PINPAD:
                break;
            case PRINTER:
                return !Build.MODEL.equals("GPOS700 MINI");
            case NFC_READER:
                return true;
            case FLASH:
                return !Build.MODEL.equals("GPOS700");
            case SIM_CARD_READER:
                return true;
            case MAGNETIC_STRIPE_CARD_READER:
                return true;
            case BARCODE_READER:
                return true;
            // Counts camera ids rather than checking lens facing: one or more ids means a back
            // camera. A device with one camera reports a back camera but no front camera.
            case BACK_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                    try {
                        return manager.getCameraIdList().length >= 1;
                    } catch (CameraAccessException e) {
                        throw new GediException(GEDI_e_Ret.INFO_ERROR, "[TerminalCapabilitiesGet] BACK_CAMERA");
                    }
                } else {
                    return false;
                }
            // Requires at least two camera ids, on the same counting basis as BACK_CAMERA. Before
            // Lollipop, CameraManager is unavailable, so both camera checks return false.
            case FRONTAL_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                    try {
                        return manager.getCameraIdList().length >= 2;
                    } catch (CameraAccessException e) {
                        throw new GediException(GEDI_e_Ret.INFO_ERROR, "[TerminalCapabilitiesGet] FRONTAL_CAMERA");
                    }
                } else {
                    return false;
                }
            case PHYSICAL_KEYBOARD:
                return false;
        }
        // Reached by PINPAD and by any enum value the switch does not list.
        throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[TerminalCapabilitiesGet] The hardware parameter is invalid");
    }
}

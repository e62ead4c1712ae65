package br.com.gertec.gedi.enums;

/**
 * GEDI return codes. The numbers that the modules also use raw are kept here: where one module
 * throws the number and its sibling throws the constant for the same failure, they must agree.
 * The remaining constants only need numbers of their own.
 */
public enum GEDI_e_Ret {
    ILLEGAL_ARGUMENT(-5),
    OK(0),
    INVALID_PARAMETER(3),
    NULL_PARAMETER(4),
    TIMEOUT(5),
    BUFFER_NOT_ENOUGH(6),
    NOT_SUPPORTED(11),
    NOT_AVAILABLE(10002),
    SYS_ERROR(10100),
    CLOCK_ERROR(10200),
    POWER_NO_BATTERY(10300),
    INFO_ERROR(10500),
    CANNOT_OVERWRITE_SN(10501),
    SN_SIZE_IS_NOT_16_OR_BLANK(10502),
    AUDIO_ERROR(10900),
    LED_ERROR(11000),
    SMART_ERROR(11300),
    SMART_NOT_PRESENT(11301),
    SMART_CARD_READER_DETECT(11303),
    SMART_NOT_RESET(11314),
    EMV_ERROR(11400),
    PRNTR_ERROR(11500),
    PRNTR_NOT_READY(11501),
    PRNTR_OUT_OF_PAPER(11502),
    PRNTR_OVERHEAT(11503),
    CL_ERROR(11600),
    CL_GENERIC_ERROR(11601),
    CL_COLLISION(11602),
    CL_MF_ERROR(11610),
    CL_MF_AUTHENTICATE(11611),
    PM_ERROR(12100),
    PM_INVALID_FILE(12101),
    PM_SIGN_ERROR(12102),
    PM_FILE_NOT_EXISTS(12103),
    // The firmware's install and uninstall results, PackageManager's INSTALL_FAILED_* and
    // DELETE_FAILED_* codes, as GediUpdateManager maps them.
    PM_INSTALL_FAILED_ALREADY_EXISTS(12109),
    PM_INSTALL_FAILED_DUPLICATE_PACKAGE(12110),
    PM_INSTALL_FAILED_INVALID_APK(12112),
    PM_INSTALL_FAILED_INVALID_URI(12113),
    PM_INSTALL_FAILED_INVALID_INSTALL_LOCATION(12114),
    PM_INSTALL_FAILED_MEDIA_UNAVAILABLE(12115),
    PM_INSTALL_FAILED_PACKAGE_CHANGED(12116),
    PM_INSTALL_FAILED_PERMISSION_MODEL_DOWNGRADE(12117),
    PM_DELETE_FAILED_INTERNAL_ERROR(12148),
    PM_DELETE_FAILED_DEVICE_POLICY_MANAGER(12149),
    PM_DELETE_FAILED_USER_RESTRICTED(12150),
    PM_DELETE_FAILED_OWNER_BLOCKED(12151),
    PM_DELETE_FAILED_ABORTED(12152),
    PM_DELETE_FAILED_USED_SHARED_LIBRARY(12153),
    KMS_ERROR(12200),
    KMS_INVALID_INDEX(12201),
    KMS_UPDATE_CLEAR_PIN_WK(12202),
    KMS_INVALID_KEY(12203),
    KMS_INVALID_MODE(12204),
    KMS_PIN_CANCEL(12214),
    KMS_PIN_BYPASS(12215);

    private final int value;

    GEDI_e_Ret(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this number, or null when there is none. */
    public static GEDI_e_Ret valueOf(int value) {
        for (GEDI_e_Ret r : values()) {
            if (r.value == value) {
                return r;
            }
        }
        return null;
    }
}

package br.com.gertec.gedi.enums;

/**
 * GEDI return codes. The numbers that the modules also use raw are kept here: where one module
 * throws the number and its sibling throws the constant for the same failure, they must agree.
 * The remaining constants only need numbers of their own.
 */
public enum GEDI_e_Ret {
    OK(0),
    INVALID_PARAMETER(3),
    NULL_PARAMETER(4),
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
    PRNTR_ERROR(11500),
    PRNTR_NOT_READY(11501),
    PRNTR_OUT_OF_PAPER(11502),
    PRNTR_OVERHEAT(11503),
    CL_ERROR(11600),
    CL_MF_ERROR(11610),
    CL_MF_AUTHENTICATE(11611),
    PM_ERROR(12100),
    PM_INVALID_FILE(12101),
    PM_SIGN_ERROR(12102),
    KMS_ERROR(12200),
    KMS_INVALID_INDEX(12201),
    KMS_INVALID_KEY(12203),
    KMS_INVALID_MODE(12204);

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

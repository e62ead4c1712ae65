package br.com.gertec.gedi.exceptions;

import br.com.gertec.gedi.enums.GEDI_e_Ret;

/**
 * A failed GEDI call. It carries the GEDI return code, given as a GEDI_e_Ret or as its number.
 */
public class GediException extends Exception {
    private final int code;

    public GediException(int code) {
        this(code, null, null);
    }

    public GediException(int code, String message) {
        this(code, message, null);
    }

    /**
     * The message is the cause's toString(), or null when there is no cause.
     */
    public GediException(int code, Throwable cause) {
        this(code, cause == null ? null : cause.toString(), cause);
    }

    public GediException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * The GEDI_e_Ret forms store only the number; getErrorCode maps it back to a constant.
     */
    public GediException(GEDI_e_Ret ret) {
        this(ret.getValue());
    }

    public GediException(GEDI_e_Ret ret, String message) {
        this(ret.getValue(), message);
    }

    public GediException(GEDI_e_Ret ret, String message, Throwable cause) {
        this(ret.getValue(), message, cause);
    }

    /** The code as a GEDI_e_Ret; null when the number has no constant. */
    public GEDI_e_Ret getErrorCode() {
        return GEDI_e_Ret.valueOf(code);
    }
}

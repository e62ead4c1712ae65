package br.com.gertec.gedi.enums;

/** Modules whose version ModuleVersionGetEng gives. */
public enum GEDI_INFO_e_ModuleEng {
    /**
     * FIRMWARE here is separate from the IINFO.FirmwareVersionGet call.
     */
    CL_KO,
    CLVWM_MP,
    BOOT,
    FIRMWARE
}

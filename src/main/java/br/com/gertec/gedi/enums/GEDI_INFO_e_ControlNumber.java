package br.com.gertec.gedi.enums;

/** Control numbers; each line serves its own: SN, CHASSIS, SEAL and the CN_INF_ ones. */
public enum GEDI_INFO_e_ControlNumber {
    /**
     * ControlNumberGet and ControlNumberSet both take one of these constants.
     */
    SN,
    CHASSIS,
    SEAL,
    CN_INF_GEDI,
    CN_INF_SOFTEAM,
    CN_INF_KRB,
    CN_INF_E1
}

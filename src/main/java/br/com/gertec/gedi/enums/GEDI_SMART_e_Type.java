package br.com.gertec.gedi.enums;

/**
 * Chip card protocol reported by a reset.
 */
public enum GEDI_SMART_e_Type {
    /**
     * T1 is the only protocol a reset can report here.
     */
    T1
}

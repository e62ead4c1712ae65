package br.com.gertec.gedi.enums;

/** Where an update file lies; no module reads it, so it names no place yet. */
public enum GEDI_FS_e_Storage {
}

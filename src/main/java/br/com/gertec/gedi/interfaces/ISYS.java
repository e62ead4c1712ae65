package br.com.gertec.gedi.interfaces;

/** System module; the modules offer no call through it. */
public interface ISYS {
}

package br.com.gertec.gedi.interfaces;

/** System module; the modules of this first commit offer no call through it. */
public interface ISYS {
}

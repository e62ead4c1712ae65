package br.com.gertec.gedi;

/** Base of the LED modules (ILED). */
public abstract class LedBase implements ILED {
}

package br.com.gertec.gedi;

/** Base of the LED modules (also known as AbstractLed). */
public abstract class i implements ILED {
}

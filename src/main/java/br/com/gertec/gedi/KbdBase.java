package br.com.gertec.gedi;

/**
 * Base of the keypad modules (IKBD).
 */
public abstract class KbdBase implements IKBD {
}

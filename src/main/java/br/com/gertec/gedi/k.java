package br.com.gertec.gedi;

import br.com.gertec.gedi.interfaces.IPM;

/** Base of the package manager modules (also known as AbstractPM). */
public abstract class k implements IPM {
}

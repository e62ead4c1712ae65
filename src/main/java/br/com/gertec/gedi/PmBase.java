package br.com.gertec.gedi;

import br.com.gertec.gedi.interfaces.IPM;

/** Base of the package manager modules (IPM). */
public abstract class PmBase implements IPM {
}

/*
 * Abstract facade that an app holds instead of the device. Each getter hands out the module for
 * one device interface, and the example drives every concrete facade through the same calls:
 * version, printer, magnetic reader, chip card, then buzzer.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;
import br.com.gertec.gedi.interfaces.IPM;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.interfaces.ISYS;

/**
 * The GEDI facade: one module per device interface.
 */
public abstract class GEDI {
    public abstract String VersionGet();

    public abstract void EnterEng(String engCode) throws GediException;

    public abstract IINFO getINFO();

    public abstract ICRYPT getCRYPT();

    public abstract IKBD getKBD();

    public abstract IKMS getKMS();

    public abstract ISMART getSMART();

    /**
     * The example calls getMSR() once for Read and again for LastErrorGet, after the read.
     */
    public abstract IMSR getMSR();

    public abstract ICL getCL();

    public abstract ICLOCK getCLOCK();

    public abstract IPM getPM();

    public abstract IPRNTR getPRNTR();

    public abstract IAUDIO getAUDIO();

    public abstract ILED getLED();

    public abstract ISYS getSYS();
}

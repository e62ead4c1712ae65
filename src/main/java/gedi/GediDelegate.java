package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.interfaces.ISYS;

/**
 * The system module of GediApp, built like GediSupport: constructed with the bridge, but neither
 * keeps nor uses it.
 */
class GediDelegate implements ISYS {

    private static Logger logger = Logger.getLogger(GediDelegate.class.getName());

    GediDelegate(GediBridge bridge) {
    }
}

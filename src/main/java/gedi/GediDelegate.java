package gedi;

import br.com.gertec.gedi.interfaces.ISYS;

/**
 * The system module of GediApp, built like GediSupport: constructed with the bridge, but neither
 * keeps nor uses it.
 */
class GediDelegate implements ISYS {

    /**
     * The bridge argument is ignored, and the class holds no state.
     */
    GediDelegate(GediBridge bridge) {
    }
}

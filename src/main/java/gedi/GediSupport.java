/*
 * Implements ISYS without adding members, and the constructor ignores the GediService passed in.
 */
package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.interfaces.ISYS;

class GediSupport implements ISYS {

    private static Logger logger = Logger.getLogger(GediSupport.class.getName());

    public GediSupport(GediService service)
    {
    }

}

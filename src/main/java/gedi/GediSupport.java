package gedi;

import br.com.gertec.Logger;
import br.com.gertec.gedi.AbstractModule;

/**
 * Constructed with a service, but neither keeps nor uses it.
 */
class GediSupport extends AbstractModule {

    private static Logger logger = Logger.getLogger(GediSupport.class.getName());

    public GediSupport(GediService service)
    {
    }

}

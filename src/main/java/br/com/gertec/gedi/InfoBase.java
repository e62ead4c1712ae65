package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * Base of the info modules (IINFO). A module either overrides a public call or
 * the hook behind it; what neither gives is not supported.
 */
public abstract class InfoBase implements IINFO {
    /**
     * Overriding the public call bypasses the hook, while overriding the hook keeps the public
     * call's routing.
     */
    @Override
    public void ControlNumberSet(GEDI_INFO_e_ControlNumber controlNumber, String value) throws GediException {
        setControlNumber(controlNumber, value);
    }

    @Override
    public boolean TamperStatusGet() throws GediException {
        return getTamperStatus();
    }

    @Override
    public String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng module) throws GediException {
        return getModuleVersionEng(module);
    }

    /**
     * No hook stands behind this call, so only an override of it gives a version number.
     */
    @Override
    public int ImgVersionNumberGet() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[ImgVersionNumberGet] NOT_SUPPORTED.");
    }

    /** Hook behind ControlNumberSet. */
    public void setControlNumber(GEDI_INFO_e_ControlNumber controlNumber, String value) throws GediException {
        // The messages name the public call rather than the hook, so a log shows what the app
        // called.
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[ControlNumberSet] NOT_SUPPORTED.");
    }

    /** Hook behind TamperStatusGet. */
    public boolean getTamperStatus() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[TamperStatusGet] NOT_SUPPORTED.");
    }

    /** Hook behind ModuleVersionGetEng. */
    public String getModuleVersionEng(GEDI_INFO_e_ModuleEng module) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[ModuleVersionGetEng] NOT_SUPPORTED.");
    }
}

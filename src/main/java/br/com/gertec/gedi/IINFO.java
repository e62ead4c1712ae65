/*
 * Contract for terminal information: control numbers, firmware and module versions, tamper status
 * and hardware capabilities.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.gertec.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.gertec.gedi.exceptions.GediException;

/** Information about the terminal. */
public interface IINFO {
    String ControlNumberGet(GEDI_INFO_e_ControlNumber controlNumber) throws GediException;

    /**
     * InfoBase routes this to its setControlNumber hook, which throws NOT_SUPPORTED unless a
     * module overrides it. TamperStatusGet and ModuleVersionGetEng work the same way.
     */
    void ControlNumberSet(GEDI_INFO_e_ControlNumber controlNumber, String value) throws GediException;

    String FirmwareVersionGet() throws GediException;

    boolean TamperStatusGet() throws GediException;

    String ModuleVersionGet(GEDI_INFO_e_Module module) throws GediException;

    String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng module) throws GediException;

    /**
     * InfoBase throws NOT_SUPPORTED here directly, with no hook behind it.
     */
    int ImgVersionNumberGet() throws GediException;

    boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities capability) throws GediException;
}

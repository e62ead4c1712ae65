/*
 * Contract for the contact chip card and SAM slots, where each call names its slot. The example
 * checks Status and runs ResetEMV at 5 V to read the ATR from abATR. It then sends an APDU, takes
 * the reply bytes and calls PowerOff.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_SMART_st_ResetInfo;

/**
 * Chip card and SAM slots.
 */
public interface ISMART {
    void PowerOff(GEDI_SMART_e_Slot slot) throws GediException;

    GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException;

    GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException;

    GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException;

    byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] apdu) throws GediException;
}

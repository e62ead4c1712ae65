/*
 * Contract for the contactless reader: power control, ISO 14443 polling and EMV reset, APDU
 * exchange, and Mifare block operations. Modules built on ClBase also expose readCardInfo for raw
 * card data. Unless they override getMifareType, those modules answer it with a NOT_SUPPORTED
 * GediException.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.gertec.gedi.structs.GEDI_CL_st_ResetEMVInfo;

/**
 * Contactless card reader: ISO 14443 polling, APDUs and Mifare block access.
 */
public interface ICL {
    void PowerOn() throws GediException;

    void PowerOff() throws GediException;

    byte[] SendAPDU(byte[] abSBuf) throws GediException;

    GEDI_CL_st_ISO_PollingInfo ISO_Polling(int nTimeoutMs) throws GediException;

    GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException;

    void MF_Authentication(int iAuthenticationMode, GEDI_CL_st_MF_Key pstKey, byte[] abUID) throws GediException;

    byte[] MF_SignatureGet(int iInitMode) throws GediException;

    byte[] MF_BlockRead(int nBlockNum) throws GediException;

    void MF_BlockWrite(int nBlockNum, byte[] abWriteData) throws GediException;

    void MF_Increment(int nBlockNum, int value) throws GediException;

    void MF_Decrement(int nBlockNum, int value) throws GediException;

    /**
     * Takes an origin and a destination block number, unlike the single-block value calls around
     * it.
     */
    void MF_Restore(int nBlockNumOrigin, int nBlockNumDest) throws GediException;

    void MF_Transfer(int nBlockNum) throws GediException;

    GEDI_CL_e_MF_Type getMifareType() throws GediException;
}

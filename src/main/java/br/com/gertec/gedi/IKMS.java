/*
 * Contract for key management: erasing and storing keys, and checking whether a key of a given
 * type, purpose and index exists. It also reads a key's check value or DUKPT KSN, encrypts data
 * and captures a PIN block.
 */
package br.com.gertec.gedi;

import java.util.List;

import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Control;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Data;
import br.com.gertec.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.gertec.gedi.structs.GEDI_KMS_st_SaveKey;

/**
 * Key management: keys, their check values and KSNs, data encryption and PIN capture.
 */
public interface IKMS {
    /**
     * KmsBase forwards this to its abstract reset hook, and SavePlainKey to savePlainKey.
     */
    void Reset() throws GediException;

    void SavePlainKey(GEDI_KMS_st_SaveKey pstKeyData) throws GediException;

    boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException;

    byte[] KCVGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException;

    byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException;

    /**
     * Takes the control data, a clear-PIN flag, the data and a list of PIN blocks. KmsBase also
     * declares configurePinInput and getEncryptedPinBlock for its modules to implement.
     */
    GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control pstControlData, boolean isClear,
            GEDI_KMS_st_Data pstData, List<GEDI_KMS_st_PINBlock> lstPINBlock) throws GediException;

    List<GEDI_KMS_st_SaveKey> KeyMapGet() throws GediException;

    GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data pstData) throws GediException;
}

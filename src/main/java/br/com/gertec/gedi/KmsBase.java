package br.com.gertec.gedi;

import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Control;
import br.com.gertec.gedi.structs.GEDI_KMS_st_SaveKey;

/**
 * Base of the key management modules (IKMS). Reset and SavePlainKey run the modules' hooks.
 */
public abstract class KmsBase implements IKMS {
    /**
     * Reset and SavePlainKey add nothing around their hooks, so a module's reset and savePlainKey
     * decide everything, errors included.
     */
    @Override
    public void Reset() throws GediException {
        reset();
    }

    /**
     * The key struct is handed on as the same reference it arrived as; savePlainKey does any
     * checking of it.
     */
    @Override
    public void SavePlainKey(GEDI_KMS_st_SaveKey pstKeyData) throws GediException {
        savePlainKey(pstKeyData);
    }

    /** Erases the keys. */
    public abstract void reset() throws GediException;

    /** Stores a key given in plain text. */
    public abstract void savePlainKey(GEDI_KMS_st_SaveKey pstKeyData) throws GediException;

    /** The control data for a PIN capture. */
    protected abstract byte[] getControlData(GEDI_KMS_st_Control pstControlData) throws GediException;

    /**
     * Sets up PIN entry (timeouts, lengths, null PIN, key callbacks); with isClear the plain PIN
     * is captured into szPIN and its length into pinLen[0]. Returns 0 or a GEDI error code.
     */
    public abstract int configurePinInput(int timeout, int maxTimeout, int minLen, int maxLen, boolean boNullPIN,
            GEDI_KMS_st_Control.Callbacks cb, boolean isClear, byte[] szPIN, int[] pinLen) throws GediException;

    /**
     * Captures an encrypted PIN block with the key of this type and index into abOutput, and the
     * KSN into abKSN for DUKPT keys. Returns 0 or a GEDI error code.
     */
    public abstract int getEncryptedPinBlock(int algo, int uiKeyIndex, byte[] abSK, int mode, String szPan,
            byte[] abOutput, byte[] abKSN) throws GediException;
}

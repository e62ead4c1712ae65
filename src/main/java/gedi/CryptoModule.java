package gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import javax.crypto.Cipher;

/**
 * The crypto module of GediApp: random bytes from the terminal through GediBridge, and AES (ECB, no
 * padding) with a clear key.
 */
class CryptoModule extends br.com.gertec.gedi.d {

    private GediBridge bridge;

    CryptoModule(GediBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public byte[] RNG(int len) throws GediException {
        byte[] buf = new byte[len];
        int ret;
        try {
            ret = bridge.generateRandomNum(len, buf);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] Error.", e);
        }
        if (ret != 0) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] ret=" + ret);
        }
        return buf;
    }

    @Override
    public byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException {
        try {
            return CryptoHelper.run(op == GEDI_CRYPT_e_Op.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, data, false, null, true);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[crypt] Error.", e);
        }
    }
}

package gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * The crypto module of GediApp: random bytes from the terminal through GediBridge, and AES (ECB, no
 * padding) with a clear key.
 */
class CryptoModule extends br.com.gertec.gedi.CryptBase {

    private GediBridge bridge;

    CryptoModule(GediBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public byte[] RNG(int len) throws GediException {
        // A negative len fails here with NegativeArraySizeException, outside the SYS_ERROR
        // wrapping.
        byte[] buf = new byte[len];
        int ret;
        try {
            ret = bridge.generateRandomNum(len, buf);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] Error.", e);
        }
        // Any nonzero return from the terminal is a failure, and buf is not returned.
        if (ret != 0) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] ret=" + ret);
        }
        return buf;
    }

    @Override
    public byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException {
        return CryptoHelper.crypt(op, key, data);
    }
}

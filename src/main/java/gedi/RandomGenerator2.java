package gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * Random numbers from the terminal's secure processor, and AES ECB with a clear key, as the
 * GediApp and GediClient lines' CRYPT modules do.
 */
public class RandomGenerator2 extends br.com.gertec.gedi.CryptBase {
    private GediService driver;

    RandomGenerator2(GediService driver) {
        this.driver = driver;
    }

    @Override
    public byte[] RNG(int len) throws GediException {
        // The array is made outside the try, so a negative len escapes as
        // NegativeArraySizeException.
        byte[] out = new byte[len];
        try {
            // getRandomBytes fills out in place; only a return of 0 counts as success.
            int ret = driver.getRandomBytes(len, out);
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] ret=" + ret);
            }
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            // Other failures become SYS_ERROR, keeping the cause.
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] error.", e);
        }
        return out;
    }

    @Override
    public byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException {
        return CryptoHelper.crypt(op, key, data);
    }
}

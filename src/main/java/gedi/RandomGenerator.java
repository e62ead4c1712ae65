package gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * The CRYPT module of the GediClient line: random bytes from the terminal (RandomService, through
 * GediClient.generateRandom) and AES ECB with a clear key, the cipher KmsPinPad's clear PIN needs
 * (its PIN block is made under the AES key "A0PCLEAR").
 */
class RandomGenerator extends br.com.gertec.gedi.CryptBase {
    private final GediClient client;

    RandomGenerator(GediClient client) {
        this.client = client;
    }

    @Override
    public byte[] RNG(int len) throws GediException {
        // The array is made before the try, so a negative len throws NegativeArraySizeException
        // unwrapped rather than a GediException.
        byte[] data = new byte[len];
        try {
            // generateRandom fills data in place; any nonzero return is a failure and data is not
            // returned.
            int ret = client.generateRandom(len, data);
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] ret=" + ret);
            }
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a RemoteException, becomes SYS_ERROR with the original
            // kept as its cause.
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[RNG] Error.", e);
        }
        return data;
    }

    @Override
    public byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException {
        // The same CryptoHelper call as RandomGenerator2, so both CRYPT modules cipher alike.
        return CryptoHelper.crypt(op, key, data);
    }
}

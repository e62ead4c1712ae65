/*
 * Contract for random bytes of a requested length and for encryption or decryption chosen by
 * GEDI_CRYPT_e_Op.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * Random numbers and symmetric encryption.
 */
public interface ICRYPT {
    byte[] RNG(int len) throws GediException;

    byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException;
}

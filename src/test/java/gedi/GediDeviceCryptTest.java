/*
 * Checks that each RNG call reaches the secure processor, counted by its request tally, and that
 * crypt ciphers a 16-byte block under a 16-byte clear key.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.gertec.gedi.ICRYPT;
import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceCryptTest {

    @Test
    public void takesRandomBytesFromTheSecureProcessorAndCiphersWithAClearKey() throws Exception {
        ICRYPT crypt = GediDeviceHosts.start().getCRYPT();
        int before = GediDeviceHosts.POS.random.requests;
        byte[] first = crypt.RNG(16);
        byte[] second = crypt.RNG(16);
        assertEquals(16, first.length);
        assertFalse(Arrays.equals(first, second));
        assertEquals(before + 2, GediDeviceHosts.POS.random.requests);
        // Key and input start with 0x2b and 0x6b, so toByteArray gives 16 bytes with no sign byte;
        // the result's leading byte 0x3a keeps toString(16) at 32 digits.
        assertEquals("3ad77bb40d7a3660a89ecaf32466ef97", new BigInteger(1, crypt.crypt(GEDI_CRYPT_e_Op.ENCRYPTION,
                new BigInteger("2b7e151628aed2a6abf7158809cf4f3c", 16).toByteArray(), new BigInteger("6bc1bee22e409f96e93d7e117393172a", 16).toByteArray())).toString(16));
    }
}

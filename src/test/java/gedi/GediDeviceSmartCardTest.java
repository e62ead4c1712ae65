/*
 * Exercises the smart card interface against the chip reader of GediDeviceHosts.POS, whose slots
 * hold cards built by a helper that tags every APDU reply with its own byte. The tests check card
 * presence per slot, that an APDU fails until its slot is reset, and that ResetEMV and
 * WarmResetEMV return the card's ATR. They also check that each slot keeps its own power state, so
 * resetting or powering off one slot leaves the other's APDUs going where they are addressed. A
 * slot without a card and a powered-off slot fail with the messages and codes asserted.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.com.gertec.gedi.ISMART;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceSmartCardTest {

    /**
     * Builds a card that returns the given ATR on reset and answers any command with four bytes:
     * the tag, the command's second byte, then 90 00. For command 00 A4 04 00 and tag 01 the reply
     * is 01 A4 90 00, so each reply names the card that produced it. The command must be at least
     * two bytes long.
     */
    private static DeviceHostIcReader.Card card(byte[] atr, byte tag) {
        DeviceHostIcReader.Card card = new DeviceHostIcReader.Card();
        card.atr = atr;
        card.apdu = command -> new byte[] {tag, command[1], (byte) 0x90, 0x00};
        return card;
    }

    @Test
    public void resetsAndTalksToTheUserCardAndASam() throws Exception {
        ISMART smart = GediDeviceHosts.start().getSMART();
        DeviceHostIcReader reader = GediDeviceHosts.POS.chip;
        // Empties slot 0, which earlier tests may have filled, so the first Status can report
        // ABSENT.
        reader.slots[0] = null;
        assertEquals(GEDI_SMART_e_Status.ABSENT, smart.Status(GEDI_SMART_e_Slot.USER));
        byte[] userAtr = {0x3B, 0x65, 0x00, 0x00, 0x20};
        reader.slots[0] = card(userAtr, (byte) 0x01);
        // Slot index 1 holds the card that SAM_1 reaches, as the SAM_1 asserts below show.
        reader.slots[1] = card(new byte[] {0x3B, 0x02, 0x14, 0x50}, (byte) 0x02);
        assertEquals(GEDI_SMART_e_Status.PRESENT, smart.Status(GEDI_SMART_e_Slot.USER));
        assertEquals(GEDI_SMART_e_Status.PRESENT, smart.Status(GEDI_SMART_e_Slot.SAM_1));
        // A present card that has not been reset yet refuses APDUs.
        assertThrows(GediException.class, () -> smart.SendAPDU(GEDI_SMART_e_Slot.USER, new byte[] {0x00, (byte) 0xA4}));

        // Any voltage will do here, so the first enum value is passed. The ATR returned must equal
        // the stored one byte for byte.
        assertArrayEquals(userAtr, smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.values()[0]).abATR);
        assertArrayEquals(new byte[] {0x01, (byte) 0xA4, (byte) 0x90, 0x00},
                smart.SendAPDU(GEDI_SMART_e_Slot.USER, new byte[] {0x00, (byte) 0xA4, 0x04, 0x00}));
        assertArrayEquals(userAtr, smart.WarmResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.values()[0]).abATR);
        smart.PowerOff(GEDI_SMART_e_Slot.USER);

        assertArrayEquals(new byte[] {0x3B, 0x02, 0x14, 0x50},
                smart.ResetEMV(GEDI_SMART_e_Slot.SAM_1, GEDI_SMART_e_Voltage.values()[0]).abATR);
        assertArrayEquals(new byte[] {0x02, (byte) 0xB0, (byte) 0x90, 0x00},
                smart.SendAPDU(GEDI_SMART_e_Slot.SAM_1, new byte[] {0x00, (byte) 0xB0, 0x00, 0x00}));
        smart.PowerOff(GEDI_SMART_e_Slot.SAM_1);
        // This test puts no card where SAM_2 reaches, and ResetEMV there fails with
        // SMART_CARD_READER_DETECT and the exact message asserted.
        GediException none = assertThrows(GediException.class,
                () -> smart.ResetEMV(GEDI_SMART_e_Slot.SAM_2, GEDI_SMART_e_Voltage.values()[0]));
        assertEquals("[ResetEMV] cardReaderDetact ret=1", none.getMessage());
        assertEquals(GEDI_e_Ret.SMART_CARD_READER_DETECT, none.getErrorCode());
    }

    @Test
    public void sendsEachApduToTheSlotItNamesUntilThatSlotIsPoweredOff() throws Exception {
        ISMART smart = GediDeviceHosts.start().getSMART();
        DeviceHostIcReader reader = GediDeviceHosts.POS.chip;
        reader.slots[0] = card(new byte[] {0x3B, 0x00}, (byte) 0x01);
        reader.slots[1] = card(new byte[] {0x3B, 0x01}, (byte) 0x02);
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00};
        byte[] user = {0x01, (byte) 0xA4, (byte) 0x90, 0x00};
        byte[] sam = {0x02, (byte) 0xA4, (byte) 0x90, 0x00};

        smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.values()[0]);
        // SAM_1 reports PRESENT before it has been reset, while only USER is powered.
        assertEquals(GEDI_SMART_e_Status.PRESENT, smart.Status(GEDI_SMART_e_Slot.SAM_1));
        assertArrayEquals(user, smart.SendAPDU(GEDI_SMART_e_Slot.USER, select));
        // Resetting SAM_1 after USER must not redirect USER's later APDUs. The first byte of each
        // reply, 01 or 02, shows which card answered.
        smart.ResetEMV(GEDI_SMART_e_Slot.SAM_1, GEDI_SMART_e_Voltage.values()[0]);
        assertArrayEquals(user, smart.SendAPDU(GEDI_SMART_e_Slot.USER, select));
        assertArrayEquals(sam, smart.SendAPDU(GEDI_SMART_e_Slot.SAM_1, select));

        smart.PowerOff(GEDI_SMART_e_Slot.USER);
        // Powering off USER ends only its own session: USER's APDU now fails with this message,
        // while SAM_1 still answers.
        GediException off = assertThrows(GediException.class, () -> smart.SendAPDU(GEDI_SMART_e_Slot.USER, select));
        assertEquals("[SendAPDU] fposRet=1", off.getMessage());
        assertArrayEquals(sam, smart.SendAPDU(GEDI_SMART_e_Slot.SAM_1, select));
    }
}

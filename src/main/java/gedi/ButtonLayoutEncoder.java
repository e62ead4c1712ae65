package gedi;

import android.widget.Button;

/**
 * Encodes the app's PIN keypad for the secure processor: one mode byte (0), then for each button
 * its on-screen bounds as four little-endian shorts (left, top, right, bottom). Thirteen buttons
 * give the 105-byte layout that GediPinPad.buildPinBlock also builds.
 */
class ButtonLayoutEncoder {

    static byte[] encodeButtonBounds(Button[] buttons) {
        // Byte 0 is left at 0, the mode byte. Thirteen buttons give 1 + 8 * 13 = 105 bytes.
        byte[] layout = new byte[1 + 8 * buttons.length];
        int[] pos = new int[2];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].getLocationOnScreen(pos);
            int[] bounds = {pos[0], pos[1], pos[0] + buttons[i].getWidth(), pos[1] + buttons[i].getHeight()};
            for (int j = 0; j < 4; j++) {
                // The low byte comes first: a left edge of 300 (0x012C) is stored as 0x2C, 0x01.
                layout[1 + 8 * i + 2 * j] = (byte) bounds[j];
                layout[2 + 8 * i + 2 * j] = (byte) (bounds[j] >> 8);
            }
        }
        return layout;
    }

    /** The pinpad's "algorithm" value is the ISO 9564 PIN block format number (0, 1, 3 or 4). */
    static int modelToButtonCode(int pinBlockFormat) {
        return pinBlockFormat;
    }
}

package gedi;

/**
 * One Data Matrix encodation mode (0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base 256), run by
 * {@link FrameUtils#encode} while it is the current mode.
 */
interface Encoder {

    int getEncodingType();

    /**
     * Encoders read from context.pos and name the next mode through switchEncoder.
     */
    void encode(EncodeContext context);
}

package br.com.gertec.gedi.structs;

import android.graphics.Paint;

/** How a text line is printed: its paint, left offset and the space below each line, in dots. */
public class GEDI_PRNTR_st_StringConfig implements Cloneable {
    /**
     * The constructor shares this paint with the caller; clone() gives the copy its own.
     */
    public Paint paint;
    public int offset;
    public int lineSpace;

    public GEDI_PRNTR_st_StringConfig(Paint paint) {
        this.paint = paint;
    }

    /** A copy with its own Paint, so the printers may change the copy's paint. */
    @Override
    public GEDI_PRNTR_st_StringConfig clone() {
        try {
            GEDI_PRNTR_st_StringConfig copy = (GEDI_PRNTR_st_StringConfig) super.clone();
            copy.paint = new Paint(paint);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

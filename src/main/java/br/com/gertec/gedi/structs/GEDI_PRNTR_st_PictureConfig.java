package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Alignment;

/** How a picture is printed; a width or height of 0 keeps the bitmap's own. */
public class GEDI_PRNTR_st_PictureConfig implements Cloneable {
    public GEDI_PRNTR_e_Alignment alignment;
    public int offset;
    public int width;
    public int height;
    public boolean color;

    /**
     * A shallow copy, because all the fields are primitives or an enum and nothing is shared.
     */
    @Override
    public GEDI_PRNTR_st_PictureConfig clone() {
        try {
            return (GEDI_PRNTR_st_PictureConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class is Cloneable.
            throw new AssertionError(e);
        }
    }
}

/*
 * Settings for one printed barcode: symbology, alignment, size and white space. The fields are
 * enums and ints, so a clone shares nothing that can change.
 */
package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_BarCodeType;

/** How a barcode is printed. */
public class GEDI_PRNTR_st_BarCodeConfig implements Cloneable {
    public GEDI_PRNTR_e_BarCodeType barCodeType;
    public GEDI_PRNTR_e_Alignment alignment;
    public int width;
    public int height;
    public int white_Space;

    @Override
    public GEDI_PRNTR_st_BarCodeConfig clone() {
        try {
            return (GEDI_PRNTR_st_BarCodeConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable, and the AssertionError
            // marks that.
            throw new AssertionError(e);
        }
    }
}

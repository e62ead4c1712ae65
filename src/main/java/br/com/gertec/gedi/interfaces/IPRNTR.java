/*
 * Every printer call reports failure by throwing GediException, while paper and heat problems can
 * also be read as a value through Status.
 */
package br.com.gertec.gedi.interfaces;

import android.graphics.Bitmap;

import br.com.gertec.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_StringConfig;

/** Printer: the Draw calls queue a job, Output prints it. */
public interface IPRNTR {
    GEDI_PRNTR_e_Status Status() throws GediException;

    void Init() throws GediException;

    void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text) throws GediException;

    void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap image) throws GediException;

    /**
     * Adds empty space of the given height to the job.
     */
    void DrawBlankLine(int height) throws GediException;

    void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String data) throws GediException;

    void Output() throws GediException;

    /**
     * The usage read here is cleared by ResetPaperUsage.
     */
    int GetPaperUsage() throws GediException;

    void ResetPaperUsage() throws GediException;

    /**
     * Takes one of three levels, and GEDI_PRNTR_e_PrintDensity maps each level to its number.
     */
    void SetPrintDensity(GEDI_PRNTR_e_PrintDensity density) throws GediException;

    /**
     * Sets the threshold as a plain number, unlike the density's enum levels.
     */
    void SetPrintThreshold(int threshold) throws GediException;
}

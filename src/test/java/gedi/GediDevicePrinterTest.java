/*
 * Drives the printer interface that GediDeviceHosts.start() hands out, and checks what reaches the
 * POS host's printer: the bitmaps and barcodes it receives, its density and alignment, and the
 * paper count. GediDeviceHosts.POS is static and keeps whatever earlier tests left in it, so each
 * test first clears or sets the host printer's fields. The three tests cover a full job, an
 * out-of-paper report, and an Output that fails part way.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Paint;

import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_StringConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDevicePrinterTest {

    @Test
    public void printsTextPictureBlankLineAndBarcodeAndCountsThePaper() throws Exception {
        IPRNTR printer = GediDeviceHosts.start().getPRNTR();
        DeviceHostPrinter terminal = GediDeviceHosts.POS.printer;
        // The lists grow with every Output, so they are emptied here to make the indexes asserted
        // below start at this job.
        terminal.bitmaps.clear();
        terminal.barcodes.clear();
        terminal.paper = true;

        printer.Init();
        assertEquals(GEDI_PRNTR_e_Status.OK, printer.Status());
        // Setting 500 first shows that ResetPaperUsage clears what the host had counted, so the
        // total checked at the end holds only this job's rows.
        terminal.paperUsed = 500;
        printer.ResetPaperUsage();
        printer.SetPrintDensity(GEDI_PRNTR_e_PrintDensity.HIGH);
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(new Paint()), "Total 10,00");
        GEDI_PRNTR_st_PictureConfig picture = new GEDI_PRNTR_st_PictureConfig();
        picture.width = 100;
        picture.height = 50;
        // A 200 by 100 bitmap drawn with a 100 by 50 config reaches the host as bitmap 1 at that
        // smaller size.
        printer.DrawPictureExt(picture, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        printer.DrawBlankLine(10);
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        barcode.alignment = GEDI_PRNTR_e_Alignment.CENTER;
        barcode.width = 200;
        barcode.height = 200;
        printer.DrawBarCode(barcode, "0123456789");
        printer.Output();

        // The host receives three bitmaps: the text, the picture and the blank line. The QR code
        // goes to the barcode list instead. HIGH density arrives as 3 and CENTER alignment as 2.
        assertEquals(3, terminal.density);
        assertEquals(3, terminal.bitmaps.size());
        assertEquals(100, terminal.bitmaps.get(1).getWidth());
        assertEquals(50, terminal.bitmaps.get(1).getHeight());
        assertEquals(7, terminal.bitmaps.get(2).getHeight());
        assertEquals("0123456789", terminal.barcodes.get(0));
        assertEquals(0, terminal.barcodeOptions.get(0).getInt("mode"));
        assertEquals(2, terminal.alignment);
        // Paper usage sums every drawn height: the text's own height, 50 for the picture, 7 for
        // the blank line and 200 for the QR code. A 30-row text line, for example, would give 287.
        int rows = terminal.bitmaps.get(0).getHeight() + 50 + 7 + 200;
        assertEquals(rows, printer.GetPaperUsage());
    }

    @Test
    public void reportsOutOfPaper() throws Exception {
        IPRNTR printer = GediDeviceHosts.start().getPRNTR();
        GediDeviceHosts.POS.printer.paper = true;
        printer.Init();
        // The paper goes only after Init, so the check shows that Status and Output read the paper
        // state at their own call.
        GediDeviceHosts.POS.printer.paper = false;
        assertEquals(GEDI_PRNTR_e_Status.OUT_OF_PAPER, printer.Status());
        assertEquals(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, assertThrows(GediException.class, printer::Output).getErrorCode());
        // Put back for the other tests, which share the POS host.
        GediDeviceHosts.POS.printer.paper = true;
    }

    @Test
    public void anOutputThatFailsKeepsOnlyWhatWasNotPrinted() throws Exception {
        IPRNTR printer = GediDeviceHosts.start().getPRNTR();
        DeviceHostPrinter terminal = GediDeviceHosts.POS.printer;
        terminal.bitmaps.clear();
        terminal.paper = true;
        printer.Init();
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(new Paint()), "Total 10,00");
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        // Unlike the first test, this barcode is given no width or height, and the Output below
        // fails.
        printer.DrawBarCode(barcode, "0123456789");

        assertThrows(GediException.class, printer::Output);
        // The second Output fails as well but adds no bitmap. The text printed by the first
        // attempt is not sent again, so the host holds one bitmap.
        assertThrows(GediException.class, printer::Output);
        assertEquals(1, terminal.bitmaps.size());
    }
}

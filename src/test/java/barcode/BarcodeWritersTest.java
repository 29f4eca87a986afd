/*
 * Checks the app's barcode writers: QrCodeWriter's sizing and its margin and error-correction
 * hints, MultiFormatWriter's dispatch to ZXing's writer for each format, Pdf417Writer's
 * orientation and scaling, and the errors raised for empty text or an unsupported format.
 */
package barcode;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.EAN8Writer;

import org.junit.Test;

import java.util.Map;

import app.qrcode.QrCodeWriter;
import barcode.pdf417.Pdf417Writer;

public class BarcodeWritersTest {

    @Test
    public void writersEncodeQrAndEachFormatTheyDispatch() throws Exception {
        // A 21-module symbol with quiet zone 4 in 100 px: cell 3, centred at 18 px.
        BitMatrix qr = new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 100, 100, null);
        // 100 px holds 29 cells of 3 px (87 px), leaving 13 px, of which 6 fall before the code.
        // So 6 + 4 × 3 = 18 is the first dark column and 18 + 21 × 3 − 1 = 80 is the last.
        assertEquals(100, qr.getWidth());
        assertTrue(qr.get(18, 18) && qr.get(80, 18));
        assertFalse(qr.get(17, 18) || qr.get(81, 18));

        MultiFormatWriter writer = new MultiFormatWriter();
        // A width and height of 0 give the natural size: 21 modules plus 4 on each side.
        assertEquals(29, writer.encode("hello", BarcodeFormat.QR_CODE, 0, 0).getWidth());
        // BitMatrix equality shows that each format went to the matching ZXing writer.
        assertEquals(new EAN8Writer().encode("1234567", BarcodeFormat.EAN_8, 0, 0),
                writer.encode("1234567", BarcodeFormat.EAN_8, 0, 0));
        assertEquals(new DataMatrixWriter().encode("AB12", BarcodeFormat.DATA_MATRIX, 40, 40),
                writer.encode("AB12", BarcodeFormat.DATA_MATRIX, 40, 40));
    }

    @Test
    public void qrLevelAndMarginComeFromHints() throws Exception {
        QrCodeWriter writer = new QrCodeWriter();
        String text = "hello world 12345";
        // The text fits version 1 (21 modules) at the default level. A margin given as the string
        // "2" still adds 2 × 2, giving 25.
        assertEquals(21, writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 0)).getWidth());
        assertEquals(25, writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, "2")).getWidth());
        // Level H needs more room, so the same text grows to version 3, which is 29 modules.
        assertEquals(29, writer.encode(text, BarcodeFormat.QR_CODE, 0, 0,
                Map.of(EncodeHintType.MARGIN, 0, EncodeHintType.ERROR_CORRECTION, "H")).getWidth());
    }

    @Test
    public void pdf417TurnsToTheRequestedOrientationAndScalesUpOnly() throws Exception {
        Pdf417Writer writer = new Pdf417Writer();
        BitMatrix wide = writer.encode("PDF417 text", BarcodeFormat.PDF_417, 1000, 100, null);
        BitMatrix tall = writer.encode("PDF417 text", BarcodeFormat.PDF_417, 100, 1000, null);
        BitMatrix small = writer.encode("PDF417 text", BarcodeFormat.PDF_417, 10, 1, null);
        // A tall request gives the wide symbol turned a quarter, so the sizes swap.
        assertEquals(wide.getWidth(), tall.getHeight());
        assertEquals(wide.getHeight(), tall.getWidth());
        assertTrue(tall.getHeight() > tall.getWidth());
        // A 10 × 1 px request is not shrunk below the symbol's natural size, so it stays over 60
        // wide, while larger requests are scaled up.
        assertTrue(small.getWidth() < wide.getWidth() && small.getWidth() > 60);
        // Margin 40 widens the small symbol by 20, which is 10 px per side more than the default
        // margin.
        assertEquals(small.getWidth() + 20, writer.encode("PDF417 text", BarcodeFormat.PDF_417, 10, 1,
                Map.of(EncodeHintType.MARGIN, 40)).getWidth());
    }

    @Test
    public void emptyTextAndWrongFormatsFail() {
        // Empty text, or a format the writer does not handle, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new QrCodeWriter().encode("", BarcodeFormat.QR_CODE, 10, 10, null));
        assertThrows(IllegalArgumentException.class,
                () -> new QrCodeWriter().encode("x", BarcodeFormat.EAN_8, 10, 10, null));
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("x", BarcodeFormat.QR_CODE, 10, 10, null));
        assertThrows(IllegalArgumentException.class,
                () -> new MultiFormatWriter().encode("x", BarcodeFormat.MAXICODE, 10, 10));
    }
}

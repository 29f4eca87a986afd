/*
 * Encodes a string as a QR code with ZXing and scales the symbol into a BitMatrix at least as
 * large as requested. encode checks its inputs, takes error correction level and quiet-zone width
 * from hints (defaults L and 4 modules), lets Encoder build the symbol, and renderMatrix centers
 * it with a whole-number cell size.
 */
package app.qrcode;

import com.google.zxing.qrcode.encoder.QRCode;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import barcode.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    /**
     * Cell size is the largest whole number that fits the padded symbol both ways; leftover pixels
     * split evenly on each side. Example: a 21-module symbol with quiet zone 4 pads to 29, so at
     * 100x100 the cell size is 100/29 = 3 and left padding is (100 - 63)/2 = 18.
     */
    private static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix matrix = code.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }

        int symbolWidth = matrix.getWidth();
        int symbolHeight = matrix.getHeight();
        int symbolCellSize = 1;
        int paddedWidth = symbolWidth + (quietZone * 2);
        int paddedHeight = symbolHeight + (quietZone * 2);

        // Smaller requests, including 0, grow to the padded size, so the symbol is never clipped;
        // at width 0 the example above gives 29 pixels, cell size 1 and padding 4.
        int finalWidth = Math.max(width, paddedWidth);
        int finalHeight = Math.max(height, paddedHeight);

        int outputCellSize = Math.min(finalWidth / paddedWidth, finalHeight / paddedHeight);

        int leftPadding = (finalWidth - (symbolWidth * outputCellSize)) / 2;
        int topPadding = (finalHeight - (symbolHeight * outputCellSize)) / 2;

        BitMatrix output = new BitMatrix(finalWidth, finalHeight);
        for (int y = 0, outputY = topPadding; y < symbolHeight; y++, outputY += outputCellSize) {
            // Write the contents of this row of the barcode
            for (int x = 0, outputX = leftPadding; x < symbolWidth; x++, outputX += outputCellSize) {
                // Modules holding 1 are dark and fill a cell-sized square; every other pixel stays
                // clear.
                if (matrix.get(x, y) == symbolCellSize) {
                    output.setRegion(outputX, outputY, outputCellSize, outputCellSize);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Accepts a level or its name as text, since the hint goes through toString and
                // valueOf; an unknown name throws IllegalArgumentException.
                level = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A non-numeric margin throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        return renderMatrix(Encoder.encode(contents, level, hints), width, height, quietZone);
    }
}

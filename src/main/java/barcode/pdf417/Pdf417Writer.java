/*
 * Encodes text as a PDF417 barcode into a ZXing BitMatrix. encode reads optional hints into a
 * PDF417 encoder. encodeLowLevel generates the symbol, gives it a quarter turn when its shape
 * disagrees with the requested width and height, and picks the largest whole scale that fits.
 * buildBitMatrix then copies the modules into a matrix with a margin on every side. At scale 1 the
 * output can exceed the requested size.
 */
package barcode.pdf417;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import barcode.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

public final class Pdf417Writer implements Writer {
    /**
     * The output is cols+2*margin wide and rows+2*margin tall. Rows are written bottom-up, so
     * input row 0 lands on the lowest line inside the margin. With 3 rows and margin 2 the height
     * is 7, and rows 0, 1 and 2 go to y=4, 3 and 2. Only cells equal to 1 are set.
     */
    private static BitMatrix buildBitMatrix(byte[][] input, int margin) {
        int doubleMargin = margin * 2;
        BitMatrix bitMatrix = new BitMatrix(input[0].length + doubleMargin, input.length + doubleMargin);
        bitMatrix.clear();
        int y = (bitMatrix.getHeight() - margin) - 1;
        int row = 0;
        while (row < input.length) {
            byte[] rowBits = input[row];
            for (int x = 0; x < input[0].length; x++) {
                if (rowBits[x] == 1) {
                    bitMatrix.set(x + margin, y);
                }
            }
            row++;
            y--;
        }
        return bitMatrix;
    }

    private static BitMatrix encodeLowLevel(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // Uses scale 1 across and 4 down, so each module is four times taller than it is wide.
        byte[][] matrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotate when the requested orientation differs from the code's orientation
        if ((height > width) != (matrix[0].length < matrix.length)) {
            matrix = rotate(matrix);
            rotated = true;
        }
        // Takes the whole-number fit on each axis and keeps the smaller one. For example, 100x60
        // modules into 400x200 gives 4 and 3, so the scale is 3 and the matrix is regenerated at 3
        // by 12.
        int scale = width / matrix[0].length;
        int scaleY = height / matrix.length;
        if (scale >= scaleY) {
            scale = scaleY;
        }
        if (scale > 1) {
            // Regenerates the matrix from the encoder's unrotated matrix to keep the 1:4 module
            // ratio, so the same rotation must be applied again.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) {
                scaledMatrix = rotate(scaledMatrix);
            }
            return buildBitMatrix(scaledMatrix, margin);
        }
        return buildBitMatrix(matrix, margin);
    }

    /**
     * Turns the matrix a quarter turn clockwise: input row r becomes output column rows-1-r. The
     * top-left cell ends at the top right, and width and height swap.
     */
    private static byte[][] rotate(byte[][] input) {
        byte[][] rotated = new byte[input[0].length][input.length];
        for (int row = 0; row < input.length; row++) {
            int inverseRow = (input.length - row) - 1;
            for (int col = 0; col < input[0].length; col++) {
                rotated[col][inverseRow] = input[row][col];
            }
        }
        return rotated;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format == BarcodeFormat.PDF_417) {
            PDF417 encoder = new PDF417();
            int margin = 30;
            int errorCorrectionLevel = 2;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                    encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                    encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                    Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                    encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                    encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
                }
            } else {
                errorCorrectionLevel = 2;
                margin = 30;
            }
            return encodeLowLevel(encoder, contents, errorCorrectionLevel, width, height, margin);
        }
        throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }
}

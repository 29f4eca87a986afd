/*
 * Declares one operation: encode the contents as the given barcode format into a bit matrix of the
 * requested size, with optional hints.
 */
package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public interface Writer {

  BitMatrix encode(String contents,
                   BarcodeFormat format,
                   int width,
                   int height,
                   Map<EncodeHintType,?> hints) throws WriterException;

}

/*
 * Chooses a format-specific writer from the ZXing library for the requested barcode format and
 * hands the whole request to it. It implements the library's Writer interface, not the local one.
 * The four-argument encode calls the five-argument one with null hints. That method builds a new
 * writer in a switch and returns the writer's bit matrix unchanged. Any format without a case
 * throws IllegalArgumentException.
 */
package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * This is a factory class which finds the appropriate Writer implementation for the BarcodeFormat
 * requested and encodes the barcode with the supplied contents.
 */
public final class MultiFormatWriter implements Writer {

  /**
   * Passes null hints, so the chosen format writer gets no options at all.
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) throws WriterException {

      // A new writer is created on every call, so separate calls share no writer state.
      Writer writer;
      // Switching on a null format throws NullPointerException before any case is reached.
      switch (format) {
          case EAN_8:
              writer = new EAN8Writer();
              break;
          case UPC_E:
              writer = new UPCEWriter();
              break;
          case EAN_13:
              writer = new EAN13Writer();
              break;
          case UPC_A:
              writer = new UPCAWriter();
              break;
          case QR_CODE:
              writer = new QRCodeWriter();
              break;
          case CODE_39:
              writer = new Code39Writer();
              break;
          case CODE_93:
              writer = new Code93Writer();
              break;
          case CODE_128:
              writer = new Code128Writer();
              break;
          case ITF:
              writer = new ITFWriter();
              break;
          case PDF_417:
              writer = new PDF417Writer();
              break;
          case CODABAR:
              writer = new CodaBarWriter();
              break;
          case DATA_MATRIX:
              writer = new DataMatrixWriter();
              break;
          case AZTEC:
              writer = new AztecWriter();
              break;
          // Reached by every format the switch does not list. The error names that format.
          default:
              throw new IllegalArgumentException("No encoder available for format " + format);
      }
      // Contents, size and hints go to the chosen writer as given. Its WriterException reaches the
      // caller unchanged.
      return writer.encode(contents, format, width, height, hints);
  }

}

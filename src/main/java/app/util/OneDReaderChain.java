/*
 * Builds an ordered list of one-dimensional barcode readers from the decode hints, then tries them
 * in turn on one image row and returns the first result any of them produces. The list is fixed at
 * construction. Null hints, a missing format list, or a list naming no 1-D format installs every
 * reader.
 */
package app.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.*;
import com.google.zxing.oned.rss.RSS14Reader;
import com.google.zxing.oned.rss.expanded.RSSExpandedReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class OneDReaderChain extends OneDReader {

  /**
   * Set once in the constructor and never empty; its order is the order in which decode tries the
   * readers.
   */
  private final OneDReader[] readers;

  public OneDReaderChain(Map<DecodeHintType,?> hints) {
    Collection<BarcodeFormat> possibleFormats = hints == null ? null :
        (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    // Only the presence of this key matters, so any non-null value turns on the Code 39 check
    // digit.
    boolean useCode39CheckDigit = hints != null &&
        hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;
    Collection<OneDReader> readers = new ArrayList<OneDReader>();
    if (possibleFormats != null) {
      // All four UPC and EAN formats share one MultiFormatUPCEANReader, which receives the full
      // hints.
      if (possibleFormats.contains(BarcodeFormat.EAN_13) ||
              possibleFormats.contains(BarcodeFormat.UPC_A) ||
              possibleFormats.contains(BarcodeFormat.EAN_8) ||
              possibleFormats.contains(BarcodeFormat.UPC_E)) {
        readers.add(new MultiFormatUPCEANReader(hints));
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_39)) {
        readers.add(new Code39Reader(useCode39CheckDigit));
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_93)) {
        readers.add(new Code93Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_128)) {
        readers.add(new Code128Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.ITF)) {
        readers.add(new ITFReader());
      }
      if (possibleFormats.contains(BarcodeFormat.CODABAR)) {
        readers.add(new CodaBarReader());
      }
      if (possibleFormats.contains(BarcodeFormat.RSS_14)) {
          readers.add(new RSS14Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.RSS_EXPANDED)) {
          readers.add(new RSSExpandedReader());
      }
    }
    // Here Code39Reader is built without arguments, so the check-digit hint has no effect on this
    // fallback list.
    if (readers.isEmpty()) {
      readers.add(new MultiFormatUPCEANReader(hints));
      readers.add(new Code39Reader());
      readers.add(new CodaBarReader());
      readers.add(new Code93Reader());
      readers.add(new Code128Reader());
      readers.add(new ITFReader());
        readers.add(new RSS14Reader());
        readers.add(new RSSExpandedReader());
    }
    this.readers = readers.toArray(new OneDReader[readers.size()]);
  }

  @Override
  public Result decodeRow(int row,
                            BitArray image,
                            Map<DecodeHintType,?> hints) throws DecodeException {

    for (OneDReader reader : readers) {
      try {
        // The first reader that succeeds wins, so list order decides the winner. A
        // ReaderException moves on to the next reader; any other exception propagates at
        // once.
        return reader.decodeRow(row, image, hints);
      } catch (ReaderException ignored) {
      }
    }
    // Reached only after every reader has failed on this row.
    throw DecodeException.create();
  }

  @Override
  public void reset() {
    for (OneDReader reader : readers) {
      reader.reset();
    }
  }

}

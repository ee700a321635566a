/*
 * Extracts the raw data codewords from a sampled QR symbol held in a square BitMatrix. The
 * constructor rejects sizes that are not QR sizes. readFormatInfo and readVersion read the encoded
 * metadata and cache it, and readCodewords uses both to remove the data mask and walk the data
 * modules in the standard zigzag order. setTransposed makes every read swap x and y and clears
 * both caches, and mirror swaps the matrix itself across its diagonal, so a symbol read the wrong
 * way round can be retried. Unmasking changes the matrix in place.
 */
package app.util;

final class QrMatrixReader {
  private final BitMatrix matrix;
  private FormatInfo formatInfo;
  private Version version;
  private boolean transposed;

  QrMatrixReader(BitMatrix matrix) {
    int dim = matrix.getDimension();
    // QR sizes are 17 + 4 × version, so a valid dimension is at least 21 and leaves remainder 1
    // when divided by 4: 21 and 25 pass, 23 fails.
    if (dim < 21 || (dim & 0x03) != 1) {
      throw StackFreeException.getInstance();
    }
    this.matrix = matrix;
  }

  /**
   * Shifts prev left and puts the module at (x, y) in the low bit, swapping the coordinates when
   * transposed, so the first bit read ends up most significant.
   */
  private int appendBit(int x, int y, int prev) {
  	return (transposed ? matrix.get(y, x) : matrix.get(x, y)) ? (prev << 1) | 0x1 : prev << 1;
  }
  
  FormatInfo readFormatInfo() {
    if (formatInfo != null) {
      return formatInfo;
    }
    // Read top-left format info bits
    int formatInfoBits1 = 0;

    // bit 0-5
    for (int x = 0; x < 6; x++) {
      formatInfoBits1 = appendBit(x, 8, formatInfoBits1);
    }
    // bit 6 is not part of the format bitstring.

    // bit 7, 8
    formatInfoBits1 = appendBit(7, 8, formatInfoBits1);
    formatInfoBits1 = appendBit(8, 8, formatInfoBits1);
    formatInfoBits1 = appendBit(8, 7, formatInfoBits1);

    // Skip bit 9 is not part of the format bitstring
    for (int y = 5; y >= 0; y--) {
      formatInfoBits1 = appendBit(8, y, formatInfoBits1);
    }

    // Read the top-right/bottom-left pattern too
    int dimension = matrix.getDimension();

    // The second copy is also 15 bits: seven read upward along column 8 from the bottom row, then
    // eight along row 8 across the rightmost eight columns.
    int formatInfoBits2 = 0;
    int jMin = dimension - 7;
    for (int y = dimension - 1; y >= jMin; y--) {
      formatInfoBits2 = appendBit(8, y, formatInfoBits2);
    }
    for (int x = dimension - 8; x < dimension; x++) {
      formatInfoBits2 = appendBit(x, 8, formatInfoBits2);
    }

    // Both copies are passed so decode can fall back on the second one; a null result means
    // neither matched, and the read fails.
    formatInfo = FormatInfo.decode(formatInfoBits1, formatInfoBits2);
    if (formatInfo == null) {
      throw StackFreeException.getInstance();
    }
    return formatInfo;
  }
  
  void setTransposed(boolean transposed) {
    // Cached results were read in the old orientation, so they are cleared to force a fresh read.
    version = null;
    formatInfo = null;
    this.transposed = transposed;
  }
  
  void applyDataMask() {
    // Does nothing until readFormatInfo has succeeded, since the mask index comes from the format
    // info.
    if (formatInfo == null) {
      return;
    }
    DataMask dataMask = DataMask.values()[formatInfo.getMask()];
    int dimension = matrix.getDimension();
    dataMask.unmaskBitMatrix(matrix, dimension);
  }

  void mirror() {
  	for (int i = 0; i < matrix.getWidth(); ++i) {
  		// Visits each pair above the diagonal once; flipping both cells where they differ swaps
  		// them, which transposes the matrix in place.
  		for (int j = i + 1; j < matrix.getDimension(); ++j) {
  			if (matrix.get(i, j) != matrix.get(j, i)) {
  	  			matrix.flip(j, i);
  	  			matrix.flip(i, j);
  			}
  		}
  	}
  }
  
  byte[] readCodewords() {
    FormatInfo formatInfo = readFormatInfo();
    Version version = readVersion();
    // Get the data mask for the format used in this QR Code.
    DataMask dataMask = DataMask.values()[formatInfo.getMask()];
    int dimension = matrix.getDimension();
    dataMask.unmaskBitMatrix(matrix, dimension);
    
    // Marks the non-data modules of this version so the loop below skips them.
    BitMatrix functionPattern = version.buildFunctionPattern();

    boolean readingUp = true;
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;
    int currentByte = 0;
    int bitsRead = 0;
    // Read columns in pairs, from right to left
    for (int j = dimension - 1; j > 0; j -= 2) {
      // Column 6 holds the vertical timing pattern; stepping to 5 keeps the pairs aligned, so
      // columns 5 and 4, 3 and 2, then 1 and 0 are read next.
      if (j == 6) {
        // Skip the vertical timing pattern column
        j--;
      }
      // Read alternatingly from bottom to top then top to bottom
      for (int count = 0; count < dimension; count++) {
        int i = readingUp ? dimension - 1 - count : count;
        for (int col = 0; col < 2; col++) {
          // Ignore bits covered by the function pattern
          if (!functionPattern.get(j - col, i)) {
            // Read a bit
            bitsRead++;
            currentByte <<= 1;
            if (matrix.get(j - col, i)) {
              currentByte |= 1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              // Bits are packed most significant first; trailing bits that never complete a byte
              // are dropped.
              result[resultOffset++] = (byte) currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp = !readingUp; // switch directions
    }
    // A byte count other than the version's total means the layout did not match this matrix, so
    // the read is rejected.
    if (resultOffset != version.getTotalCodewords()) {
      throw StackFreeException.getInstance();
    }
    return result;
  }

  Version readVersion() {
    if (version != null) {
      return version;
    }
    int dimension = matrix.getDimension();

    // Example: dimension 45 gives (45 - 17) / 4 = 7. Versions up to 6 carry no version block, so
    // their number comes from the size alone and is not cached.
    int provisionalVersion = (dimension - 17) / 4;
    if (provisionalVersion <= 6) {
      return Version.getVersionForNumber(provisionalVersion);
    }

    // Read top-right version info: 3 wide by 6 tall
    int versionBits = 0;
    // The top-right block is columns dimension-9 down to dimension-11 across rows 5 to 0, giving
    // 18 bits.
    int ijMin = dimension - 11;
    for (int y = 5; y >= 0; y--) {
      for (int x = dimension - 9; x >= ijMin; x--) {
        versionBits = appendBit(x, y, versionBits);
      }
    }

    Version theParsedVersion = Version.decodeVersionInformation(versionBits);
    // A decoded version is kept only when its size matches the matrix; otherwise the bottom-left
    // copy is tried, and if both fail the read throws.
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      this.version = theParsedVersion;
      return version;
    }

    // Hmm, failed. Try bottom left: 6 wide by 3 tall
    versionBits = 0;
    for (int x = 5; x >= 0; x--) {
      for (int y = dimension - 9; y >= ijMin; y--) {
        versionBits = appendBit(x, y, versionBits);
      }
    }

    theParsedVersion = Version.decodeVersionInformation(versionBits);
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      this.version = theParsedVersion;
      return version;
    }
    throw StackFreeException.getInstance();
  }
}

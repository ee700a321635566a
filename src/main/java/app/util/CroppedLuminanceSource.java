/*
 * Exposes a rectangular window of a row-major byte buffer, one byte per pixel, as a
 * LuminanceSource, reading at offsets into the shared array rather than copying it. The
 * constructor checks that the window ends inside the buffer and, if asked, mirrors each row of the
 * window in place. getRow and getMatrix then read through top and left.
 */
package app.util;

import com.google.zxing.LuminanceSource;

public final class CroppedLuminanceSource
  extends LuminanceSource
{
  private final int dataHeight;
  private final int dataWidth;
  private final byte[] data;
  private final int left;
  private final int top;

  public CroppedLuminanceSource(byte[] dataRef, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean flipHorizontal)
  {
    super(width, height);

    // The window must end inside the buffer; for example, a buffer 640 wide rejects left 600 with
    // width 50, because 650 exceeds 640.
    if ((left + width > dataWidth) || (top + height > dataHeight)) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }

    this.data = dataRef;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;

    if (flipHorizontal) {
      // Mirrors the caller's array itself, so the buffer passed in is changed.
      flipRows(width, height);
    }
  }

  private void flipRows(int width, int height) {
    byte[] pixels = this.data;
    int offset = this.top * this.dataWidth + this.left;
    for (int y = 0; y < height; y++) {
      // end walks left from the row's last pixel while x walks right to the midpoint; with width
      // 5, columns 0 and 4 swap, then 1 and 3, and column 2 stays.
      int end = offset + width - 1; int middle = offset + width / 2;
      for (int x = offset; x < middle; x++) {
        byte temp = pixels[x];
        pixels[x] = pixels[end];
        pixels[end--] = temp;
      }
      offset += this.dataWidth;
    }
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if ((y < 0) || (y >= getHeight())) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    if ((row == null) || (row.length < width)) {
      row = new byte[width];
    }
    // Row y of the window is row y+top of the buffer, starting left bytes in.
    int offset = (y + this.top) * this.dataWidth + this.left;
    System.arraycopy(this.data, offset, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();

    // A window the full size of the buffer returns the backing array itself, not a copy.
    if ((width == this.dataWidth) && (height == this.dataHeight)) {
      return this.data;
    }

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = this.top * this.dataWidth + this.left;

    // When the window spans the full buffer width its rows are one contiguous run, so a single
    // copy is enough.
    if (width == this.dataWidth) {
      System.arraycopy(this.data, inputOffset, matrix, 0, area);
      return matrix;
    }

    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(this.data, inputOffset, matrix, outputOffset, width);
      inputOffset += this.dataWidth;
    }
    return matrix;
  }
}

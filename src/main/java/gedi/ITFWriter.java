/*
 * Draws an even-length digit string as ITF bars: a start pattern, then each digit pair woven into
 * one group, then an end pattern. Each result entry is one module, true for a bar.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import java.util.Collection;
import java.util.Collections;

/**
 * Encodes contents as an ITF (Interleaved Two of Five) barcode.
 */
public final class ITFWriter extends OneDimensionalCodeWriter {

  private static final int[] START_PATTERN =  {1, 1, 1, 1};
  private static final int[] END_PATTERN = {3, 1, 1};
  private static final int MAX_SIZE = 80;
  private static final int[][] DIGIT_PATTERNS = {
      {1, 1, 3, 3, 1}, //0
      {3, 1, 1, 1, 3}, //1
      {1, 3, 1, 1, 3}, //2
      {3, 3, 1, 1, 1}, //3
      {1, 1, 3, 1, 3}, //4
      {3, 1, 3, 1, 1}, //5
      {1, 3, 3, 1, 1}, //6
      {1, 1, 1, 3, 3}, //7
      {3, 1, 1, 3, 1}, //8
      {1, 3, 1, 3, 1}  //9
  };
	@Override
	protected Collection<BarcodeFormat> getSupportedWriteFormats() {
		// The base writer checks requested formats against this set.
		return Collections.singleton(BarcodeFormat.ITF);
	}
  @Override
  public boolean[] encode(String contents)  {
    int length = contents.length();
    if (length % 2 != 0) {
      throw new IllegalArgumentException(
              "The length of the input should be even");
    }
    if (length > MAX_SIZE) {
      throw new IllegalArgumentException(
              "Requested contents should be less than " + MAX_SIZE + " digits long, but got " + length);
    }

    // This must run before the loop, because Character.digit returns -1 for a non-digit, which
    // would index outside DIGIT_PATTERNS.
    checkNumeric(contents);

    // Start and end take 4 and 5 modules. Each digit takes 9, three narrow plus two wide of width
    // 3. That gives 9 + 9 * length, for example 27 for "12".
    boolean[] result = new boolean[9 + 9 * length];
    int pos = appendPattern(result, 0, START_PATTERN, true);
    for (int i = 0; i < length; i += 2) {
      int firstDigit = Character.digit(contents.charAt(i), 10);
      int secondDigit = Character.digit(contents.charAt(i + 1), 10);
      int[] encoding = new int[10];
      // The first digit sets the bar widths at even indices and the second the space widths,
      // because appendPattern alternates starting with a bar. For "12" this gives
      // {3,1,1,3,1,1,1,1,3,3}.
      for (int j = 0; j < 5; j++) {
        encoding[2 * j] =  DIGIT_PATTERNS[firstDigit][j];
        encoding[2 * j + 1] =  DIGIT_PATTERNS[secondDigit][j];
      }
      pos += appendPattern(result, pos, encoding, true);
    }
    appendPattern(result, pos, END_PATTERN, true);

    return result;
  }

}

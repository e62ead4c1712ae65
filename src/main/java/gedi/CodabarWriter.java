package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import java.util.Collection;
import java.util.Collections;

public final class CodabarWriter extends OneDimensionalCodeWriter {

  private static final char[] STARTEND_CHARS = { 'A', 'B', 'C', 'D' };
  private static final char[] ALT_START_STOP_CHARS = { 'T', 'N', '*', 'E' };
  private static final char[] EXTRA_CHARS = { '/', ':', '+', '.' };
  private static final char GUARD_CHAR = STARTEND_CHARS[0];

  @Override
  protected Collection<BarcodeFormat> getSupportedWriteFormats() {
    return Collections.singleton(BarcodeFormat.CODABAR);
  }

  @Override
  public boolean[] encode(String contents) {
    int length = contents.length();
    // Inputs shorter than two characters, the empty string included, get 'A' added at both ends.
    if (length < 2) {
      // Can't have a start/end guard, so tentatively add default guards
      contents = GUARD_CHAR + contents + GUARD_CHAR;
    } else {
      // Verify input and calculate decoded length.
      char firstChar = Character.toUpperCase(contents.charAt(0));
      char lastChar = Character.toUpperCase(contents.charAt(length - 1));
      boolean startsNormal = OneDimensionalUtils.contains(STARTEND_CHARS, firstChar);
      boolean endsNormal = OneDimensionalUtils.contains(STARTEND_CHARS, lastChar);
      boolean startsAlt = OneDimensionalUtils.contains(ALT_START_STOP_CHARS, firstChar);
      boolean endsAlt = OneDimensionalUtils.contains(ALT_START_STOP_CHARS, lastChar);
      // Guards are checked case-insensitively and both ends must come from the same set; "A12D"
      // and "T12E" pass, "A12E" throws.
      if (startsNormal) {
        if (!endsNormal) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        }
        // else already has valid start/end
      } else if (startsAlt) {
        if (!endsAlt) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        }
        // else already has valid start/end
      } else {
        // Doesn't start with a guard
        if (endsNormal || endsAlt) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        }
        // else doesn't end with guard either, so add a default
        contents = GUARD_CHAR + contents + GUARD_CHAR;
      }
    }

    // The start character and the end character are decoded to 10 length each.
    int resultLength = 20;
    // Worked length: "A12B" gives 20 + 9 + 9 + 3 gaps = 41 modules.
    for (int i = 1; i < contents.length() - 1; i++) {
      if (Character.isDigit(contents.charAt(i)) || contents.charAt(i) == '-' ||
          contents.charAt(i) == '$') {
        resultLength += 9;
      } else if (OneDimensionalUtils.contains(EXTRA_CHARS, contents.charAt(i))) {
        resultLength += 10;
      } else {
        throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + '\'');
      }
    }
    // A blank is placed between each character.
    resultLength += contents.length() - 1;

    boolean[] result = new boolean[resultLength];
    int position = 0;
    for (int index = 0; index < contents.length(); index++) {
      char c = Character.toUpperCase(contents.charAt(index));
      // Only the first and last characters are remapped; the middle ones were already limited to
      // digits, '-', '$' and EXTRA_CHARS.
      if (index == 0 || index == contents.length() - 1) {
        // The start/end chars are not in the CODABAR_ALPHABET, but each has a corresponding
        // character in the alphabet, so we map them.
        switch (c) {
          case 'T':
            c = 'A';
            break;
          case 'N':
            c = 'B';
            break;
          case '*':
            c = 'C';
            break;
          case 'E':
            c = 'D';
            break;
        }
      }
      int code = 0;
      for (int i = 0; i < OneDimensionalUtils.CODE_CHARS.length; i++) {
        // Found any, because I checked above.
        if (c == OneDimensionalUtils.CODE_CHARS[i]) {
          code = OneDimensionalUtils.CODE_PATTERNS[i];
          break;
        }
      }
      boolean color = true;
      int counter = 0;
      // A 0 bit yields one module and a 1 bit two, with the color flipping after each bit; seven
      // bits with two 1s give 9 modules, as counted above.
      for (int i = 0; i < 7; ) { // A character consists of 7 digit.
        result[position] = color;
        position++;
        if (((code >> (6 - i)) & 1) == 0 || counter == 1) {
          color = !color; // Flip
          i++;
          counter = 0;
        } else {
          counter++;
        }
      }
      // The white separator module goes after every character but the last.
      if (index < contents.length() - 1) {
        result[position] = false;
        position++;
      }
    }
    return result;
  }

}

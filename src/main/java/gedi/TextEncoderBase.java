package gedi;

/**
 * Maps characters to values 0-39 and packs every three values into two codewords.
 */
class TextEncoderBase implements Encoder {

  /**
   * Drops the last charSize values and steps the position back one, so that character will be encoded
   * again. It re-encodes the character now at the position into temp only to return its size.
   * Symbol info is reset because the codeword count shrank.
   */
  private int backtrackEncode(EncodeContext context, StringBuilder buffer, StringBuilder temp, int charSize) {
    buffer.delete(buffer.length() - charSize, buffer.length());
    context.pos--;
    int lastCharSize = encodeChar(context.getCurrentChar(), temp);
    context.resetSymbolInfo();
    return lastCharSize;
  }

  static void writeTriplet(EncodeContext context, StringBuilder buffer) {
    context.writeCodewords(packTriplet(buffer));
    buffer.delete(0, 3);
  }

  // Packs three values into two codewords
  private static String packTriplet(CharSequence buffer) {
    // Base-40 plus one. For example, (14,15,16) gives 23017, written as 89 and 233. The maximum,
    // 64000, still fits in two bytes.
    int code = 1600 * buffer.charAt(0) + 40 * buffer.charAt(1) + buffer.charAt(2) + 1;
    char c1 = (char) (code / 256);
    char c2 = (char) (code % 256);
    return new String(new char[]{c1, c2});
  }

  public int getEncodingType() {
    return 1;
  }

  @Override
  public void encode(EncodeContext context) {
    StringBuilder buffer = new StringBuilder();
    while (context.hasMoreCharacters()) {
      char c = context.getCurrentChar();
      context.pos++;
      int lastCharSize = encodeChar(c, buffer);

      // Only complete triplets count: 7 buffered values give 2 triplets, which is 4 codewords.
      int unwrittenCharsSize = buffer.length() / 3 * 2 ;

      int codewordCount = context.getCodewordCount() + unwrittenCharsSize;
      context.updateSymbolInfo(codewordCount);
      int available = context.getSymbolInfo().getDataCapacity() - codewordCount;
      if (!context.hasMoreCharacters()) {
        // Give back characters that would leave an unusable partial triplet
        StringBuilder removed = new StringBuilder();
        // Two leftover values are kept only when exactly two codewords remain, where padding
        // completes the triplet.
        if (buffer.length() % 3 == 2 && available != 2) {
          lastCharSize = backtrackEncode(context, buffer, removed, lastCharSize);
        }
        // One leftover value may stay only if its character took a single value and exactly one
        // codeword remains.
        while (buffer.length() % 3 == 1 && (lastCharSize > 3 || available != 1)) {
          lastCharSize = backtrackEncode(context, buffer, removed, lastCharSize);
        }
        flushBuffer(context, buffer);
        return;
      }
      // A mode switch is only considered on a triplet boundary, so no partial triplet is stranded.
      if (buffer.length() % 3 == 0) {
        int newModeDefn = FrameUtils.chooseMode(context.getMessage(), context.pos, getEncodingType());
        if (newModeDefn != getEncodingType()) {
          // Return to the base encodation (mode 0)
          context.switchEncoder(0);
          break;
        }
      }
    }
    flushBuffer(context, buffer);
  }

  void flushBuffer(EncodeContext context, StringBuilder buffer) {

    int unwrittenCharsSize = (buffer.length()/ 3) * 2;
    int lastCharSize = buffer.length() % 3;

    int codewordCount = context.getCodewordCount() + unwrittenCharsSize;
    context.updateSymbolInfo(codewordCount);
    int available = context.getSymbolInfo().getDataCapacity() - codewordCount;

    if (lastCharSize == 2) {
      // Pads the third value with 0 to complete the final triplet.
      buffer.append('\0');

      while (buffer.length() >= 3) {
        writeTriplet(context, buffer);
      }
       if(context.hasMoreCharacters()) {
           context.writeCodeword((char) 254); // Unlatch (254) if not the last data
       }

    } else if ((available == 1) && (lastCharSize ==1)) {

       while (buffer.length() >= 3) {
        writeTriplet(context, buffer);
      }
       if(context.hasMoreCharacters()) {
           context.writeCodeword((char) 254); // Unlatch (254) if not the last data
       }

      // Leave the last character to the next encoder
      context.pos--;

    } else if((lastCharSize ==0)){

       while (buffer.length() >= 3) {
        writeTriplet(context, buffer);
      }
       if(available >0 || context.hasMoreCharacters()) {
           context.writeCodeword((char) 254); // Unlatch (254) if more data follows or space remains
       }
    }else{
      // Any other remainder should already have been given back by the backtracking in encode.
      throw new IllegalStateException("Unexpected case. Please report!");
    }

     context.switchEncoder(0); // Return to the base encodation (mode 0)

  }

  int encodeChar(char c, StringBuilder sb) {
    if (c == ' ') {
      sb.append('\3');
      return 1;
    }
    if (c >= '0' && c <= '9') {
      // '0' maps to 4 and '9' to 13. Letters follow, with 'A' as 14 and 'Z' as 39.
      sb.append((char) (c - 48 + 4));
      return 1;
    }
    if (c >= 'A' && c <= 'Z') {
      sb.append((char) (c - 65 + 14));
      return 1;
    }
    if (c < ' ') {
      sb.append('\0'); // Shift 1 Set
      sb.append(c);
      return 2;
    }
    if (c <= '/') {
      sb.append('\1'); // Shift 2 Set
      sb.append((char) (c - 33));
      return 2;
    }
    if (c <= '@') {
      sb.append('\1'); // Shift 2 Set
      sb.append((char) (c - 58 + 15));
      return 2;
    }
    if (c <= '_') {
      sb.append('\1'); // Shift 2 Set
      sb.append((char) (c - 91 + 22));
      return 2;
    }
    if (c <= 127) {
      sb.append('\2'); // Shift 3 Set
      sb.append((char) (c - 96));
      return 2;
    }
    // Characters above 127 take Upper Shift, then c-128 is encoded. For example, 201 gives values
    // 1, 30, 22 with size 3.
    sb.append("\1\u001E"); // Shift 2, Upper Shift
    int len = 2;
    len += encodeChar((char) (c - 128), sb);
    return len;
  }
}

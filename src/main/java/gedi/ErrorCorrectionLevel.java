package gedi;

/**
 * Declaration order differs from bit order; ordinal() does not match getBits().
 */
public enum ErrorCorrectionLevel {
  
  L(1),
  M(0), 
  Q(3), 
  H(2);

  private final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @return the bits for this error correction level
   */
  public int getBits() {
    return bits;
  }
}

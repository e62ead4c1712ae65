/*
 * Builds the tables for arithmetic in a binary Galois field of a given size. Addition is XOR,
 * while multiplication, logarithm and inversion go through exponent and logarithm tables filled
 * once by the constructor. Each preset pairs a reduction polynomial with a size and a generator
 * base, and the field keeps one shared zero polynomial for its polynomial helpers.
 */
package gedi;

public final class GaloisField {

  public static final GaloisField FIELD_4096 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
  public static final GaloisField FIELD_1024 = new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1
  public static final GaloisField FIELD_64 = new GaloisField(0x43, 64, 1); // x^6 + x + 1
  public static final GaloisField FIELD_16 = new GaloisField(0x13, 16, 1); // x^4 + x + 1
  public static final GaloisField FIELD_256 = new GaloisField(0x11D, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1
  public static final GaloisField FIELD_256_ALT = new GaloisField(0x12D, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1

  private final int[] expTable;
  private final int[] logTable;
  private final GfPoly zeroPoly;
  private final int primitive;
  private final int size;
  private final int generatorBase;

  public GaloisField(int primitive, int size, int gen) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = gen;

    expTable = new int[size];
    logTable = new int[size];
    int x = 1;
    // Each step doubles x and, once x reaches size, XORs in the primitive polynomial; for FIELD_16
    // the powers run 1, 2, 4, 8, then 16 ^ 0x13 = 3, so expTable[4] is 3.
    for (int i = 0; i < size; i++) {
      expTable[i] = x;
      x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
      if (x >= size) {
        x ^= primitive;
        x &= size-1;
      }
    }
    // Stops at size-2 because expTable[size-1] wraps back to 1, which would overwrite logTable[1]
    // with the wrong exponent; logTable[0] stays 0, and log rejects zero instead.
    for (int i = 0; i < size-1; i++) {
      logTable[expTable[i]] = i;
    }
    
    int[] c = new int[1];
    c[0] = 0;
    zeroPoly = new GfPoly(this, c);
    c = new int[1];
    c[0] = 1;
    new GfPoly(this, c);
  }


  static int addOrSubtract(int a, int b) {
    return a ^ b;
  }


  GfPoly getZeroPoly() {
    return zeroPoly;
  }


  GfPoly buildMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    // A zero coefficient yields the shared zero polynomial, whatever the degree.
    if (coefficient == 0) {
      return zeroPoly;
    }
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GfPoly(this, coefficients);
  }


  int exp(int a) {
    return expTable[a];
  }


  int log(int a) {
    if (a == 0) {
      throw new IllegalArgumentException();
    }
    return logTable[a];
  }


  int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // Takes exp(size-1-log a), so the two exponents add to size-1, which maps back to 1; in GF(16)
    // the inverse of 2 is expTable[14].
    return expTable[size - logTable[a] - 1];
  }


  int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Exponents add modulo size-1; in GF(16), 8 times 2 gives expTable[3+1] = 3.
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }


  public int getGeneratorBase() {
    return generatorBase;
  }


  @Override
  public String toString() {
    return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
  }

}

/*
 * Computes Reed-Solomon error-correction symbols in place. The front of the array is data, and the
 * last ecBytes slots receive the remainder of dividing the data polynomial, shifted up by ecBytes,
 * by a generator polynomial over the given GaloisField. Generator polynomials are cached by
 * degree, starting from the constant 1, and built incrementally as larger degrees are requested.
 */
package gedi;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    private final GaloisField field;
    /**
     * The list index equals the polynomial degree, and entry 0 is the constant 1 added in the
     * constructor.
     */
    private final List<GfPoly> generators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        generators = new ArrayList<>();
        int[] defaultGen = new int[1];
        defaultGen[0] = 1;
        generators.add(new GfPoly(field, defaultGen));
    }

    // Generator polynomials are cached and extended on demand
    private GfPoly buildGenerator(int degree) {
        if (degree >= generators.size()) {
            GfPoly lastGenerator = generators.get(generators.size() - 1);
            for (int d = generators.size(); d <= degree; d++) {
                int[] factors = new int[2];
                factors[0] = 1;
                // Each step multiplies by a factor with coefficients [1, exp(d-1+base)]. With base
                // 0, degree 2 is built from exp(0) and exp(1).
                factors[1] = field.exp(d - 1 + field.getGeneratorBase());
                GfPoly nextGenerator = lastGenerator.multiply(new GfPoly(field, factors));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return generators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }

        int dataBytes = toEncode.length - ecBytes;

        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }

        GfPoly generator = buildGenerator(ecBytes);

        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);

        GfPoly info = new GfPoly(field, infoCoefficients);
        info = info.multiplyByMonomial(ecBytes, 1);
        GfPoly[] results = info.divide(generator);
        GfPoly remainderPoly = results[1];
        int[] remainder = remainderPoly.getCoefficients();

        // A remainder shorter than ecBytes is zero-padded at the front so the error-correction
        // symbols stay right-aligned. For example, ecBytes 4 with 3 coefficients gives one leading
        // zero.
        int numZeroCoefficients = ecBytes - remainder.length;

        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }

        System.arraycopy(remainder, 0, toEncode, dataBytes + numZeroCoefficients, remainder.length);
    }
}

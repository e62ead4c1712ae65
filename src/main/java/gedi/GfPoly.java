/*
 * Polynomials over a GaloisField, with arithmetic built from the field's addOrSubtract and
 * multiply. The constructor normalises the coefficients, so the degree is the array length minus
 * one and only the zero polynomial has a leading 0. isZero relies on that. multiply and
 * multiplyByMonomial build raw product arrays and pass them through the constructor to trim.
 * divide is long division: it repeatedly cancels the remainder's leading term with a scaled,
 * shifted divisor.
 */
package gedi;

/**
 * A polynomial over a {@link GaloisField}, coefficients from the highest degree down (ZXing keeps
 * its own package-private). Leading zero coefficients are dropped, so the zero polynomial is {0}.
 */
final class GfPoly {

    private final GaloisField field;
    private final int[] coefficients;

    GfPoly(GaloisField field, int[] coefficients) {
        // An empty array has no degree; zero must be given as {0}.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        // Stopping one short of the end keeps a single zero, so {0,0,3} becomes {3} and {0,0}
        // becomes {0}.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        // With no leading zeros, the caller's array itself is kept, and getCoefficients returns
        // it.
        this.coefficients = first == 0 ? coefficients
                : java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    int[] getCoefficients() {
        return coefficients;
    }

    private int getDegree() {
        return coefficients.length - 1;
    }

    private boolean isZero() {
        // This is valid only because the constructor strips leading zeros.
        return coefficients[0] == 0;
    }

    private GfPoly addOrSubtract(GfPoly other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        // This aligns the low-degree ends. For lengths 4 and 2 the offset is 2, so the shorter
        // array combines with the last two entries.
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] = GaloisField.addOrSubtract(shorter[i], longer[offset + i]);
        }
        return new GfPoly(field, sum);
    }

    GfPoly multiply(GfPoly other) {
        if (isZero() || other.isZero()) {
            return field.getZeroPoly();
        }
        // Degrees add, so lengths n and m give n+m-1 coefficients.
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = GaloisField.addOrSubtract(product[i + j],
                        field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new GfPoly(field, product);
    }

    GfPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZeroPoly();
        }
        // The extra trailing zeros are the shift: {a,b} times c·x² gives {ac, bc, 0, 0}.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GfPoly(field, product);
    }

    /**
     * Returns the quotient and the remainder.
     */
    GfPoly[] divide(GfPoly divisor) {
        if (divisor.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        GfPoly quotient = field.getZeroPoly();
        GfPoly remainder = this;
        int inverseLead = field.inverse(divisor.coefficients[0]);
        // The loop ends once the remainder is zero or of lower degree than the divisor. Each pass
        // removes the remainder's leading term.
        while (remainder.getDegree() >= divisor.getDegree() && !remainder.isZero()) {
            int degree = remainder.getDegree() - divisor.getDegree();
            // scale is chosen so that scale times the divisor's lead equals the remainder's lead,
            // so subtracting cancels that term.
            int scale = field.multiply(remainder.coefficients[0], inverseLead);
            quotient = quotient.addOrSubtract(field.buildMonomial(degree, scale));
            remainder = remainder.addOrSubtract(divisor.multiplyByMonomial(degree, scale));
        }
        return new GfPoly[] {quotient, remainder};
    }
}

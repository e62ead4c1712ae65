package gedi;

import com.google.zxing.common.BitArray;

/**
 * Link that writes a value of a fixed number of bits.
 */
final class FormatInfo extends Link {

	final private short value;
	final private short length;

	FormatInfo(Link parent, final int value, final int length) {
		super(parent);

		this.value = (short) value;
		this.length = (short) length;
	}

	/* (non-Javadoc)
	 * @see gedi.Link#write(com.google.zxing.common.BitArray, byte[])
	 */
	@Override
	void write(BitArray bits, byte[] bytes) {
		// Writes the low length bits of value.
		bits.appendBits(value, length);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// OR-ing 1 << length sets a guard bit so leading zeros print; value 5 with length 4 gives
		// "10101", shown as <0101>.
		return "<" + Integer.toBinaryString(
		/*
		 * a leading '1' keeps the leading zero bits of the value;
		 * substring(1) strips it again.
		 */
		((1 << length) - 1) & value | 1 << length | 1 << this.length).substring(1) + '>';
	}
}

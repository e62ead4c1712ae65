/*
 * Gives each printer status a fixed int code, read back through getCode.
 */
package gedi;

public enum PrinterStatus {
	SUCCESS(0), NOPAPER(138), UNKNOWN(6), BUSY(7), HIGHTEMP(139), OTHERERROR(1), SMALL(100), NORMAL(200), LARGE(300), HUGE(384);
	
	private int code;

	PrinterStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}

package gedi;

/**
 * Holds the raw byte fields reported when an ISO 14443 card is polled, plus an int of flags, and
 * prints whichever fields are set as hex. Setters store the given array reference as it is, and
 * getters return that same reference. reset returns the object to its empty state, so one instance
 * can be reused across polls.
 */
public class Iso14443PollingInfo {
    private byte[] atqa;
    private byte[] atqb;
    private byte[] ats;
    private byte[] attribResp;
    private byte[] pupi;
    private byte[] uid;
    private byte[] sak;
    private int flags;

    /**
     * Writes each byte as two uppercase hex digits with no separator, padding single digits with a
     * leading zero; for example {0x0A, 0xFF} gives "0AFF". An empty array gives an empty string.
     */
    private static String toHex(byte[] b) {
        String hex = "";
        for (int k = 0; k < b.length; k++) {
            String value = Integer.toHexString(b[k] & 0xFF);
            if (value.length() == 1) {
                value = '0' + value;
            }
            hex = hex + value.toUpperCase();
        }
        return hex;
    }

    @Override
    public String toString() {
        // Only non-null fields get a line, so an object fresh from reset prints just the header.
        // The flags value is never printed.
        String info = "ISO14443_PollingInfo:\n";
        if (this.atqa != null) {
            info = info + "ATQA:" + toHex(this.atqa) + "\n";
        }
        if (this.atqb != null) {
            info = info + "ATQB:" + toHex(this.atqb) + "\n";
        }
        if (this.ats != null) {
            info = info + "ATS:" + toHex(this.ats) + "\n";
        }
        if (this.attribResp != null) {
            info = info + "ATTRIBResp:" + toHex(this.attribResp) + "\n";
        }
        if (this.pupi != null) {
            info = info + "PUPI:" + toHex(this.pupi) + "\n";
        }
        if (this.uid != null) {
            info = info + "UID:" + toHex(this.uid) + "\n";
        }
        if (this.sak != null) {
            info = info + "SAK:" + toHex(this.sak) + "\n";
        }
        return info;
    }

    public byte[] getAtqa() {
        return this.atqa;
    }

    public void setAtqa(byte[] atqa) {
        this.atqa = atqa;
    }

    public void setAtqb(byte[] atqb) {
        this.atqb = atqb;
    }

    public byte[] getAts() {
        return this.ats;
    }

    public void setAts(byte[] ats) {
        this.ats = ats;
    }

    public void setAttribResp(byte[] attribResp) {
        this.attribResp = attribResp;
    }

    public void setPupi(byte[] pupi) {
        this.pupi = pupi;
    }

    public byte[] getUid() {
        return this.uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getSak() {
        return this.sak;
    }

    public void setSak(byte[] sak) {
        this.sak = sak;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Clears every array field to null and flags to 0, matching a newly constructed object.
     */
    public void reset() {
        this.atqa = null;
        this.atqb = null;
        this.ats = null;
        this.attribResp = null;
        this.pupi = null;
        this.uid = null;
        this.sak = null;
        this.flags = 0;
    }
}

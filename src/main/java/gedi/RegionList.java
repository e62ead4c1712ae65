/*
 * Carries one header region and two region lists between processes as a Parcelable. It also packs
 * the two lists into a byte array for a key service. The setters store the caller's list
 * references, so later changes to those lists show up here.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RegionList implements Parcelable {
    private Region header;
    private List<Region> items, extras;

    public RegionList() {

    }

    public void setHeader(Region header) {
        this.header = header;
    }

    public void setItems(List<Region> items) {
        this.items = items;
    }

    public void setExtras(List<Region> extras) {
        this.extras = extras;
    }

    /**
     * Writes the keys as the key service reads them: their count, then each key's left, top,
     * right and bottom as 16-bit big-endian values, the number keys first, then the function keys.
     */
    void writeKeys(byte[] out) {
        // out needs room for 1 + 8 * (items + extras) bytes, for example 17 for two keys. Both
        // lists must be set, and the header is not written.
        int pos = 0;
        // Only the low 8 bits of the count survive, so 256 keys would be written as 0.
        out[pos++] = (byte) (items.size() + extras.size());
        for (List<Region> keys : java.util.Arrays.asList(items, extras)) {
            for (Region key : keys) {
                for (int value : new int[] {key.getLeft(), key.getTop(), key.getRight(), key.getBottom()}) {
                    // Each coordinate is written high byte first, so 300 becomes 0x01, 0x2C.
                    out[pos++] = (byte) (value >> 8);
                    out[pos++] = (byte) value;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.header, flags);
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.extras);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other mixes the fields up.
     */
    protected RegionList(Parcel in) {
        this.header = in.readParcelable(Region.class.getClassLoader());
        this.items = in.createTypedArrayList(Region.CREATOR);
        this.extras = in.createTypedArrayList(Region.CREATOR);

    }

    public static final Parcelable.Creator<RegionList> CREATOR = new Parcelable.Creator<RegionList>() {
        @Override
        public RegionList createFromParcel(Parcel source) {
            return new RegionList(source);
        }

        @Override
        public RegionList[] newArray(int size) {
            return new RegionList[size];
        }
    };
}

/*
 * Carries one on-screen key across a binder as five ints, the four edges and the key code, written
 * to a Parcel and rebuilt from it by CREATOR.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key's rectangle on screen and its key code, handed to the key service for PIN entry.
 */
public final class Region implements Parcelable {
    private int left;

    private int top;

    private int right;

    private int bottom;

    private int code;

    public Region(int left, int top, int right, int bottom, int code) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.code = code;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order left, top, right, bottom, code must match the read order in
        // createFromParcel; changing one without the other swaps fields on the far side.
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(code);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five readInt calls fill left, top,
            // right, bottom and code in the order they were written.
            return new Region(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}

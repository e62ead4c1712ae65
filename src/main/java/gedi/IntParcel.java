/*
 * Wraps one int so it can cross a Binder call as a Parcelable, written and read back as a single
 * int.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public class IntParcel implements Parcelable {
    private int value;

    public int getValue() {
        return value;
    }

    public IntParcel() {}

    public IntParcel(Parcel in) {
        value = in.readInt();
    }

    public static final Creator<IntParcel> CREATOR = new Creator<IntParcel>() {
        @Override
        public IntParcel createFromParcel(Parcel in) {
            return new IntParcel(in);
        }

        @Override
        public IntParcel[] newArray(int size) {
            return new IntParcel[size];
        }
    };

    /**
     * Refills an existing instance from the parcel instead of creating one, reading the same
     * single int that writeToParcel writes.
     */
    public void readFromParcel(Parcel in) {
        value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}

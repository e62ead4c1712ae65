package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/** Whether the DUKPT KSN is advanced before the read, written to a Parcel for the key manager. */
public enum IncreaseMode implements Parcelable {
    INCREASE_MODE_NULL,
    INCREASE_MODE_BEFORE;

    public static final Creator<IncreaseMode> CREATOR = new Creator<IncreaseMode>() {
        public IncreaseMode createFromParcel(Parcel in) {
            // The Parcel carries the ordinal, so reordering constants changes what the other side
            // reads. An out-of-range int throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        public IncreaseMode[] newArray(int size) {
            return new IncreaseMode[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}

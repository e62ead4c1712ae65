/*
 * The DUKPT key family, sent over a Parcel as its ordinal. The order of the constants is therefore
 * the wire value: DES is 0 and AES is 1.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/** DUKPT key family, written to a Parcel for the key manager service. */
public enum KeyType implements Parcelable {
    DUKPT_KEY_DES,
    DUKPT_KEY_AES;

    public static final Creator<KeyType> CREATOR = new Creator<KeyType>() {
        public KeyType createFromParcel(Parcel in) {
            // An int outside 0..1 makes values()[...] throw ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        public KeyType[] newArray(int size) {
            return new KeyType[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}

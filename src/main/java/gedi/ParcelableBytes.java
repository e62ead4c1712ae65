/*
 * Carries a byte array across a Parcel, writing and reading it as a single byte-array entry.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBytes implements Parcelable {
	
	public ParcelableBytes() {
	}

	protected ParcelableBytes(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<ParcelableBytes> CREATOR = new Creator<ParcelableBytes>() {
		@Override
		public ParcelableBytes createFromParcel(Parcel in) {
			return new ParcelableBytes(in);
		}

		@Override
		public ParcelableBytes[] newArray(int size) {
			return new ParcelableBytes[size];
		}
	};

	/**
	 * Replaces data with a new array read from the parcel.
	 */
	public void readFromParcel(Parcel in) {
		data = in.createByteArray();
	}
	
	/**
	 * Returns the internal array itself, so a caller's changes show up in later writes; it is null
	 * until read from a parcel.
	 */
	public byte[] getData()
	{
		return data;
	}
	
	private byte[] data;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(data);
	}
}

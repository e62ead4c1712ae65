package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Bytestream that follows the method interfaces for Parcelable so it can be
 * passed between different processes
 */
public class ByteBlock implements Parcelable{
	/**
	 * Rebuilds instances on the receiving side; the order of reads must match the order of writes
	 * in writeToParcel.
	 */
	public static final Parcelable.Creator<ByteBlock> CREATOR = new Parcelable.Creator<ByteBlock>() {
        public ByteBlock createFromParcel(Parcel in) {
            return new ByteBlock(in);
        }

        public ByteBlock[] newArray(int size) {
            return new ByteBlock[size];
        }
    };
    
	
	/**
	 * Raw bytestream
	 */
	private byte[] data;
	
	/** 
	 * Length of the bytestream
	 */
	private int length;
	
	/**
	 * Creates a new empty bytestream for filling later
	 */
	public ByteBlock()
	{
		data = null;
	}
	
	/**
	 * Attenmpts to read the byteblock from a parcelable object
	 * @param in A parcel that might contain a marshalled bytefield.
	 */
	private ByteBlock(Parcel in) 
	{
		readFromParcel(in);
	}
	
	/**
	 * Sets the bytestream data and length in the bean; null is ignored
	 * @param dataIn Bytestream to be stored in the bean (kept by reference)
	 */
	public void setData(byte[] dataIn)
	{
		if (dataIn != null)
		{
			// Length is cached separately so writeToParcel can decide whether a payload follows
			// without touching data.
			length = dataIn.length;
			data = dataIn;
		}
	}
	
	/**
	 * Gets the bytestream
	 * @return the stored bytestream (not a copy), or null if none was set
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Writes the contents of the byteblock to a parcel. The length is written first,
	 * the datafield only when the length is positive.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(length);
		// An empty block writes only the length, so readFromParcel must skip the array read
		// whenever the length is zero or negative.
		if (length > 0)
			dest.writeByteArray(data);
	}
	
	/**
	 * Reads the contents of a byteblock from a parcel, one field at a time
	 */
	public void readFromParcel(Parcel in)
	{
		length = in.readInt();
		// When length is zero or negative, data keeps its previous value rather than being
		// cleared.
		if (length > 0)
		{
			data = new byte[length];
			in.readByteArray(data);
		}
	}
	
	/**
	 * No special contents
	 */
	public int describeContents() {
		return 0;
	}

}

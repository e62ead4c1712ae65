/*
 * Parcelable carrier for one card read: the PAN, three track strings, an encoded track block, the
 * expiry and the service code. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Adding or reordering a field therefore means changing both methods
 * together.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public class CardData implements Parcelable {
    /**
     * Every field starts as an empty string, so a partly filled instance still returns non-null
     * track text; a null passed to a setter or carried through a Parcel replaces that default.
     */
    private String pan = "";
    private String track1 = "";
    private String track2 = "";
    private String track3 = "";
    private String encodedData = "";
    private String expiry = "";
    private String serviceCode = "";

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {

        @Override
        public CardData[] newArray(int arg0) {
            return null;
        }

        @Override
        public CardData createFromParcel(Parcel source) {
            return new CardData(source);
        }
    };

    public CardData(Parcel parcel){
        pan = parcel.readString();
        track1 = parcel.readString();
        track2 = parcel.readString();
        track3 = parcel.readString();
        encodedData = parcel.readString();
        expiry = parcel.readString();
        serviceCode = parcel.readString();
    }

    /**
     * parseTracks starts from this all-empty state and sets only the fields it can extract.
     */
    public CardData(){

    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pan);
        dest.writeString(track1);
        dest.writeString(track2);
        dest.writeString(track3);
        dest.writeString(encodedData);
        dest.writeString(expiry);
        dest.writeString(serviceCode);
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }
}

/*
 * Wraps one X509Certificate so it can travel in an Android Parcel. writeToParcel stores it as a
 * single value with writeValue, and CREATOR rebuilds the holder through the protected constructor,
 * which reads that value back with readValue. Both sides therefore rely on the parcel holding
 * exactly this one value in this position.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.X509Certificate;

public class CertificateHolder implements Parcelable {

    private X509Certificate certificate;

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    protected CertificateHolder(Parcel in) {
        // Reads back the value that writeToParcel wrote; the cast fails if something other than an
        // X509Certificate is at this position.
        this.certificate = (X509Certificate) in.readValue(X509Certificate.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(certificate);
    }

    public static final Creator<CertificateHolder> CREATOR = new Creator<CertificateHolder>() {
        @Override
        public CertificateHolder createFromParcel(Parcel source) {
            return new CertificateHolder(source);
        }

        @Override
        public CertificateHolder[] newArray(int size) {
            return new CertificateHolder[size];
        }
    };

}

/*
 * Carries the printer's state across a binder as three ints, with ready packed as 1 or 0.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The printer's state as its sub-service reports it: ready, head temperature and mode.
 */
public class TextLines implements Parcelable {
    private boolean ready;
    private int temperature;
    private int mode;

    public TextLines() {
    }

    public boolean isReady() {
        return ready;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getMode() {
        return mode;
    }

    public void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes, which is ready, temperature, then mode; any
        // nonzero first int counts as ready.
        ready = in.readInt() != 0;
        temperature = in.readInt();
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ready ? 1 : 0);
        dest.writeInt(temperature);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextLines> CREATOR = new Creator<TextLines>() {
        @Override
        public TextLines createFromParcel(Parcel in) {
            // Built empty and then filled by readFromParcel, so the creator and a caller reusing
            // an instance share one read path.
            TextLines lines = new TextLines();
            lines.readFromParcel(in);
            return lines;
        }

        @Override
        public TextLines[] newArray(int size) {
            return new TextLines[size];
        }
    };
}

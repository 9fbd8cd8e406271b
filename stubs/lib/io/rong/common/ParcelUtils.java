// Stand-in for Rong IM (io.rong.common.ParcelUtils): writes a string to a parcel with a presence
// flag, so null survives the round trip.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {
    private static final int EXIST = 1;
    private static final int NON_EXIST = 0;

    public static void writeToParcel(Parcel out, String value) {
        if (value != null) {
            out.writeInt(EXIST);
            out.writeString(value);
        } else {
            out.writeInt(NON_EXIST);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readString() : null;
    }
}

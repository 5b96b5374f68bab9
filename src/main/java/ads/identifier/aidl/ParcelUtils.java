/*
 * Stores a boolean in a parcel as the int 1 or 0; reading treats any nonzero int as true.
 */
package ads.identifier.aidl;

import android.os.Parcel;

final class ParcelUtils {

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}

/*
 * Helpers for parcelable values written behind a presence int (0 means null and nothing follows,
 * anything else means the object follows) and for sending an interface as its binder. writeTyped
 * always writes the marker 1, so its value must not be null.
 */
package app.appset;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelUtils {

    static <T extends Parcelable> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    static void writeTyped(Parcel parcel, Parcelable value) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value.asBinder());
    }
}

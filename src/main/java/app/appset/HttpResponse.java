package app.appset;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

final class HttpResponse {

    static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    static void b(Parcel parcel, Parcelable value) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    static void c(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value.asBinder());
    }
}

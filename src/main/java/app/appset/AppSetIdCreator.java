/*
 * Rebuilds a zza from a Parcel field block: ids 1 and 2 are read as strings, any other id is
 * skipped, and ensureAtEnd checks the position after the loop. Absent fields stay null.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

import parcelutil.ParcelReader;

public final class AppSetIdCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        String first = null;
        String second = null;
        // Fields can arrive in any order; the loop stops once the read position reaches the block
        // end from readObjectEnd.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                first = ParcelReader.readString(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, header);
            } else {
                second = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zza(first, second);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zza[i];
    }
}

/*
 * Rebuilds a zzc from a Parcel field block: id 1 is read as a string, id 2 as an int, any other id
 * is skipped, and ensureAtEnd checks the position after the loop.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

import parcelutil.ParcelReader;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        String id = null;
        // Stays 0 when the parcel has no field 2, just as id stays null without field 1.
        int scope = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                id = ParcelReader.readString(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, header);
            } else {
                scope = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzc(id, scope);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzc[i];
    }
}

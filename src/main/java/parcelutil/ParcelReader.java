/*
 * Static wrappers over SafeParcelReader for parsing one safe-parcel object. The usual order is:
 * readObjectEnd checks the header and gives the end position; a loop then calls readFieldHeader,
 * branches on getFieldId to readString, readInt or skipField; and ensureAtEnd closes the object.
 */
package parcelutil;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the safe-parcel format; hands on to play-services-basement's SafeParcelReader.
 */
public final class ParcelReader {

    public static int readObjectEnd(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    public static int readFieldHeader(Parcel parcel) {
        return SafeParcelReader.readHeader(parcel);
    }

    public static int getFieldId(int header) {
        return SafeParcelReader.getFieldId(header);
    }

    public static String readString(Parcel parcel, int header) {
        return SafeParcelReader.createString(parcel, header);
    }

    public static int readInt(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static void skipField(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        // SafeParcelReader throws its ParseException when the read position does not match end.
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}

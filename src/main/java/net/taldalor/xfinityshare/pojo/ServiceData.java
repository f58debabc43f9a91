/*
 * Carries one name/value pair across Android parcels. writeToParcel writes the name and then the
 * value, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable name/value parameter of a service (an entitlement's servicedata entry).
 */
public class ServiceData implements Parcelable {
    private String mName = null;

    private String mValue = null;

    public ServiceData(String sName, String sValue) {
        mName = sName;
        mValue = sValue;
    }

    /**
     * Reads in the order that writeToParcel writes, so changing the order on either side would
     * swap name and value.
     */
    public ServiceData(Parcel parcel) {
        mName = parcel.readString();
        mValue = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( mName );
        dest.writeString( mValue );
    }

    public String getName() {
        // A missing name comes back as an empty string, while getValue can still return null.
        return mName == null ? "" : mName;
    }

    public String getValue() {
        return mValue;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "{" );
        builder.append( "name:" ).append( mName );
        builder.append( ",value:" ).append( mValue );
        builder.append( "}" );

        return builder.toString();
    }

    public static final Parcelable.Creator<ServiceData> CREATOR = new Parcelable.Creator<ServiceData>() {
        public ServiceData createFromParcel(Parcel parcel) {
            return new ServiceData( parcel );
        }

        public ServiceData[] newArray(int size) {
            return new ServiceData[size];
        }
    };
}

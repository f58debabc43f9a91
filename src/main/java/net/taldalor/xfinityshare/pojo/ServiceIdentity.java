/*
 * Pairs a parameter name with an IdentityType and a value, and moves them through an Android
 * Parcel with the type sent as its int code. The nested enum maps between codes and constants, and
 * fromValue turns any code it does not know into IDTYPE_UNKNOWN. Getters replace null fields with
 * "" or IDTYPE_UNKNOWN.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceIdentity implements Parcelable {
    private String mIdentityParam = null;

    private IdentityType mIdentityType = null;

    private String mIdentityValue = null;

    /**
     * The int goes through fromValue, so a code such as 7 is stored as IDTYPE_UNKNOWN.
     */
    public ServiceIdentity(String sParam, int iType, String sValue) {
        mIdentityParam = sParam;
        mIdentityType = IdentityType.fromValue( iType );
        mIdentityValue = sValue;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes param, type code and value; the Parcel constructor reads them back in that same
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( mIdentityParam );
        dest.writeInt( mIdentityType.getValue() );
        dest.writeString( mIdentityValue );
    }

    public ServiceIdentity(Parcel parcel) {
        mIdentityParam = parcel.readString();
        mIdentityType = IdentityType.fromValue( parcel.readInt() );
        mIdentityValue = parcel.readString();
    }

    /**
     * Unlike the int constructor, idType is stored exactly as given, including null, in which case
     * getType reports IDTYPE_UNKNOWN.
     */
    public ServiceIdentity(String sParam, IdentityType idType, String sValue) {
        mIdentityParam = sParam;
        mIdentityType = idType;
        mIdentityValue = sValue;
    }

    public String getParamName() {
        return mIdentityParam == null ? "" : mIdentityParam;
    }

    public IdentityType getType() {
        return mIdentityType == null ? IdentityType.IDTYPE_UNKNOWN : mIdentityType;
    }

    public String getValue() {
        return mIdentityValue == null ? "" : mIdentityValue;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "{" );
        builder.append( "param:" ).append( mIdentityParam );
        builder.append( ",type:" ).append( mIdentityType.name() );
        builder.append( ",value:" ).append( mIdentityValue );
        builder.append( "}" );

        return builder.toString();
    }

    public static final Parcelable.Creator<ServiceIdentity> CREATOR = new Parcelable.Creator<ServiceIdentity>() {
        public ServiceIdentity createFromParcel(Parcel parcel) {
            return new ServiceIdentity( parcel );
        }

        public ServiceIdentity[] newArray(int size) {
            return new ServiceIdentity[size];
        }
    };

    public enum IdentityType {
        /**
         * These int codes are what writeToParcel sends, so changing one breaks the match with
         * codes already written.
         */
        IDTYPE_UNKNOWN(0), IDTYPE_UID(1), IDTYPE_TN(2), IDTYPE_RID(3);

        private int value;

        private IdentityType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        /**
         * Linear scan over values(): 2 gives IDTYPE_TN, and any code outside 0 to 3 gives
         * IDTYPE_UNKNOWN.
         */
        public static IdentityType fromValue(int value) {
            IdentityType[] values = IdentityType.values();
            for (IdentityType type : values) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return IDTYPE_UNKNOWN;
        }
    }
}

/*
 * Holds one service record: a name, a status string, an ordered list of name/value parameters and
 * a list of typed identities, and can be sent through an Android Parcel. Parameters and identities
 * are appended through addParam and addIdentity, which skip entries with an empty name or value.
 * They are read back by case-insensitive name lookups. The Parcel constructor must read fields in
 * the same order writeToParcel writes them: name, status, params, then identities. The status is
 * compared against a ServiceState id to test which state the service is in.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.login.utilities.ServiceState;

public class Service implements Parcelable {
    /**
     * Set by the constructor or read from a parcel; getName returns "" when it is null or empty.
     */
    private String mServiceName = null;

    private String mServiceStatus = null;

    /**
     * Created eagerly so the Parcel constructor can fill it through readTypedList; the null checks
     * below also cover a list that is null.
     */
    private ArrayList<ServiceData> mServiceParams = new ArrayList<ServiceData>();

    private ArrayList<ServiceIdentity> mServiceIdentities = new ArrayList<ServiceIdentity>();

    public Service(String sName) {
        mServiceName = sName;

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServiceName);
        dest.writeString(mServiceStatus);
        dest.writeTypedList( mServiceParams );
        dest.writeTypedList( mServiceIdentities );
    }

    /**
     * Reads in writeToParcel's order, so a change to one must be mirrored in the other or later
     * fields come from the wrong place in the parcel. readTypedList fills the lists made by the
     * field initialisers.
     */
    public Service(Parcel parcel) {
        mServiceName = parcel.readString();
        mServiceStatus = parcel.readString();
        parcel.readTypedList( mServiceParams, ServiceData.CREATOR);
        parcel.readTypedList( mServiceIdentities, ServiceIdentity.CREATOR);
    }

    public String getName() {
        return TextUtils.isEmpty( mServiceName ) ? "" : mServiceName;
    }

    /**
     * Returns the live list, so a caller's changes alter this service; a new empty list is
     * returned only while the field is null.
     */
    public ArrayList<ServiceData> getParams() {
        if (mServiceParams != null) {
            return mServiceParams;
        }

        return new ArrayList<ServiceData>();
    }

    /**
     * A null or empty name is dropped without notice, while the value is stored as given, even
     * null. Duplicate names are kept as separate entries.
     */
    public void addParam(String sName, String sValue) {
        if ( false == TextUtils.isEmpty( sName ) ) {
            ServiceData serviceData = new ServiceData( sName, sValue );
            if ( mServiceParams == null ) {
                mServiceParams = new ArrayList<ServiceData>();
            }
            mServiceParams.add( serviceData );
        }
    }

    /**
     * Scans the whole list without stopping, so with duplicate names the last match wins: params
     * ("a","1") then ("A","2") looked up with "a" give "2". With no match, defValue comes back
     * unchanged.
     */
    public String getParamValue(String sName, String defValue) {
        if (mServiceParams != null) {
            for (ServiceData serviceData : mServiceParams) {
                if (serviceData.getName().equalsIgnoreCase(sName)) {
                    defValue = serviceData.getValue();
                }
            }
        }

        return defValue;
    }

    public String getStatus() {
        return TextUtils.isEmpty( mServiceStatus ) ? "" : mServiceStatus;
    }

    public void setStatus(String sStatus) {
        mServiceStatus = sStatus;
    }

    /**
     * False when no status is set, whatever serviceState is; otherwise the state's id is compared
     * with the status ignoring case, so status "active" matches id "ACTIVE".
     */
    public boolean isServiceState(ServiceState serviceState) {
        return !TextUtils.isEmpty(mServiceStatus)
                && serviceState.getServiceStateId().equalsIgnoreCase( mServiceStatus );
    }

    public ArrayList<ServiceIdentity> getIdentities() {
        if (mServiceIdentities != null) {
            return mServiceIdentities;
        }

        return new ArrayList<ServiceIdentity>();
    }

    /**
     * Builds a fresh list of the identities whose param name equals paramName ignoring case; it is
     * empty when none match, and adding to it does not change this service.
     */
    public ArrayList<ServiceIdentity> getIdentities(String paramName) {
        ArrayList<ServiceIdentity> identities = new ArrayList<ServiceIdentity>();

        if (mServiceIdentities != null) {
            for (ServiceIdentity serviceIdentity : mServiceIdentities) {
                if (serviceIdentity.getParamName()
                        .equalsIgnoreCase( paramName )) {
                    identities.add( serviceIdentity );
                }
            }
        }

        return identities;
    }

    /**
     * Nothing is stored when idType is null or idValue is empty; paramName is passed on as given,
     * and ServiceIdentity.getParamName later maps null to "".
     */
    public void addIdentity(String paramName, ServiceIdentity.IdentityType idType, String idValue) {
        if ( idType == null ) {
            return;
        }

        if ( false == TextUtils.isEmpty( idValue ) ) {
            ServiceIdentity identity = new ServiceIdentity( paramName, idType, idValue );

            if ( mServiceIdentities == null ) {
                mServiceIdentities = new ArrayList<ServiceIdentity>();
            }

            mServiceIdentities.add( identity );
        }
    }

    /**
     * Prints the raw fields, so an unset name or status shows as "null"; params and identities are
     * joined with no separator between entries.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "{" );
        builder.append( "name:" ).append( mServiceName );
        builder.append( ",status:" ).append( mServiceStatus );
        builder.append( ",params:{" );

        if (mServiceParams != null) {
            for (ServiceData serviceData : mServiceParams) {
                builder.append( serviceData.toString() );
            }
        }

        builder.append( "}" );

        builder.append( ",identities:{" );
        if (mServiceIdentities != null) {
            for (ServiceIdentity serviceIdentity : mServiceIdentities) {
                builder.append( serviceIdentity.toString() );
            }
        }

        builder.append( "}" );
        builder.append( "}" );

        return builder.toString();
    }

    /**
     * Used by Parcel.readTypedList and readParcelable to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        public Service createFromParcel(Parcel parcel) {
            return new Service( parcel );
        }

        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}

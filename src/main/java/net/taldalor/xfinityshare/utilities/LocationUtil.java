/*
 * Turns a location into "City, Country" text through the platform Geocoder and keeps the last
 * non-empty result in XSPrefManager. getLocationCityCountry uses the last known fix, network
 * provider first, and falls back to the stored text when geocoding gives nothing. processLocation
 * geocodes a given Location and only writes the stored text. Both build the text with
 * formatCityCountry.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();
    public static final String CRYP_KEY = "ddef@d";

    public static String getLocationCityCountry(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String location = "";
        Location loc = null;
        // GPS is consulted only when the network provider is disabled, not when its last known fix
        // is null, and no fresh fix is requested.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (loc != null) {

            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // A blocking lookup limited to one result; a geocoder failure is caught and leaves
                // the text empty.
                List<Address> result = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (result != null && result.size() > 0) {
                    Address address = result.get(0);
                    // A missing locality or country is left out of the text.
                    location = formatCityCountry(address);
                } else {
                    location = "";
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // An empty lookup reads back the last stored text, or "" if none was ever stored.
        if (TextUtils.isEmpty(location)) {
            location = XSPrefManager.getLastRecordedLocation(context, "");
        } else {
            XSPrefManager.setLastRecordedLocation(context, location);
        }

        return location;
    }

    public static String processLocation(Context context, Location loc) {
        String location = "";

        if (loc != null) {

            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> result = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (result != null && result.size() > 0) {
                    Address address = result.get(0);
                    location = formatCityCountry(address);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // Only non-empty text is stored, so a failed lookup never erases the saved location.
        if (!TextUtils.isEmpty(location)) {
            XSPrefManager.setLastRecordedLocation(context, location);
        }
        return location;
    }

    /**
     * Example: locality "Lyon" with a null country gives "Lyon", an empty locality gives the
     * country alone, and both missing gives "".
     */
    private static String formatCityCountry(Address address) {
        String locality = address.getLocality();
        String country = address.getCountryName();
        if (TextUtils.isEmpty(locality)) {
            return country == null ? "" : country;
        }
        if (TextUtils.isEmpty(country)) {
            return locality;
        }
        return locality + ", " + country;
    }

    /**
     * Either provider counts, and an exception from the manager yields false.
     */
    public static boolean isLocationServiceEnabled(Context context){
        boolean enabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try{
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception e){
            Log.w(TAG, "Location permission not available:" + e.getMessage());
        }
        return enabled;
    }
}

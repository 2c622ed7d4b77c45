/*
 * Caches the device's last known network location as latitude and longitude strings. The pair is
 * persisted through PreferenceManager under loc_lat and loc_long. The shared instance loads the
 * saved pair when it is first created, so values from an earlier run are available before any
 * update. updateLocation needs setContext first and refreshes both the fields and the stored copy.
 */
package com.gl9.browser.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class LocationHelper {

    private Context context;
    private Location location;
    private static LocationHelper _sharedInstance;
    private String latitude;
    private String longitude;

    /**
     * The first call both creates the instance and loads the saved coordinates.
     */
    public static LocationHelper sharedInstance() {
        if(_sharedInstance == null) {
            _sharedInstance = new LocationHelper();
            _sharedInstance.loadLocation();
        }
        return _sharedInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public void updateLocation() {
        if (context != null) {
            LocationManager locationManager = ( LocationManager ) context
                    .getSystemService( Context.LOCATION_SERVICE );
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders( true );
            // Only the network provider is used, and only when coarse location permission is
            // granted; otherwise nothing changes.
            if (providers.contains( LocationManager.NETWORK_PROVIDER )  &&
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) ) {
                //如果是Network
                location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
                if (location != null) {
                    // Coordinates become decimal strings through concatenation, so 48.85 becomes
                    // "48.85".
                    latitude = location.getLatitude() + "";
                    longitude = location.getLongitude() + "";
                }

                // When getLastKnownLocation returned null, saveLocation writes nothing and the
                // stored pair from before survives.
                saveLocation();
            }
        }
    }

    @Nullable
    public String getLatitude() {
        return latitude;
    }

    @Nullable
    public String getLongitude() {
        return longitude;
    }

    public void loadLocation() {
        // Missing keys yield empty strings, so callers see "" rather than null until a location
        // has been saved.
        latitude = PreferenceManager.getSharedInstance().getString("loc_lat", "");
        longitude = PreferenceManager.getSharedInstance().getString("loc_long", "");
    }

    public void saveLocation() {
        if (location != null) {
            PreferenceManager.getSharedInstance().putString("loc_lat", location.getLatitude() + "");
            PreferenceManager.getSharedInstance().putString("loc_long", location.getLongitude() + "");
        }
    }
}

/*
 * Requests one location fix from the first enabled provider among network, GPS and passive, and
 * announces it as a broadcast Intent. One process-wide instance is kept: getInstance builds it
 * from the first Context passed, and later contexts are ignored. Callers call startLocation, then
 * receive the Location under the LOCATION extra of an Intent whose action is LOCATION_ACTION.
 * After the first fix the listener unregisters itself.
 */
package com.norvelio.citytag.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norvelio.citytag.R;

import java.util.Iterator;
import java.util.List;

public class LocationSvc implements LocationListener {
    private static final String TAG = "LocationSvc";
    public static final String LOCATION_ACTION = "locationAction";
    public static final String LOCATION = "location";
    private boolean isLocation = false;
    private LocationManager locationManager;
    private Context mContext;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LocationSvc mInstance;
    private static final LocationSvc instance = null;

    private LocationSvc(Context context) {
        mContext = context;
        init();
    }

    /**
     * The second null check inside the lock stops two racing threads from each building an
     * instance.
     */
    public static LocationSvc getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocationSvc.class) {
                if (mInstance == null)
                    mInstance = new LocationSvc(context);
            }
        }
        return mInstance;
    }

    private void init() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation() {
        Log.d(TAG, "startLocation");
        List<String> providers = locationManager.getProviders(true);
        Iterator<String> iterator = providers.iterator();
        while (iterator.hasNext()) {
            Log.d(TAG, "providers = " + iterator.next());
        }
        // Providers are checked in the order network, GPS, passive, and only the first enabled one
        // is registered, with a 5000 ms minimum interval and a 300 m minimum distance.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            Log.d(TAG, "开始网络定位");
            isLocation = true;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 300, this);
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            Log.d(TAG, "开始GPS定位");
            isLocation = true;
            // 尝试使用gps
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 300, this);
        } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            Log.d(TAG, "开始provider定位");
            isLocation = true;
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 300, this);
        } else {
            // With no enabled provider nothing is registered, and a toast shows the no_gps string.
            Log.d(TAG, "无法定位");
            isLocation = false;
            Toast.makeText(mContext, R.string.no_gps, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Get the current position \n" + location);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction(LOCATION_ACTION);
        bundle.putParcelable(LOCATION, location);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
        // Removing updates after the broadcast makes each startLocation yield one fix. Call
        // startLocation again to get another.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled = " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled = " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged = " + provider + ",status = " + status);
    }
}

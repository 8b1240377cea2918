/*
 * Reports the city name for the device's last known position, and whether the GPS provider is on.
 * getLocal picks a provider and reads its cached fix without requesting a new one, then
 * reverse-geocodes that fix with a Chinese locale. Missing permission, no fix and a geocoder
 * IOException each return an empty string.
 */
package com.norvelio.citytag.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.aldaria.library.base.log.L;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocal {

    private Context mContext;

    //构造方法 初始化上下文
    public MyLocal(Context context) {
        this.mContext = context;
    }

    /*
     * 判断gps是否打开
     * @param context
     * @return
     */

    public static final boolean isLocationEnable(Context context) {
        // 判断GPS模块是否开启
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so with just network location on this returns false.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }
    /**
     * 获取所在城市
     *
     * @return
     */

    public String getLocal() {
        String mCity = "";
        Criteria criteria = new Criteria();
        //设置低功耗
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setAltitudeRequired(false);//不要求海拔
        //设置是否需要位置方向
        criteria.setBearingRequired(false);
        //设置定位精确度  Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //是否允许付费
        criteria.setCostAllowed(false);
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers. The result may be null, which the
        // isEmpty check below covers.
        String locationProvider = locationManager.getBestProvider(criteria, true);
        // Without either fine or coarse permission, the method returns before reading any
        // location.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Location location = null;
        if (!TextUtils.isEmpty(locationProvider)) {
            location = locationManager.getLastKnownLocation(locationProvider);
        }
        // When the preferred provider has no cached fix, enabled providers are tried in the order
        // GPS, network, passive. Only the first enabled one is read, even if it returns null.
        if (location == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        if (location == null) {
            L.d("--定位失败1");
            return mCity;
        }
        // At most one address is requested, in the Chinese locale. An IOException ends the method
        // with an empty string.
        Geocoder geocoder = new Geocoder(mContext, Locale.CHINESE);
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (IOException e) {
            L.d("--定位失败3" + e.toString());
            return mCity;
        }

        if (addressList == null || addressList.size() <= 0) {
            L.d("--定位失败2");
            return mCity;
        }
        // Only the first address is used, and its locality is returned. Address.getLocality may be
        // null, so callers can receive null rather than "".
        if (addressList.size() > 0) {
            Address address = addressList.get(0);
            String conutriName = address.getCountryName();
            mCity = address.getLocality();
        }
        return mCity;
    }



}

package com.norvelio.citytag.util;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class GDUtils {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Converts a position to AMap's (GCJ-02) coordinates. type 1: the position is from GPS
     * (WGS-84), the only source the callers pass.
     */
    public static LatLng convert(Context context, LatLng latLng, int type) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * GCJ-02 to Baidu's BD-09; returns {latitude, longitude}.
     */
    public static double[] gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}

/*
 * Geographic helpers: great-circle distance between two coordinates, and a coarse
 * latitude/longitude box test.
 */
package com.norvelio.citytag.util;

public class MapUtils {

    private static final double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 通过经纬度获取距离(单位：千米) 直接采用两点间的直线距离和实际有误差
     *
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @return
     */
    public static Double getDistance(double lng1, double lat1, double lng2,
                                     double lat2) {
        // Haversine formula: coordinates go to radians and the central angle is scaled by
        // EARTH_RADIUS in km. Longitude comes first in the parameters. The result is rounded to
        // four decimals, so 1.234567 km gives 12345.67, which rounds to 12346 and returns 1.2346.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double latDifference = radLat1 - radLat2;
        double lngDifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDifference / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(lngDifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        distance = Math.round(distance * 10000) / 10000.0;
        return distance;
    }

    /**
     * 判断经纬度是否属于国内 粗略判断 排除国外 台湾 港澳
     * 属于国内时返回 true
     *
     * @param latitude
     * @param longitude
     * @return
     */
    public static boolean isInChina(double latitude, double longitude) {
        // Only a rectangular box is tested, with bounds inclusive, so latitude 39.9 with longitude
        // 116.4 returns true.
        if (longitude < 72.004 || longitude > 137.8347)
            return false;
        if (latitude < 0.8293 || latitude > 55.8271)
            return false;
        return true;
    }

}

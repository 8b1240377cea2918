/*
 * Estimates a distance in metres from a signal strength reading as 10^((|rssi| - 55) / 20),
 * rounded half-up to two decimals.
 */
package com.norvelio.citytag.util;

import java.math.BigDecimal;
import java.util.UUID;

public class RssiDis{
    public static double disByRssi(int Irssi) {
        // The sign is dropped, so -75 and 75 both give (75 - 55) / 20 = 1, which returns 10.0.
        int rssi = Math.abs(Irssi); // get absolute value
        double power = (rssi - 55) / (10 * 2.0);
        return format2(Math.pow(10, power));
    }

    private static double format2(double num) {
        BigDecimal bigDecimal = new BigDecimal(num);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
    public static void main(String[] args) {
        System.out.println(disByRssi(-40)+"m");
        System.out.println(disByRssi(-50)+"m");
        System.out.println(disByRssi(-60)+"m");
        System.out.println(disByRssi(-70)+"m");
        System.out.println(disByRssi(-80)+"m");
        System.out.println(disByRssi(-90)+"m");
    }
    /**
     * Returns a new random version 4 UUID on each call.
     */
    public static UUID getUUID(){
        return UUID.randomUUID();
    }
}

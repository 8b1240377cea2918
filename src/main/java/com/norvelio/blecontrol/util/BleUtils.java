package com.norvelio.blecontrol.util;

/**
 * Byte conversions of the tag protocol. Multi-byte numbers are big-endian.
 */
public class BleUtils {

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * A decimal number (e.g. a 10-digit guid) to 4 bytes.
     */
    public static byte[] stringToLongTObyte(String value) {
        return intToByte44((int) Long.parseLong(value));
    }

    public static byte[] intToByte44(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Three bytes to "a.b.c".
     */
    public static String bytesToVersion(byte[] src) {
        return (src[0] & 0xFF) + "." + (src[1] & 0xFF) + "." + (src[2] & 0xFF);
    }

    public static int bytesToInt(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
    }
}

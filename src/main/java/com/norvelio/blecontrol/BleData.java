/*
 * Builds the byte arrays sent to a BLE device. Each array starts with a one-byte command code and
 * is followed by that command's payload, such as the current local time, a target value or
 * converted identifier bytes. Two helpers convert hex strings into characters or into raw bytes.
 */
package com.norvelio.blecontrol;

import android.text.TextUtils;

import com.norvelio.blecontrol.util.BleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 蓝牙数据
 */

public class BleData {
    static String tag = "CityTag2018";


    /**
     * Prints the time-sync frame as hex for a quick manual check.
     */
    public static void main(String[] args) {
        System.out.println(BleUtils.bytesToHexString(syncTime()));
    }

    /**
     * 校准时间
     *
     * @return
     */
    public static byte[] syncTime() {
        // Seven bytes: the command code, then second, minute, hour, day, month, and the year minus
        // 2000, which fits in a signed byte up to year 2127.
        byte[] times = new byte[7];
        String time = getTimes();
        String[] parts = time.split("-");
        // The format in getTimes always yields six fields. Any other count would return all zeros,
        // command byte included.
        if (parts.length == 6) {

            if (parts[0] == null) {
                return times;
            }
            times[1] = Byte.parseByte(parts[5]);
            times[2] = Byte.parseByte(parts[4]);
            times[3] = Byte.parseByte(parts[3]);
            times[4] = Byte.parseByte(parts[2]);
            times[5] = Byte.parseByte(parts[1]);
            times[6] = (byte) (Integer.parseInt(parts[0]) - 2000);
            // The command byte is written only after all fields have parsed.
            times[0] = (byte) 0x32;
        }
        return times;
    }

    /**
     * 清除设备信息
     *
     * @return
     */
    public static byte[] clearDeviceInfo() {
        // clearDeviceGuid returns exactly the same five bytes.
        byte[] data = {(byte) 0x38, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        return data;
    }

    /**
     * 设置设备guId
     *
     * @return
     */
    public static byte[] setDeviceGuid(String guid) {
        // Returns null unless the guid is exactly 10 characters long, and a null guid throws
        // NullPointerException. The result is 0x38 followed by however many bytes BleUtils
        // produces.
        if (guid.length() != 10) {
            return null;
        }
        byte[] dataOrg = BleUtils.stringToLongTObyte(guid);
        byte[] data = new byte[dataOrg.length + 1];
        data[0] = (byte) 0x38;
        System.arraycopy(dataOrg, 0, data, 1, dataOrg.length);
        return data;
    }

    /**
     * 清除GuId
     *
     * @return
     */
    public static byte[] clearDeviceGuid() {
        byte[] data = {(byte) 0x38, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        return data;
    }

    /**
     * 发送信号强度和电量
     */
    public static byte[] getCNAndBattery(int cn, int battery) {

        // A cn of 2 sends a two-byte frame with no battery byte. Any other cn appends battery as a
        // third byte.
        if (cn == 2) {
            byte[] data = {(byte) (0x34), (byte) (2)};
            return data;
        } else {
            byte[] data = {(byte) (0x34), (byte) (cn), (byte) (battery)};
            return data;
        }

    }


    /**
     * 设置目标值
     */
    public static byte[] setStepsTarget(int delet, int step) {
        // Six bytes: the command, delet truncated to its low 8 bits (300 becomes 44), then the
        // first four bytes from intToByte44.
        byte[] data = new byte[6];
        data[0] = (byte) (0x35);
        data[1] = (byte) (delet);

        byte[] dataOrg = BleUtils.intToByte44(step);
        System.arraycopy(dataOrg, 0, data, 2, 4);
        return data;
    }


    /**
     * 清除内存
     */
    public static byte[] clearMemory() {
        byte[] data = {(byte) (0x33)};
        return data;
    }

    /**
     * 获取设备信息
     */
    public static byte[] getDeviceInfo() {
        byte[] data = {(byte) (0x38)};
        return data;
    }

    /**
     * 去升级
     */
    public static byte[] gotoOTA() {
        byte[] data = {(byte) (0x37)};
        return data;
    }

    /**
     * 获取时间
     *
     * @return
     */
    private static String getTimes() {
        Date date = new Date();
        // Fields are joined by "-" so that syncTime can split them into six numbers. Both format
        // calls use the same Date, so the printed and returned strings match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        System.out.println(sdf.format(date));
        return sdf.format(date);
    }


    /**
     * Reads hex digits in pairs, each becoming one char, so "4142" yields "AB". A trailing odd
     * digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static String convertHexToString(String hex) {
        if (TextUtils.isEmpty(hex))
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = 0;
            if (output != null) {
                decimal = Integer.parseInt(output, 16);
            }
            //convert the decimal to character
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    /**
     * 16进制转2进制
     *
     * @param hexString
     * @return
     */
    public static byte[] conver16HexToByte(String hexString) {
        // Uppercasing lets lowercase digits match the lookup string, so "0a" becomes the byte
        // 0x0A. With odd input the last character is ignored.
        char[] hex = hexString.toUpperCase().toCharArray();
        //转rawData长度减半
        int length = hex.length / 2;
        byte[] rawData = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = "0123456789ABCDEF".indexOf(hex[i * 2]) << 4;
            int low = "0123456789ABCDEF".indexOf(hex[i * 2 + 1]);
            rawData[i] = (byte) (low | high);
        }
        return rawData;
    }
}

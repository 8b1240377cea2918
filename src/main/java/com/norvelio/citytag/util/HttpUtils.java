/*
 * URL-encodes and decodes strings as UTF-8 through java.net. A null or empty input, or any
 * exception thrown, is logged and becomes an empty string. main runs an encode-then-decode round
 * trip on a sample value.
 */
package com.norvelio.citytag.util;

import com.aldaria.library.base.log.L;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class HttpUtils {
    public static void main(String[] args) {
        String name = "abc";
        String urlEncoder = toURLEncoded(name);
        System.out.println(urlEncoder);
        String urlDecoder = toURLDecoded(urlEncoder);
        System.out.println(urlDecoder);
    }
    /**
     * url 编码
     *
     * @return String
     */
    public static String toURLEncoded(String value) {
        // Null and "" both return "" here, as a thrown exception does below, so callers cannot
        // tell empty input from a failed encode.
        if (value == null || value.equals("")) {
            L.d("toURLEncoded error:" + value);
            return "";
        }
        try {
            String str = new String(value.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception e) {
            L.e("toURLEncoded error:" + value, e);

        }
        return "";
    }

    /**
     * Mirrors toURLEncoded with the same empty-input and exception handling but applies
     * URLDecoder, so "a+b%21" decodes to "a b!".
     */
    public static String toURLDecoded(String value) {
        if (value == null || value.equals("")) {
            L.d("toURLDecoded error:" + value);
            return "";
        }
        try {
            String str = new String(value.getBytes(), "UTF-8");
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception e) {
            L.e("toURLDecoded error:" + value, e);

        }
        return "";
    }
}

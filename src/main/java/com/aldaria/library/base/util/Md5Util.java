/*
 * Produces the random request key and derives two 24-character Triple-DES key strings from the
 * lower-case hex MD5 of a key's UTF-8 bytes.
 */
package com.aldaria.library.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 请求加密用的随机key与3DES密钥
 */
public class Md5Util {

    /**
     * 随机key：32位十六进制
     */
    public static String randomKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 3DES密钥：dataKey的MD5前24位
     */
    public static String getKey(String dataKey) {
        return md5(dataKey).substring(0, 24);
    }

    /**
     * 3DES密钥：dataKey的MD5后24位
     */
    public static String getKey2(String dataKey) {
        // The 32-character digest minus its first 8 characters leaves the last 24; getKey keeps
        // the first 24, so the two keys share the middle 16 characters.
        return md5(dataKey).substring(8);
    }

    private static String md5(String text) {
        try {
            return AES.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Triple-DES in ECB mode with PKCS5 padding: encoding returns the UTF-8 text's ciphertext as
 * one-line Base64, decoding reverses it, and any failure is thrown to the caller.
 */
package com.aldaria.library.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密(ECB模式)，密文为Base64
 */
public class DES3 {
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    public static String des3EncodeECB(String key, String data) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String des3DecodeECB(String key, String data) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // DESedeKeySpec reads the first 24 bytes of the key's UTF-8 form and throws if there are
        // fewer; Md5Util's 24-character hex keys give exactly 24.
        cipher.init(mode, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}

package com.zennomex.alt399.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密工具类
 */
public class DESCoderUtil {

    /**
     * Decrypts Base64 text of DES/ECB/PKCS5Padding ciphertext into UTF-8 text.
     *
     * @param key the key as text, its first 8 bytes are used
     * @return the plain text, or "" if the key or data is missing or does not decrypt
     */
    public static String decrypt(String key, String data) {
        if (key == null || data == null) {
            return "";
        }
        try {
            // DESKeySpec takes the first 8 bytes and throws if the UTF-8 key is shorter, which
            // ends in "".
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(keySpec));
            // Bad Base64, a wrong key or bad padding all throw here and also give "".
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

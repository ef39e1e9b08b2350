package com.zennomex.alt399.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类：摘要为 32 位小写十六进制字符。
 */
public class MD5Utils {

    /**
     * MD5 of the UTF-8 bytes of the text; null counts as "".
     */
    public static String toMd5(String text) {
        MessageDigest digest = newDigest();
        // toMd5(null) and toMd5("") give the same digest.
        digest.update((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
        return toHex(digest.digest());
    }

    /**
     * MD5 of everything the stream holds; the stream is closed. Returns "" if it cannot be read.
     */
    public static String getMD5(InputStream is) {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8 * 1024];
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives "", not a digest of the bytes read so far.
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, high half first, so the result is always
            // 32 characters. The mask keeps negative bytes right: (byte) 0xab gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

/*
 * Computes the MD5 digest of a string or a byte array as 32 lowercase hex characters. It returns
 * null if the digest fails. The string overload converts text with the platform default charset
 * before hashing.
 */
package com.example.lupingshenqi.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static char sDigits[] = "0123456789abcdef".toCharArray();

    public static String getMD5(String data) {
        return getMD5(data.getBytes());
    }

    public static String getMD5(byte[] data) {
        String md5Str = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] byteArray = messageDigest.digest();

            char[] charArray = new char[32];
            for (int i = 0; i < 16; i++) {
                byte b = byteArray[i];
                // Each digest byte becomes two characters, high nibble first; for example, 0xA5
                // gives "a5". The >>> works on the byte after it is widened to int, and & 0x0f
                // removes the sign bits, so negative bytes still index 0 to 15.
                charArray[i * 2] = sDigits[(b >>> 4) & 0x0f];
                charArray[i * 2 + 1] = sDigits[b & 0x0f];
            }

            md5Str = new String(charArray);
        } catch (Exception e) {
        }
        return md5Str;
    }
}

/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and renders it as 32
 * hex digits. md5 gives lowercase and md5Upper uppercase, and both return null if the MD5
 * algorithm is unavailable.
 */
package com.galmeto.kkcommon.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String s) {
        String result = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

            byte[] bytes = digest.digest(s.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte aByte : bytes) {
                int i = aByte & 0xFF;
                // Bytes below 16 get a leading zero so each byte is two digits, e.g. 0x0a becomes
                // "0a".
                if (i < 16) {
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(i));
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5Upper(String s) {
        s = md5(s);
        if (s != null)
            s = s.toUpperCase();
        return s;
    }
}

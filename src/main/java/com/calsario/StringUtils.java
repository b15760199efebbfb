/*
 * Treats null and zero-length strings as empty; a single space is not empty.
 */
package com.calsario;

public class StringUtils {
    public static boolean isEmpty(String value) {
        if (value == null || value.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

}

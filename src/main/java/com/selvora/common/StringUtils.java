package com.selvora.common;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Parses a whole number, giving def for null, empty or non-numeric text.
     */
    public static int string2Num(String str, int def) {
        // A null str throws on trim() and is caught, so it also gives def. Values outside the int
        // range, such as "99999999999", give def as well.
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isNumeric(String str) {
        // Only unsigned ASCII digit runs pass, so "-5", "1.0" and " 7" are false. Null and empty
        // are false.
        return !TextUtils.isEmpty(str) && str.matches("\\d+");
    }

    public static boolean isPhone(String str) {
        // Eleven digits, starting with 1 and then a digit from 3 to 9. Null is false.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }
}

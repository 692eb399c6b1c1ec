package com.dorrenex.dorrenex.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Null-safe string checks used by screens and managers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for a non-empty text that matches Android's e-mail address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean equalsIgnoreCase(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equalsIgnoreCase(second);
    }
}

package com.dorrenex.dorrenex.utils;

import android.os.Build;

/**
 * Describes the device for the backend's tracking calls.
 */
public class DeviceInfo {

    /**
     * Manufacturer, model, SDK level and Android release in one line, e.g.
     * "Google Pixel 4 (SDK 30, Android 11)".
     */
    public static String getDeviceBasicInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL
                + " (SDK " + Build.VERSION.SDK_INT + ", Android " + Build.VERSION.RELEASE + ")";
    }
}

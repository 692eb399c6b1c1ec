package com.dorrenex.dorrenex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorrenex.dorrenex";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.10.1-WorldCupEdition";
    public static final int VERSION_CODE = 68;
    public static final boolean IS_LIVE = true;
}

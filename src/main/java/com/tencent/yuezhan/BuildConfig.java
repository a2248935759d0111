package com.tencent.yuezhan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tencent.yuezhan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "m8_360";
    public static final int VERSION_CODE = 20150109;
    public static final String VERSION_NAME = "";
}

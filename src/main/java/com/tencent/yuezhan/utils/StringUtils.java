package com.tencent.yuezhan.utils;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * An 11-digit mainland mobile number; null is not one.
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }
}

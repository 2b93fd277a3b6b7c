package com.zallevo.android.util;

/**
 * App constants class. Contains the common constants used across all over the app.
 *
 */
public class Constant {

    /**
     * The trailing slash lets relative paths be appended directly.
     */
    public final static String BASE_URL = "https://v1-app.example/";
    /**
     * A bundled asset URL, so a WebView can load it without a network.
     */
    public static final String SPLASH_URL = "file:///android_asset/splash.html";
    public static final String DEEP_LINK_SCHEME = "zallevo";
    public static final String NATIVE_CALLBACK_SCHEME = "native_callback://login/";

    // params
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_DEVICE_VALUE = "android";

}

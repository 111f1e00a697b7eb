package com.cydelix.sdk;

/**
 * SDK-wide settings: the SDK version reported to the host and whether the meeting offers its
 * minimise button (TangInterface.showMinimzeFucBtn).
 */
public class SDKConfig {
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Off unless the host sets it; it is static, so the setting holds for every meeting in the
     * process.
     */
    public static boolean SHOW_MINIMZE = false;
}

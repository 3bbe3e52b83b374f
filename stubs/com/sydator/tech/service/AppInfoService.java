package com.sydator.tech.service;

/** Stand-in for the host app's app information, read from system properties so a run can give its own. */
public class AppInfoService {
    public static String getProduct() {
        return System.getProperty("app.product");
    }

    public static String getDeviceId() {
        return System.getProperty("app.deviceId", "");
    }

    public static String getChannel() {
        return System.getProperty("app.channel", "");
    }
}

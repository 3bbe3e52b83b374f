/*
 * Carries what the sender needs: product, device id and channel, fixed at construction, which head
 * every posted batch, and the domain name and HTTPS flag, which may change later and together give
 * the post address.
 */
package com.netease.caipiao.dcsdk;

import android.content.Context;

public class Configuration {
    private final Context context;
    private final String product;
    private final String deviceId;
    private final String channel;
    private String customDomainName;
    private boolean https;
    private boolean pages;

    public Configuration(Context context, String product, String deviceId, String channel) {
        this.context = context;
        this.product = product;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public void setCustomDomainName(String customDomainName) {
        this.customDomainName = customDomainName;
    }

    public void useHTTPS(boolean https) {
        this.https = https;
    }

    public void configPages(boolean pages) {
        this.pages = pages;
    }

    public String getProduct() {
        return product;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    /** The address that events are posted to: scheme, then the custom domain name. */
    public String getServerUrl() {
        return (https ? "https://" : "http://") + customDomainName;
    }
}

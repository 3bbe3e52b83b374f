/*
 * Bundle activator that starts the data-collection SDK singleton in onStart and stops it in
 * onStop. It normalises the product name from app info, points uploads at the host of the shared
 * request server URL plus "/adc", and picks HTTPS from that URL's scheme.
 */
package com.plugin.data_collection.context;

import android.net.Uri;

import com.dradelia.tech.http.DataRequest;
import com.sydator.tech.service.AppInfoService;
import com.sydator.tech.utils.Tools;
import com.netease.caipiao.dcsdk.Configuration;
import com.netease.caipiao.dcsdk.Sprite;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MyActivator implements BundleActivator {

    public void onStart(BundleContext context) {
        // The reference is discarded, so only what its construction does matters here.
        new UserEventReporter();

        //init the data_collection sdk
        String product = AppInfoService.getProduct();
        String deviceId = AppInfoService.getDeviceId();
        String channel = AppInfoService.getChannel();

        // Normalises product to contain an underscore and end in "_android": empty becomes
        // "product_client_android", "lottery" becomes "lottery_client_android", and "a_b" becomes
        // "a_b_android".
        if(Tools.isEmpty(product)){
            product = "product";
        }
        if(!product.contains("_")){
            product+="_client";
        }
        if(!product.endsWith("_android")){
            product+="_android";
        }
        Configuration configuration = new Configuration(context.getAPKContext(),
                product, deviceId, channel);
        Uri uri = Uri.parse(DataRequest.srvHostWithScheme);
        // Only the host is kept, so any port or path in the server URL is dropped before "/adc" is
        // appended.
        configuration.setCustomDomainName(uri.getHost()+ "/adc");
        configuration.useHTTPS("https".equals(uri.getScheme()));
        configuration.configPages(false);
        Sprite.getInstance().startWithConfiguration(configuration);
    }

    public void onStop(BundleContext context) {
        // Stops the same singleton that onStart configured and started.
        Sprite.getInstance().stop();
    }

}

/*
 * Runs the whole path once. The activator wires the SDK to the local server, and each static
 * report reaches the registered service. Stopping sends what is still cached, so the printed lines
 * appear before the test ends.
 */
package com.plugin.data_collection;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.netease.caipiao.dcsdk.utils.DeviceUtils;
import com.plugin.data_collection.context.MyActivator;
import com.plugin.data_collection.service.DataCollectionService;
import com.plugin.data_collection.stub.CollectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The start (README): does the host app's part under Robolectric. It starts the collection server
 * stand-in, starts the plug-in, reports events as the host app would, and stops the plug-in; the
 * server prints what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Port 80 on the loopback address; systems that reserve ports below 1024 may refuse the
        // bind.
        CollectionServer server = new CollectionServer(80);
        Application app = RuntimeEnvironment.getApplication();
        // A device always has a sticky battery broadcast; Robolectric's needs one sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // BundleContext has one method, so a lambda returning the application serves as the host's
        // context.
        BundleContext context = () -> app;
        MyActivator activator = new MyActivator();
        activator.onStart(context);

        // Map.of rejects null keys and values and fixes no order, so page and from may print in
        // either order.
        DataCollectionService.addEvent("open_page", Map.of("page", "home", "from", "launcher"));
        DataCollectionService.addEvent("root", String.valueOf(DeviceUtils.checkRoot()));
        DataCollectionService.addEvent("emulator", String.valueOf(DeviceUtils.checkEmulator()));
        DataCollectionService.addEvent("adb", DeviceUtils.checkAdbEnabled(app));
        DataCollectionService.addEvent("battery", DeviceUtils.checkBatteryStatus(app));
        DataCollectionService.addEvent("notification",
                String.valueOf(DeviceUtils.hasNotificationPermission(app)));

        // The activator stops before the server, so any post made while stopping still finds it
        // listening.
        activator.onStop(context);
        server.stop();
    }
}

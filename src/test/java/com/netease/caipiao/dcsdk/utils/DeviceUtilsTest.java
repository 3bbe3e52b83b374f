/*
 * Checks under Robolectric the text and flags that DeviceUtils reports, with each check fed
 * framework state the test sets: a sticky battery intent, a settings value, overridden system
 * properties and the notification manager's shadow. Missing data is expected to give the text
 * UnKnow.
 */
package com.netease.caipiao.dcsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String battery(int status, int plugged) {
        // A new sticky broadcast with the same action replaces the last one, so each call is
        // judged only on these two extras.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        return DeviceUtils.checkBatteryStatus(app);
    }

    @Test
    public void batteryStatus() {
        // Charging with AC power is expected to read ChargingAC; the other states pass 0, for no
        // power source.
        assertEquals("ChargingAC",
                battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals("Full", battery(BatteryManager.BATTERY_STATUS_FULL, 0));
        assertEquals("DisCharging", battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertEquals("UnKnow", battery(BatteryManager.BATTERY_STATUS_UNKNOWN, 0));
    }

    @Test
    public void adbSetting() {
        // The value goes in through Settings.Secure under the key named by
        // Settings.Global.ADB_ENABLED and should come back as the text 1.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("1", DeviceUtils.checkAdbEnabled(app));
        // A null context gives UnKnow instead of an exception.
        assertEquals("UnKnow", DeviceUtils.checkAdbEnabled(null));
    }

    @Test
    public void systemProperties() {
        // A value of 0 is expected to mean a navigation bar and 1 to mean none.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(DeviceUtils.checkDeviceHasNavigationBar(app));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(DeviceUtils.checkDeviceHasNavigationBar(app));
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        assertTrue(DeviceUtils.checkEmulator());
        ShadowSystemProperties.override("ro.kernel.qemu", "0");
        assertFalse(DeviceUtils.checkEmulator());
        // An unset property gives UnKnow, not the default passed in.
        assertEquals("UnKnow", DeviceUtils.getProperty("dcsdk.test.unset", "default"));
    }

    @Test
    public void notificationsTurnedOff() {
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow makes the manager report notifications as off, and the check must pass that
        // through as false.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(DeviceUtils.hasNotificationPermission(app));
    }
}

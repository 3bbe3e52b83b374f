/*
 * Static probes that read device state through the Android platform and return short strings or
 * flags: debugging setting, battery and charger state, navigation bar, emulator, superuser files,
 * a hooking framework on the main thread, and notification permission. Several probes reach hidden
 * platform APIs by reflection and fall back to a fixed default such as "UnKnow", false or true
 * when that fails. No method holds state; checkEmulator is the only caller of getProperty here.
 */
package com.netease.caipiao.dcsdk.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class DeviceUtils {

    /**
     * Field name read reflectively from AppOpsManager to get the notification operation code on
     * levels from KITKAT up to N.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    /**
     * Name of the AppOpsManager method invoked reflectively with op code, uid and package.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Private constructor keeps the class static-only.
     */
    private DeviceUtils() {}

    /**
     * Returns the ADB setting as a decimal string, e.g. "1" when on and "0" when off, or "UnKnow"
     * when context is null or the key is absent.
     */
    public static String checkAdbEnabled(Context context) {
        String ret = "UnKnow";
        if (context != null) {
            try {
                // A missing key throws SettingNotFoundException, which is caught so ret stays
                // "UnKnow".
                int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED);
                ret = String.valueOf(enabled);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Maps the sticky battery broadcast to a label; charging and full are split by power source,
     * while any other status, including a missing one (-1), leaves "UnKnow".
     */
    public static String checkBatteryStatus(Context context) {
        String battery = "UnKnow";
        if (context != null) {
            // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED
            // intent without subscribing, so nothing needs unregistering.
            Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING: {
                    // Power source is read only in the charging and full branches; e.g. status
                    // CHARGING with plugged USB gives "ChargingUSB", and an unmatched or missing
                    // source falls back to plain "Charging".
                    int plugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                        battery = "ChargingAC";
                    } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                        battery = "ChargingUSB";
                    } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        battery = "ChargingWireless";
                    } else {
                        battery = "Charging";
                    }
                    break;
                }
                case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                    battery = "DisCharging";
                    break;
                }
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                    battery = "NotCharging";
                    break;
                }
                case BatteryManager.BATTERY_STATUS_FULL: {
                    int plugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                        battery = "FullAC";
                    } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                        battery = "FullUSB";
                    } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        battery = "FullWireless";
                    } else {
                        battery = "Full";
                    }
                    break;
                }
            }
        }
        return battery;
    }

    /**
     * Starts from the framework resource config_showNavigationBar, then lets the qemu.hw.mainkeys
     * system property override it; with a null context the result is false.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        if (context != null) {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            // getIdentifier returns 0 when the resource does not exist, so the default false
            // stands.
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                // SystemProperties.get is static, so the receiver argument is ignored; "1" clears
                // the flag, "0" sets it, and any other value or a reflection failure keeps the
                // resource result.
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception ignored) {
            }
        }
        return hasNavigationBar;
    }

    public static boolean checkEmulator() {
        // True only when ro.kernel.qemu reads "1"; since getProperty hands "UnKnow" to the hidden
        // call as its default, an unset property gives false.
        return "1".equals(getProperty("ro.kernel.qemu", ""));
    }

    public static boolean checkRoot() {
        // Short-circuits on the first of these su binary or superuser package paths that exists; a
        // path that cannot be seen counts as absent.
        return new File("/sbin/su").exists()
                || new File("/system/bin/su").exists()
                || new File("/system/xbin/su").exists()
                || new File("/data/local/xbin/su").exists()
                || new File("/data/local/bin/su").exists()
                || new File("/system/sd/xbin/su").exists()
                || new File("/system/bin/failsafe/su").exists()
                || new File("/data/local/su").exists()
                || new File("/system/app/Superuser.apk").exists();
    }

    public static boolean checkXposed() {
        // Snapshot of the main thread's current stack, taken from whichever thread calls this; an
        // empty array gives false.
        StackTraceElement[] elements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            String methodName = element.getMethodName();
            // Both class and method must match, so true means the named bridge class's main method
            // is somewhere on the main thread's stack.
            if (className.equals("de.robv.android.xposed.XposedBridge")
                    && methodName.equals("main")) {
                return true;
            }
        }
        return false;
    }

    public static String getProperty(String key, String defValue) {
        String value;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class, String.class);
            // The hidden call gets "UnKnow" as its default, not defValue, so defValue is returned
            // only when reflection itself fails; e.g. getProperty("x", "") for an unset x returns
            // "UnKnow".
            value = (String) m.invoke(systemPropertiesClass, key, "UnKnow");
        } catch (Exception e) {
            e.printStackTrace();
            value = defValue;
        } catch (Throwable ignored) {
            // Also covers errors such as linkage failures that are not Exceptions.
            value = defValue;
        }
        return value;
    }

    public static boolean hasNotificationPermission(Context context) {

        // context must be non-null; unlike the other probes there is no null check.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // N and later asks NotificationManager directly; KITKAT up to N queries app ops by
        // reflection; anything older reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());

                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                        Integer.TYPE, String.class);
                Field field = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored; its int value is
                // the op code for checkOpNoThrow.
                int value = (int) field.get(Integer.class);
                // Only MODE_ALLOWED counts as permitted; any other mode returned yields false.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException| NoSuchFieldException |
                    InvocationTargetException |IllegalAccessException |RuntimeException e) {
                // Fails open: a missing hidden field or method, or any runtime error, is treated
                // as permission granted.
                return true;
            }
        } else {
            return true;
        }
    }
}

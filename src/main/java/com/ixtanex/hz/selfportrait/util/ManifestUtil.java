/*
 * Static helpers that read this app's package data and device identifiers. Version code and name
 * come from the PackageInfo of the app's own package, meta-data from the ApplicationInfo loaded
 * with GET_META_DATA, and the debuggable state from the application flags. Device identifiers come
 * from secure settings, the telephony service and the Wi-Fi service. The telephony and Wi-Fi
 * readers turn a null result or a SecurityException into an empty string.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ManifestUtil {
	public static boolean isDebuggable(Context context) {
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Stays null if the package lookup fails.
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
    
    /**
     * Returns def when the key is missing, its value is null, or the lookup fails; for example,
     * "UMENG_CHANNEL" with def null gives null when the key is absent.
     */
    public static String getMetaDataValue(Context context, String key, String def) {
        String ret = getMetaDataValue(context, key);
        
        if (ret != null) return ret;
        else return def;
    }
    
    private static String getMetaDataValue(Context context, String key) {
        String value = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = null;
            // Values of any type are returned through toString, so an integer meta-data value of 5
            // comes back as "5".
            if (null != ai && null != ai.metaData)
                obj = ai.metaData.get(key);
            if (null != obj)
                value = obj.toString();
        }
        catch (PackageManager.NameNotFoundException e) { }
        return value;
    }

    /**
     * The Android id of this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI; empty when the phone state can't be read.
     */
    public static String getIMei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service and a null id both end up as an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address; empty when it can't be read.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }
}

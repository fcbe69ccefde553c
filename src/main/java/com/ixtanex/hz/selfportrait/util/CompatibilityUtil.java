/*
 * Static checks on the running device and app: whether a camera orientation correction is needed
 * for this model, whether the UI language is Chinese, whether the API level allows the filter
 * camera, and a channel string read from manifest meta-data.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class CompatibilityUtil {
    
    /**
     * Returns false for a fixed set of model names, matched case-insensitively, and for any model
     * starting with "MI " (case-sensitive); every other model gets true.
     */
    public static boolean needOrientationCorrect() {
        boolean ret = true;
        if (Build.MODEL.equalsIgnoreCase("Galaxy Nexus")
                || Build.MODEL.equalsIgnoreCase("GT-I9300")
                || Build.MODEL.equalsIgnoreCase("GT-I9100G") || 
                Build.MODEL.equalsIgnoreCase("GT-I9500")
                || Build.MODEL.startsWith("MI ")) { // 小米所有都不需要
            ret = false;
        }
        return ret;
    }
    
    public static boolean isZh(Context context) { 
        Locale locale = context.getResources().getConfiguration().locale; 
        String language = locale.getLanguage(); 
        if (language.endsWith("zh")) 
        return true; 
        else 
        return false; 
    } 
    
    static public boolean useFilterCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return false;
        return true;
    }
    
    static public String getUMengChannel(Context context) {
        return ManifestUtil.getMetaDataValue(context, "UMENG_CHANNEL", null);
    }

}

/*
 * Turns a JSON string stored at construction into an AdsLaunchInfo describing a launch ad. Each
 * getLaunchInfo call parses the stored JSON again into a fresh AdsLaunchInfo. Only keys present
 * under the "adInfo" object are copied, so missing keys keep that class's defaults. Most string
 * fields also turn literal backslash-slash pairs into plain slashes.
 */
package com.ixtanex.hz.selfportrait.launchAds;

import android.util.Log;

import org.json.JSONObject;

public class AdsLaunchConfig {

    private AdsLaunchInfo launchInfo;
    private String mJson;

    /**
     * Only stores the raw text; nothing is parsed until getLaunchInfo runs, so bad JSON is not
     * detected here.
     */
    protected AdsLaunchConfig(String json) {
        mJson = json;
    }

    /**
     * Returns null when the JSON is null, because load then never assigns launchInfo.
     */
    public AdsLaunchInfo getLaunchInfo() {
        load();
        return launchInfo;
    }

    private void load() {
        // Any exception, such as malformed JSON or a non-numeric ac_type, is swallowed. Fields
        // copied before the failure stay set and later ones keep their defaults.
        try {
            if (mJson != null) {
                // Created before parsing, so text that is not valid JSON still yields a
                // default-filled object rather than null.
                launchInfo = new AdsLaunchInfo();
                JSONObject jo = new JSONObject(mJson);
                // Without an "adInfo" key the result keeps ac_type -1, click_position -1 and an
                // empty click_url.
                if (jo.has("adInfo")) {
                    jo = jo.getJSONObject("adInfo");
                    if (jo.has("img_url")) {
                        launchInfo.image_url = jo.getString("img_url");
                    }
                    if (jo.has("click_url")) {
                        launchInfo.click_url = jo.getString("click_url");
                    }
                    if (jo.has("impress_notice_urls")) {
                        launchInfo.impress_notice_urls = jo.getString(
                                "impress_notice_urls").replace("\\/", "/");
                    }
                    if (jo.has("before_impress_notice_urls")) {
                        launchInfo.before_impress_notice_urls = jo.getString(
                                "before_impress_notice_urls").replace("\\/", "/");
                    }
                    if (jo.has("ac_type")) {
                        // getInt throws if the value is not a number, and the catch then ends
                        // parsing here.
                        launchInfo.ac_type = jo.getInt("ac_type");
                        Log.e("adslog", launchInfo.ac_type + "******");
                    }
                    if (jo.has("click_position")) {
                        launchInfo.click_position = jo.getInt("click_position");
                    }
                    if (jo.has("click_notice_urls")) {
                        launchInfo.click_notice_urls = jo.getString(
                                "click_notice_urls").replace("\\/", "/");
                    }
                    if (jo.has("download_start_notice_urls")) {
                        launchInfo.download_start_notice_urls = jo.getString(
                                "download_start_notice_urls").replace("\\/", "/");
                    }
                    if (jo.has("download_notice_urls")) {
                        launchInfo.download_notice_urls = jo.getString(
                                "download_notice_urls").replace("\\/", "/");
                    }
                    if (jo.has("app_package")) {
                        launchInfo.app_package = jo.getString("app_package").replace("\\/", "/");
                        Log.e("adslog", ">>>>>" + launchInfo.app_package);
                    }
                    if (jo.has("install_notice_urls")) {
                        launchInfo.install_notice_urls = jo.getString(
                                "install_notice_urls").replace("\\/", "/");
                    }
                    // The title is filled from the same app_package value, with the same slash
                    // replacement.
                    if (jo.has("app_package")) {
                        launchInfo.title = jo.getString("app_package").replace("\\/", "/");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}

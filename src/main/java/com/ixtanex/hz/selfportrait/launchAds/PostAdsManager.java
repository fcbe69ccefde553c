/*
 * Fetches the launch-screen ad. getAdsLaunchResponse, the only public entry, calls
 * httpConnectionPost. That method POSTs the JSON body built by getJsonStringFromContextInfo and
 * returns the raw reply. A non-empty reply is handed to AdsLaunchConfig, and its getLaunchInfo
 * gives the result. The request blocks, so it is meant to be called from a worker thread, as the
 * launch view does.
 */
package com.ixtanex.hz.selfportrait.launchAds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.ManifestUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAdsManager {

    /**
     * Used only for the ManifestUtil lookups of identifiers, MAC address and version code when the
     * body is built.
     */
    Context mContext;

    public PostAdsManager(Context context){
        mContext = context;
    }

    // The ad server; the setting launchads.host points it at another machine.
    private static final String HOST = System.getProperty("launchads.host", "http://203.0.113.1:18080") + "/yd3/mApiView";

    /**
     * Returns null when the request failed or the reply was empty. Otherwise it returns whatever
     * AdsLaunchConfig makes of the raw reply text.
     */
    public AdsLaunchInfo getAdsLaunchResponse(){
        AdsLaunchInfo info = null;
        String result = httpConnectionPost();
        Log.e("xuu","****************");
        Log.e("xuu","resp:" + result);
        if(!TextUtils.isEmpty(result)){
            AdsLaunchConfig launchconfig = new AdsLaunchConfig(result);
            info = launchconfig.getLaunchInfo();
        }
        return info;
    }

    @SuppressLint("NewApi")
    private String httpConnectionPost() {
        HttpURLConnection ucon = null;
        OutputStream os = null;
        OutputStreamWriter osw = null;
        InputStream is = null;
        InputStreamReader isr = null;
        int ch;
        try {
            URL url = new URL(HOST);
            ucon = (HttpURLConnection)url.openConnection();
            ucon.setRequestMethod("POST");
            // Both directions are enabled before connect(), since HttpURLConnection rejects these
            // settings once connected.
            ucon.setDoInput(true);
            ucon.setDoOutput(true);
            ucon.setRequestProperty("Content-Type", "application/json");
            ucon.connect();
            os = ucon.getOutputStream();
            osw = new OutputStreamWriter(os);
            String jsonData = getJsonStringFromContextInfo("gdtcmkp30005");
            osw.write(jsonData);
            osw.flush();
            is = ucon.getInputStream();
            isr = new InputStreamReader(is);
            char[] cbuf = new char[1024];
            StringBuilder sb = new StringBuilder();
            // read returns -1 at end of stream and, with a 1024-char buffer, never 0, so the loop
            // ends only when the reply is fully read.
            while ((ch = isr.read(cbuf)) > 0) {
                sb.append(cbuf, 0, ch);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Wrappers are closed before the streams under them, then the connection is released,
            // on success and failure alike.
            HttpUtil.closeSilently(isr);
            HttpUtil.closeSilently(is);
            HttpUtil.closeSilently(osw);
            HttpUtil.closeSilently(os);
            if (ucon != null) {
                ucon.disconnect();
            }
        }
    }

    /**
     * A JSONException is only printed, so the body then holds whatever keys were put before it.
     * mid is copied in as given.
     */
    private String getJsonStringFromContextInfo(String mid){
        String uid = ManifestUtil.getDeviceId(mContext);
        JSONObject jsonObject=new JSONObject();
       try {
            jsonObject.put("version:", ManifestUtil.getVersionCode(mContext));
            jsonObject.put("c_type", 1);
            jsonObject.put("mid",  mid);
            jsonObject.put("uid", uid);
            jsonObject.put("os","ANDROID");
            jsonObject.put("mac", ManifestUtil.getLocalMacAddress(mContext));
            jsonObject.put("osv", android.os.Build.VERSION.RELEASE);
            jsonObject.put("make", Build.MANUFACTURER);
            jsonObject.put("brand",Build.BRAND);
            jsonObject.put("model",Build.MODEL);
            jsonObject.put("devicetype","0");
            jsonObject.put("imei",ManifestUtil.getIMei(mContext));
            // Read through the same getDeviceId call as uid.
            jsonObject.put("androidid",ManifestUtil.getDeviceId(mContext));
            jsonObject.put("width",AppConfig.getInstance().screenWidth);
            jsonObject.put("height",AppConfig.getInstance().screenHeight);
            jsonObject.put("orientation","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("xuu","json:" + jsonObject.toString());
        return jsonObject.toString();
    }




}

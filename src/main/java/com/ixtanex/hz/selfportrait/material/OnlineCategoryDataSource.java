/*
 * Fetches the material center's category list over HTTP as a JSON array and keeps it in mData. It
 * also saves the raw text in the cache directory, so loadCache can restore the list without the
 * network. Callers run load or loadCache first; getCount and get then read mData, and get wraps
 * each entry as a LocalCategory.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;

import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCategoryDataSource {
    private static final String TAG = "OnlineCategoryDataSource";

    private static final String HOST = "resource-server.example:9978";
    private static final String SLUG = "herCamera-resource-material-center";

    private Context mContext = null;
    private JSONArray mData = null;

    public OnlineCategoryDataSource(Context c) {
        mContext = c;
    }

    /**
     * Returns true only after a 2xx response parses as a JSON array. Any other status, a
     * connection or read failure, or bad JSON returns false and leaves mData as it was. The
     * finally block closes the streams and disconnects on every path, including the early return.
     */
    public boolean load() {
        String urlStr = "http://" + HOST + "/resource/api/" + SLUG + "/get_categories.json";
        HttpURLConnection con = null;
        InputStream is = null;
        InputStreamReader reader = null;

        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(15000);
            con.connect();

            int response = con.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", response);
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 304 /
            // 100 is 3 and fails.
            if (response / 100 != 2) {
                return false;
            } else {
                is = con.getInputStream();
                reader = new InputStreamReader(is);

                char[] buffer = new char[512];
                int len;
                StringBuilder sb = new StringBuilder();
                while ((len = reader.read(buffer)) > 0) {
                    sb.append(buffer, 0, len);
                }
                String json = sb.toString();
                JSONArray array = new JSONArray(json);
                mData = array;
                // The cache is written only after parsing succeeds, so it never holds text that
                // failed to parse here.
                CacheUtil.cacheString(mContext.getCacheDir() + "/" + SLUG, json);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            Util.closeSilently(reader);
            Util.closeSilently(is);
            if (con != null) {
                con.disconnect();
            }
        }

        return true;
    }

    public boolean loadCache() {
        String json = CacheUtil.getCachedString(mContext.getCacheDir() + "/" + SLUG);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                mData = array;
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * mData must already be set by load or loadCache.
     */
    public int getCount() {
        return mData.length();
    }
    
    /**
     * Any failure, such as an index past the end or no data yet, is printed and becomes null,
     * which MaterialMainActivity treats as a load error.
     */
    public OnlineCategory get(int position) {
        try {
            JSONObject obj = mData.getJSONObject(position);

            return new LocalCategory(mContext, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

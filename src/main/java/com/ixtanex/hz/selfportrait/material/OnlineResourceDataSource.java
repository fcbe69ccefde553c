/*
 * Fetches and caches the JSON array of resources for one category slug. load() builds the URL from
 * the fixed host and the slug, reads the whole HTTP body, parses it into mData, and writes the raw
 * text to a cache file named after the slug in the app cache directory. loadCache() reads that
 * same file back. Until one of them succeeds, mData is null, getCount() reports -1 and get()
 * returns null.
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

public class OnlineResourceDataSource {
    private static final String TAG = "OnlineDataSource";
    private static final String HOST = "api.example:9978";
    private static final int DEFAULT_TIMEOUT = 15000;

    private Context mContext = null;
    private String mSlug = null;
    private JSONArray mData = null;
    /**
     * Connect timeout in milliseconds. The category constructor keeps the 15000 default, while the
     * slug constructor takes the value from its caller.
     */
    private int mTimeOut = DEFAULT_TIMEOUT;

    public OnlineResourceDataSource(Context context, OnlineCategory cat) {
        mSlug = cat.getSlug();
        mContext = context;
    }

    public OnlineResourceDataSource(Context context, String slug, int timeout) {
        mSlug = slug;
        mContext = context;
        mTimeOut = timeout;
    }

    public boolean load() {
        HttpURLConnection urlConnection = null;
        InputStream inStream = null;
        InputStreamReader reader = null;
        try {
            // For a slug of frame, the request path is /resource/api/frame/get_resources.json on
            // the fixed host.
            StringBuilder sbi = new StringBuilder("http://");
            sbi.append(HOST);
            sbi.append("/resource/api/");
            sbi.append(mSlug);
            sbi.append("/get_resources.json");
            String url = sbi.toString();
            LogUtil.logV(TAG, "Load url = %s", url);
            URL absoluteUrl = new URL(url);
            urlConnection = (HttpURLConnection) absoluteUrl.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(mTimeOut);
            urlConnection.connect();

            int code = urlConnection.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", code);
            // Any status outside 200-299 counts as failure. For example, 404 / 100 is 4, so
            // nothing is read, parsed or cached.
            if (code / 100 != 2) {
                return false;
            }
            inStream = urlConnection.getInputStream();
            reader = new InputStreamReader(inStream);
            char[] chs = new char[512];
            int size = 0;
            StringBuilder sb = new StringBuilder();
            while ((size = reader.read(chs)) > 0) {
                sb.append(chs, 0, size);
            }

            String jsonStr = sb.toString();
            // Parsing comes before caching, so a body that is not a JSON array is never written to
            // the cache file.
            mData = new JSONArray(jsonStr);
            CacheUtil.cacheString(mContext.getCacheDir() + "/" + mSlug, jsonStr);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        } finally {
            Util.closeSilently(reader);
            Util.closeSilently(inStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    public boolean loadCache() {
        boolean ret = false;
        String jsonStr = CacheUtil.getCachedString(mContext.getCacheDir() + "/" + mSlug);
        if (jsonStr != null) {
            try {
                mData = new JSONArray(jsonStr);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int getCount() {
        // -1 marks that nothing is loaded yet, while a loaded but empty array gives 0.
        if (mData == null)
            return -1;
        return mData.length();
    }

    public OnlineResource get(int pos) {
        if (mData == null)
            return null;
        try {
            JSONObject jb = mData.getJSONObject(pos);
            // Each call parses a new object, so state set on one returned item, such as mState, is
            // not seen by a later get() for the same position.
            return new OnlineResource(mContext, jb, mSlug);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

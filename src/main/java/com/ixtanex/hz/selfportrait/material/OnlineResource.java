/*
 * Describes one downloadable material item built from a server JSON object: the constructor reads
 * the name and key from "fields" and the download and icon URLs from "extras", and keeps the
 * category slug the caller passes in. The download service moves mState through the four STATE_
 * constants as the item is queued, fetched and unpacked. Two items are equal when their keys
 * match, so queue lookups find an item by key.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;

import com.ixtanex.hz.selfportrait.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResource extends OnlineItem {
    private static final String TAG = "OnlineResource";
    
    // constant
    public static final int STATE_UN_DOWNLOAD = 0;
    public static final int STATE_PENDING_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    
    // members
    public String mKey = null;
    public String mPath = null;
    public String mCateSlug = null;
    
    // status
    protected int mState = STATE_UN_DOWNLOAD;
    
    // methods
    public OnlineResource(Context context, JSONObject json, String slug) {
        super(context);
        mCateSlug = slug;
        if (json == null)
            return;
        // All four reads share one try block, so the first missing key stops the rest. For
        // example, if "extras" has no download URL, mName is already set but mPath, mThumbOnline
        // and mKey stay null.
        try {
            mName = json.getJSONObject("fields").getString("name");
            mPath = json.getJSONObject("extras").getString("get_download_url");
            mThumbOnline = json.getJSONObject("extras").getString("get_icon_url");
            mKey = json.getJSONObject("fields").getString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getDownloadPath() {
        return mPath;
    }
    
    public void print() {
        LogUtil.logV(TAG, "name: %s", mName);
        LogUtil.logV(TAG, "path: %s", mPath);
        LogUtil.logV(TAG, "key: %s", mKey);
        LogUtil.logV(TAG, "thumb: %s", mThumbOnline);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof OnlineResource))
            return false;
        return ((OnlineResource) obj).mKey.equals(mKey);
    }
}

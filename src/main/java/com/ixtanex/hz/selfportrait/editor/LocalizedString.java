/*
 * Lazily reads a JSON file holding "default" and "zh_CN" strings and returns the one that matches
 * the current locale. The file comes from the app's assets or, when the object is constructed as
 * local, from a filesystem path. It is read only on the first getString call. load marks itself
 * done even when reading or parsing fails, so a failed file yields null from then on.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {

    private Context mContext = null;
    private String mPath = null;

    private boolean mIsLoaded = false;
    private boolean mIsLocal =false;

    private String m_default = null;
    private String m_zh_CN = null;

    public LocalizedString(Context context, String jsonPath) {
        mContext = context;
        mPath = jsonPath;
    }
    
    public LocalizedString(Context context, String jsonPath, boolean local) {
        mContext = context;
        mPath = jsonPath;
        mIsLocal = local;
    }

    private void load() {
        if (!mIsLoaded) {
            InputStream is = null;
            InputStreamReader reader = null;
            try {
                // mIsLocal chooses between opening a filesystem path and opening an asset path.
                if(!mIsLocal){
                    is = mContext.getAssets().open(mPath);
                }else {
                    is = new FileInputStream(mPath);
                }
                reader = new InputStreamReader(is);
                StringBuilder builder = new StringBuilder();

                int length;
                char[] buffer = new char[512];
                while ((length = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, length);
                }

                JSONObject json = new JSONObject(builder.toString());
                m_default = getStringFromJSON(json, "default", null);
                // A missing zh_CN entry falls back to the default string, which may itself be
                // null.
                m_zh_CN = getStringFromJSON(json, "zh_CN", m_default);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeSilently(reader);
                Util.closeSilently(is);
            }
            // Set outside the try block, so a failed load is not retried.
            mIsLoaded = true;
        }
    }

    private String getStringFromJSON(JSONObject json, String key, String def) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public String getString() {
        Locale l = mContext.getResources().getConfiguration().locale;
        return getString(l);
    }

    private String getString(Locale locale) {
        load();
        // Only the exact zh_CN locale equals Locale.CHINA; zh_TW or plain zh get the default
        // string.
        return locale.equals(Locale.CHINA) ? m_zh_CN : m_default;
    }
}

package com.ixtanex.hz.selfportrait.launchAds;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small HTTP helpers for the launch ad's reports and answers.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * GETs url and returns the body, or null on failure; tag only labels the log line. Characters
     * that a URL can't carry (the JSON that the launch ad appends) are escaped, as Android's own
     * client does.
     */
    public static String doGet(String url, String tag) {
        HttpURLConnection conn = null;
        InputStream in = null;
        url = url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D").replace(" ", "%20");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            Log.d(TAG, tag + " " + code + " " + url);
            if (code / 100 != 2) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, tag + " failed: " + url, e);
            return null;
        } finally {
            closeSilently(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}

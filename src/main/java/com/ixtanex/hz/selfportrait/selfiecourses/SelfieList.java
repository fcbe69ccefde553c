/*
 * A ListView that downloads its course entries as a JSON array from the server given by host and
 * slug. It wraps the array in a SelfieListAdapter and passes the adapter to mHandler, which sets
 * it on the thread the list was built on. load does blocking network I/O, so callers run it on a
 * background thread, as SelfieListActivity does.
 */
package com.ixtanex.hz.selfportrait.selfiecourses;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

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

public class SelfieList extends ListView {
	private static final String TAG = "SelfieList";

	private static final int MSG_SET_ADAPTER = 0;

	public SelfieList(Context context) {
		super(context);
	}

	public SelfieList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false for a malformed URL, a non-2xx response or an I/O error. It returns true on
	 * success and also when the body is not valid JSON, in which case no adapter is set.
	 */
	public boolean load(final String host, String slug) {
		String GetFileListByPageUrl = "http://" + host + "/resource/api/" + slug + "/get_resources.json";
		LogUtil.logV(TAG, "Load url = %s", GetFileListByPageUrl);

		HttpURLConnection urlConnection = null;
		InputStream in = null;
		InputStreamReader reader = null;
		try {
			URL url = new URL(GetFileListByPageUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setConnectTimeout(15 * 1000);

			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			LogUtil.logV(TAG, "ResponseCode = %d", responseCode);
			// Integer division groups status codes by hundred. 204/100 = 2 is accepted, and
			// 404/100 = 4 returns false.
			if (responseCode / 100 != 2) {
				return false;
			}

			in = urlConnection.getInputStream();
			// The reader decodes bytes with the platform default charset.
			reader = new InputStreamReader(in);
			char[] buff = new char[512];
			StringBuilder sb = new StringBuilder();
			while (true) {
				int len = reader.read(buff);
				// read returns -1 at end of stream, which ends the loop.
				if (len <= 0) break;
				sb.append(buff, 0, len);
			}
			JSONArray data = new JSONArray(sb.toString());
			// The adapter is built on the calling background thread, so its disk cache is opened
			// there too.
			SelfieListAdapter adapter = new SelfieListAdapter(getContext(), data, host);
			Message.obtain(mHandler, MSG_SET_ADAPTER, adapter).sendToTarget();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure still reports success, so the caller shows no network error for it.
			return true;
		} finally {
			// This block runs on every exit path, including the early non-2xx return. It closes
			// the reader first, then the stream, then the connection.
			Util.closeSilently(reader);
			Util.closeSilently(in);
			if (urlConnection != null) urlConnection.disconnect();
		}

		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ADAPTER:
				SelfieListAdapter adapter = (SelfieListAdapter) msg.obj;
				SelfieList.this.setAdapter(adapter);
				break;
			default:
				LogUtil.logE(TAG, "Unknow msg: %d", msg.what);
				Util.Assert(false);
				break;
			}
		}
	};
}

/*
 * Stand-in for the ad SDK's feed requests: asks the ad server (sdk-server.example, the stub
 * server) for the slot's ads at /yd3/feeds/<mid>.json, an object whose "ads" array holds each
 * ad's image_url, title, description, click_url, impression_url and click_notice_url, and tells
 * the registered listeners on a worker thread; no answer gives them an empty list.
 */
package com.belroto.utils.comm.feeds;

import com.belroto.utils.comm.IADWalkListener;
import com.belroto.utils.comm.ZXFAD;
import com.belroto.utils.comm.utils.AdvExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZXFFeeds {
	private static final String SERVER = "http://sdk-server.example/yd3/feeds/";
	private final List<IADWalkListener> mListeners = new CopyOnWriteArrayList<IADWalkListener>();
	private final String mMid;

	public ZXFFeeds(Map<String, Object> params) {
		mMid = String.valueOf(params.get("mid"));
	}

	public void registAdListener(IADWalkListener listener) {
		mListeners.add(listener);
	}

	public void removeAdListener(IADWalkListener listener) {
		mListeners.remove(listener);
	}

	public void requestFeeds(Map<String, Object> params) {
		AdvExecutor.getInstance().execute(new Runnable() {
			public void run() {
				List<ZXFAD> ads = fetch();
				for (IADWalkListener l : mListeners) {
					l.onReceiveAdvertise(mMid, ads);
				}
			}
		});
	}

	private List<ZXFAD> fetch() {
		List<ZXFAD> ads = new ArrayList<ZXFAD>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + mMid + ".json")
					.openConnection();
			if (conn.getResponseCode() != 200) {
				return ads;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			}
			JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray("ads");
			for (int i = 0; i < list.length(); i++) {
				ads.add(new ZXFAD(list.getJSONObject(i)));
			}
		} catch (Exception e) {
			// no ads
		}
		return ads;
	}
}

/*
 * Stand-in for the ad SDK's feed ad: its picture, title and text from the ad server's answer.
 * Showing it reports the exposure to its impression URL; a click reports to its click-notice URL
 * with its press and release points and opens its click URL.
 */
package com.belroto.utils.comm;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.belroto.utils.comm.utils.AdvExecutor;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZXFAD {
	private final JSONObject mAd;
	private View mView = null;

	public ZXFAD(JSONObject ad) {
		mAd = ad;
	}

	public String getImageUrl() {
		return mAd.optString("image_url", null);
	}

	public String getTitle() {
		return mAd.optString("title");
	}

	public String getDescription() {
		return mAd.optString("description");
	}

	public void exposureAdOpen(View view) {
		mView = view;
		report(mAd.optString("impression_url", null));
	}

	/** points: where the finger went down and up, in the view; either may be null. */
	public void onClick(Point[] points) {
		Point down = points != null ? points[0] : null;
		Point up = points != null && points.length > 1 ? points[1] : null;
		String notice = mAd.optString("click_notice_url", null);
		report(notice == null || up == null ? notice : notice + "?x=" + up.x + "&y=" + up.y
				+ (down == null ? "" : "&down_x=" + down.x + "&down_y=" + down.y));
		String click = mAd.optString("click_url", null);
		if (click != null && mView != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mView.getContext().startActivity(intent);
		}
	}

	static void report(final String url) {
		if (url == null) {
			return;
		}
		AdvExecutor.getInstance().execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try (InputStream in = conn.getInputStream()) {
						while (in.read() >= 0) {
							// drain
						}
					}
				} catch (IOException e) {
					// a lost report is dropped, as a real SDK would
				}
			}
		});
	}
}

/*
 * Stand-in for a sign-in and share service (Sina, Renren): not the services' SDKs. Signing in
 * succeeds at once with a token kept in the app's settings; a share posts the text and the
 * picture to the stub server at http://www.selfiecam.example/sns/<name>/share.
 */
package com.ixvovo.ucomm.sns.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.scribe.model.Token;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareService {
	private static final String SERVER = "http://www.selfiecam.example/sns/";
	private final int mId;
	private final String mName;
	private Token mToken = null;

	ShareService(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public boolean isAuthorized() {
		return mToken != null;
	}

	public void login(Activity activity, LoginListener listener) {
		mToken = new Token(mName + "-token", mName + "-secret");
		listener.onSuccess(mToken);
	}

	public void logout(Activity activity) {
		mToken = null;
		prefs(activity).edit().clear().commit();
	}

	public void loadSession(Activity activity) {
		String token = prefs(activity).getString("token", null);
		mToken = token == null ? null : new Token(token, prefs(activity).getString("secret", ""));
	}

	public void saveSession(Activity activity) {
		if (mToken != null) {
			prefs(activity).edit().putString("token", mToken.getToken())
					.putString("secret", mToken.getSecret()).commit();
		}
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sns_" + mName, Context.MODE_PRIVATE);
	}

	/** Posts the picture with the text in the query; true when the server took it. */
	public boolean share(ShareContent content, ShareFile file) {
		try {
			StringBuilder url = new StringBuilder(SERVER + mName + "/share?text="
					+ Uri.encode(content.message + " " + content.link));
			if (content.latitude != null) {
				url.append("&lat=").append(content.latitude).append("&lon=")
						.append(content.longitude);
			}
			byte[] picture = file.read();
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", "Bearer " + mToken.getToken());
			conn.setRequestProperty("Content-Type", "image/jpeg");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(picture);
			}
			return conn.getResponseCode() / 100 == 2;
		} catch (IOException e) {
			return false;
		}
	}
}

/* Stand-in for the share library's picture to post: read from its Uri. */
package com.ixvovo.ucomm.sns.services;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareFile {
	private final Activity mActivity;
	private final Uri mUri;

	public ShareFile(Activity activity, Uri uri) {
		mActivity = activity;
		mUri = uri;
	}

	public byte[] read() throws IOException {
		try (InputStream in = mActivity.getContentResolver().openInputStream(mUri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}

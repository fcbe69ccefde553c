/*
 * An AsyncTask: doInBackground looks up each target's service by its ShareItem's id and posts to
 * it. onPostExecute then calls the matching result method on the UI thread.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixvovo.ucomm.sns.services.ServiceProvider;
import com.ixvovo.ucomm.sns.services.ShareContent;
import com.ixvovo.ucomm.sns.services.ShareFile;
import com.ixvovo.ucomm.sns.services.ShareService;

import java.util.ArrayList;

/**
 * Posts the text and the picture to each target's service off the UI thread, then tells the
 * caller whether every post went through.
 */
public class ShareTask extends AsyncTask<Void, Void, Boolean> {

	public interface onRespResult {
		void onSuccess();

		void onFail();
	}

	private final ArrayList<ShareItemView> mTargets;
	private final ShareContent mContent;
	private final ShareFile mFile;
	private final onRespResult mResult;

	public ShareTask(Activity activity, ArrayList<ShareItemView> targets, ShareContent content,
			ShareFile file, boolean silent, onRespResult result) {
		mTargets = targets;
		mContent = content;
		mFile = file;
		mResult = result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts false for an empty list, so having no targets counts as a failure.
		boolean ok = !mTargets.isEmpty();
		for (ShareItemView target : mTargets) {
			ShareService service = ServiceProvider.getProvider().getService(
					target.getItem().getServiceId());
			// The loop keeps going after a failure, so later targets still post. A missing or
			// unauthorized service, or share returning false, makes the whole result false, and
			// share runs only for an authorized service.
			ok &= service != null && service.isAuthorized() && service.share(mContent, mFile);
		}
		return ok;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			mResult.onSuccess();
		} else {
			mResult.onFail();
		}
	}
}

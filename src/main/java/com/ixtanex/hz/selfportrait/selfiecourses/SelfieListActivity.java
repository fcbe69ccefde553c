/*
 * Opens the selfie course screen and fills its SelfieList from a fixed host and slug. The list is
 * loaded in a background job with a wait dialog, through the base class handler. If the load
 * fails, two messages are sent to that handler. Closing the screen sets a config flag asking for
 * the list to change.
 */
package com.ixtanex.hz.selfportrait.selfiecourses;

import android.os.Bundle;
import android.os.Message;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.Util;

public class SelfieListActivity extends BaseActivity {
	private static final String HOST = "www.photo-server.example:9978";
	private static final String SLUG = "crazy-emoji-selfiecourse";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_selfiecourse);
		final SelfieList apps = (SelfieList) findViewById(R.id.selfie_list);
		Util.startBackgroundJob(this, "", getString(R.string.edt_dlg_wait), new Runnable() {
			@Override
			public void run() {
				// Set Selfie List
				boolean bSuccess = apps.load(HOST, SLUG);
				// load is false only for network, URL or HTTP status failures. Bad JSON still
				// counts as success.
				if (!bSuccess) {
					// show the network error, then cancel the progress dialog
					Message.obtain(SelfieListActivity.this.mHandler,
							4100, R.string.common_network_error, 0).sendToTarget();
					SelfieListActivity.this.mHandler.sendEmptyMessage(4098);
				}
			}
		}, SelfieListActivity.this.mHandler);
	}

	@Override
	public void finish() {
		// The flag is set on every exit path, before the base finish runs.
		mConfig.mNeedToChangeList = true;
		super.finish();
	}
}

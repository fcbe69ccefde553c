package com.ixtanex.hz.selfportrait;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixvovo.ucomm.sns.ShareActivity;
import com.ixtanex.hz.selfportrait.util.Util;

/**
 * The app's screens. mHandler delivers on the UI thread to handleMessage, which knows the codes
 * every screen shares: 4098 finish; 4100 a toast of the string id in arg1; 4101 the Runnable in
 * obj run off the UI thread behind a wait dialog; 4102 the Runnable in obj run on the UI thread.
 */
public class BaseActivity extends Activity {
	private static final long SCREEN_ON_TIME = 2 * 60 * 1000;

	protected AppConfig mConfig = AppConfig.getInstance();
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity.this.handleMessage(msg);
		}
	};

	private final Runnable mResetScreenOn = new Runnable() {
		public void run() {
			resetScreenOn();
		}
	};

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 4098:
			finish();
			break;
		case 4100:
			ToastUtil.showShortToast(mConfig.appContext, msg.arg1);
			break;
		case 4101:
			Util.startBackgroundJob(this, null, getString(R.string.edt_dlg_wait),
					(Runnable) msg.obj, mHandler);
			break;
		case 4102:
			((Runnable) msg.obj).run();
			break;
		default:
			break;
		}
	}

	/** Opens the editor with the picture; fromHome tells it to go back home when it is done. */
	public void jumpToEdit(Uri uri, boolean fromHome) {
		Intent intent = new Intent(this, EditorActivity.class);
		intent.setData(uri);
		intent.putExtra("from_home", fromHome);
		startActivity(intent);
	}

	public void jumpToShare(Uri uri) {
		jumpToShare(uri, false);
	}

	/** Opens the share screen with the picture; finish also closes this screen. */
	public void jumpToShare(Uri uri, boolean finish) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.setData(uri);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

	public void startActivityWithoutAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public void finishWithoutAnim() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/** Keeps the screen on for a while; it may turn off again two minutes later. */
	protected void keepScreenOnAwhile() {
		mHandler.removeCallbacks(mResetScreenOn);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.postDelayed(mResetScreenOn, SCREEN_ON_TIME);
	}

	protected void resetScreenOn() {
		mHandler.removeCallbacks(mResetScreenOn);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

package com.ixtanex.hz.selfportrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.ixtanex.hz.selfportrait.util.ToastUtil;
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

/*
 * Shows one web page full screen. The address comes from the url extra, or from the built-in
 * default when that extra is missing. A load error sends message 4100, carrying the network-error
 * string resource, and then 4098 to BaseActivity's mHandler. A background job started through
 * Util.startBackgroundJob polls the load progress every 100 ms until it reaches 100.
 */
package com.ixtanex.hz.selfportrait;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtanex.hz.selfportrait.util.Util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WebActivity extends BaseActivity {

	public static final String INTENT_EXTRA_URL = "url";
	private static final String URL = "http://www.tutorial-site.example/jiaocheng/";

	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is built with the application context taken from AppConfig, not with this
		// activity.
		mWebView = new WebView(mConfig.appContext);
		setContentView(mWebView);

		String url = getIntent().getStringExtra(INTENT_EXTRA_URL);
		if (url == null)
			url = URL;
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Message.obtain(mHandler, 4100,
						R.string.common_network_error, 0).sendToTarget();
				mHandler.sendEmptyMessage(4098);
			}
		});
		Log.d("WebAct", url);
		mWebView.loadUrl(url);

		// poll the page load progress until it completes
		Util.startBackgroundJob(this, "", "", new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				while (progress < 100) {
					// the WebView is read on the UI thread, the only one that may call it
					FutureTask<Integer> read = new FutureTask<Integer>(new Callable<Integer>() {
						public Integer call() {
							return mWebView.getProgress();
						}
					});
					runOnUiThread(read);
					try {
						// get blocks the background thread until the UI thread has run the task.
						// With progress 40 the loop sleeps and reads again, and it stops once a
						// read returns 100. An interrupt only prints a trace and polling goes on,
						// while an exception from getProgress is rethrown as an unchecked error
						// with its cause.
						progress = read.get();
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			}
		}, mHandler);
	}
}

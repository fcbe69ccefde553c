/*
 * Displays one recommended app as a list row with an icon, name, version and description, plus a
 * tap that opens the app's download page. load() parses one JSON entry and posts each text value
 * and the download URL as messages to mHandler. The handler applies them to the views on the
 * thread that created the row. The icon is fetched on a separate thread and posted the same way.
 * mIconUrl is shared between those threads and lets a recycled row drop icons that belong to an
 * earlier entry.
 */
package com.ixtanex.hz.selfportrait.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem extends FrameLayout {
	private static final String TAG = "AppItem";
	
	private ImageView mViewIcon = null;
	private TextView  mViewName = null;
	private TextView  mViewVersion = null;
	private TextView  mViewDesc = null; 
	/**
	 * volatile so the icon thread reads the URL most recently assigned by load(), not a stale
	 * cached value.
	 */
	private volatile String mIconUrl = null;
	
	public AppItem(Context context) {
		super(context);
		
		initControls(context);
	}

	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initControls(context);
	}
	
	private void initControls(Context c) {
		inflate(c, R.layout.apps_list_item, this);
		
		mViewIcon = (ImageView)findViewById(R.id.app_item_icon);
		mViewName = (TextView)findViewById(R.id.app_item_name);
		mViewVersion = (TextView)findViewById(R.id.app_item_version);
		mViewDesc = (TextView)findViewById(R.id.app_item_desc);
	}
	
	public boolean load(String host, JSONObject jsonObj) {
		boolean result = true;
		
		try {
			JSONObject jsonObjExtras = jsonObj.getJSONObject("extras");
			final String iconUrl = jsonObjExtras.getString("get_icon_url");
			final String downloadUrl = "http://" + host + jsonObjExtras
					.getString("get_download_url") + "?source=ycamera";
			
			JSONObject jsonObjResource = jsonObj.getJSONObject("fields")
					.getJSONObject("resource");

			JSONObject jsonObjFields = jsonObjResource.getJSONObject("fields");

			String name = jsonObjFields.getString("name"); 
			String version = jsonObjFields.getString("version"); 
			String desc = jsonObjFields.getString("desc"); 
			
			Message.obtain(mHandler, MSG_SET_NAME, name).sendToTarget();
			Message.obtain(mHandler, MSG_SET_VERSION, version).sendToTarget();
			Message.obtain(mHandler, MSG_SET_DESC, desc).sendToTarget();
			Message.obtain(mHandler, MSG_SET_URL, downloadUrl).sendToTarget();

			mIconUrl = iconUrl;
			// A new thread is started for every load call, including reloads of a recycled row, so
			// the icon download runs apart from the caller's thread.
			Thread thread = new Thread("AppIconThread") {
				@Override
				public void run() {
					Bitmap bitmap = BitmapUtil.decodeBitmapHttp(iconUrl);
					// a row reloaded meanwhile shows another app: its own icon comes later
					if (iconUrl.equals(mIconUrl)) {
						Message.obtain(mHandler, MSG_SET_ICON, bitmap).sendToTarget();
					}
				}
			};
			thread.start();
		} catch (JSONException ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private static final int MSG_SET_ICON = 0;
	private static final int MSG_SET_NAME = 1;
	private static final int MSG_SET_VERSION = 2;
	private static final int MSG_SET_DESC = 3;
	private static final int MSG_SET_URL = 4;
	
	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the AppItem;
	 * every view change in this class goes through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ICON:
			{
				Bitmap bitmap = (Bitmap)msg.obj;
				mViewIcon.setImageBitmap(bitmap);
			}
				break;
				
			case MSG_SET_NAME:
				mViewName.setText(msg.obj.toString());
				break;
				
			case MSG_SET_VERSION:
				mViewVersion.setText(msg.obj.toString());
				break;
				
			case MSG_SET_DESC:
				mViewDesc.setText(msg.obj.toString());
				break;

			case MSG_SET_URL:
			{
				final String url = msg.obj.toString();
				// Installed anew for each URL message, so a reloaded row opens its latest URL;
				// returning true consumes every event, so the pressed background and the launch
				// are driven only by this listener.
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							setBackgroundResource(R.drawable.app_press_bg);
							break;
							
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							setBackgroundDrawable(null);
							
							// Only ACTION_UP launches, while ACTION_CANCEL just clears the pressed
							// background. FLAG_ACTIVITY_NEW_TASK lets the view start an activity
							// from whatever Context it holds, which need not be an Activity.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(intent);
							}
							break;
						}

						
						return true;
					}
				});
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
				break;
				
			default:
				// Any other message code is logged and trips Util.Assert.
				LogUtil.logE(TAG, "Unknow msg: %d", msg.what);
				Util.Assert(false);
			}
		}
	};
}

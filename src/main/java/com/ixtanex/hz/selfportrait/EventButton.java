/*
 * Compound button stacking a local image view and an online one that starts hidden. Each
 * construction starts a thread that fetches the online icon, once per process through the static
 * mIcnOnline, and on success posts MSG_SETICON then MSG_CHANGE. MSG_CHANGE swaps which view is
 * visible, showing the online one only when an icon exists. Clicks open an activity chosen by
 * mIsCrazyFace or the web page, then queue another swap after CHANGE_INTERVAL. onResume resets the
 * local image after 200 ms.
 */
package com.ixtanex.hz.selfportrait;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.selfiecourses.SelfieListActivity;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

public class EventButton extends FrameLayout implements
		android.view.View.OnClickListener {

	private Context mContext = null;
	private ImageView mBtnLocal = null;
	private ImageView mBtnOnline = null;
	private static final String ONLINE_URL = "http://www.selfiecam.example/events/special/";
	private static final String ONLINE_ICON = "http://www.selfiecam.example/events/special/icon.png";
	/**
	 * Delay before the visible view swaps after a click.
	 */
	private static final int CHANGE_INTERVAL = 1000;// ms

	private static final int MSG_SETICON 			= 0x00008001;
	private static final int MSG_CHANGE 			= 0x00008002;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETICON:
				if (null != mIcnOnline) {
					mBtnOnline.setImageBitmap(mIcnOnline);
				}
				break;
			case MSG_CHANGE:
				// Local to online happens only once an icon has loaded; online to local always
				// happens.
				if (mBtnLocal.getVisibility() == View.VISIBLE) {
					if (null != mIcnOnline) {
						mBtnLocal.setVisibility(View.GONE);
						mBtnOnline.setVisibility(View.VISIBLE);
					}
				} else {
					mBtnLocal.setVisibility(View.VISIBLE);
					mBtnOnline.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * res[0] is shown when mIsCrazyFace is set and res[1] otherwise; res[1] is also the initial
	 * image.
	 */
	private int[] res               = {
	R.drawable.crazyface,
			R.drawable.home_tips_select };
	
    public EventButton(Context context) {
		super(context);
		initControls(context);

	}

	public EventButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls(context);
	}

	public EventButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControls(context);
	}

	private void initControls(Context c) {
		mContext = c;
		mBtnLocal = new ImageView(c);
		mBtnLocal.setImageResource(res[1]);
		mBtnLocal.setOnClickListener(this);
		mBtnOnline = new ImageView(c);
		mBtnOnline.setOnClickListener(this);
		mBtnOnline.setVisibility(View.GONE);
		addView(mBtnLocal);
		addView(mBtnOnline);
		
		// Every constructor starts this instance's thread, and a Thread can be started only once.
		mThreadDownload.start();
	}
    
    public void onResume(){
    	if(mIsCrazyFace){
    		mHandler.postDelayed(new Runnable(){
    	        public void run() {
    	        	mBtnLocal.setImageResource(res[0]);
    	        }
    	     }, 200);
    	}else{
    		mHandler.postDelayed(new Runnable(){
    	        public void run() {
    	        	mBtnLocal.setImageResource(res[1]);
    	        }
    	     }, 200);
    	}
    }
    
    private boolean mIsCrazyFace=false;

	@Override
	public void onClick(View v) {
		if (v == mBtnLocal) {
			if(mIsCrazyFace){
        		mContext.startActivity(new Intent(mContext, CrazyFaceActivity.class));
        	}else{
        		// Start selfie activity
    			Intent intent = new Intent(mContext, SelfieListActivity.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		mContext.startActivity(intent);
        	}
			MobclickAgent.onEvent(mContext, "NormalEvent");
		} else if (v == mBtnOnline) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("url", ONLINE_URL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "SpecialEvent");
		}

		// After either click, the shown view toggles one second later.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE, CHANGE_INTERVAL);
	}

	/**
	 * Static, so the icon is shared by all instances and later threads skip the network fetch.
	 */
	private static Bitmap mIcnOnline = null;
	private Thread mThreadDownload = new Thread() {
		@Override
		public void run() {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inScaled = true;
			// Treats the icon as 320 dpi and scales it to the screen density; on a 480 dpi screen
			// a 100 px icon decodes to 150 px.
			op.inDensity = 320;
			op.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;

			if (null == mIcnOnline) {
				mIcnOnline = BitmapUtil.decodeBitmapHttp(ONLINE_ICON, op);
			}

			// Views are changed through the handler because this runs off the UI thread;
			// MSG_SETICON comes first so the online view has its bitmap before it is shown.
			if (null != mIcnOnline) {
				mHandler.sendEmptyMessage(MSG_SETICON);
				mHandler.sendEmptyMessage(MSG_CHANGE);
			}
		}
	};
}

/*
 * A list row for one selfie course entry, built from a JSON object with "extras" and "fields". The
 * row shows an icon image sized to the screen width and a title image. Each image is loaded on its
 * own background thread, first from the shared disk cache and otherwise over HTTP, then sent to
 * mHandler so the ImageView is set on that handler's thread. If the entry's download URL differs
 * from YCAMWEB, the handler also adds a touch listener that opens WebActivity. load needs
 * mDiskCache, which only the three-argument constructor sets, and initControls needs an Activity
 * context.
 */
package com.ixtanex.hz.selfportrait.selfiecourses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.WebActivity;
import com.ixtanex.hz.selfportrait.gallery.DiskLruCache;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieItem extends FrameLayout {
	private static final String TAG = "SelfieItem";
	/**
	 * A download URL equal to this address gets no touch handler, so such rows cannot be tapped.
	 */
	private static final String YCAMWEB = "http://www.selfie-web.example/";

	public SelfieItem(Context context) {
		super(context);
		initControls(context);
	}

	public SelfieItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls(context);
	}

	private ImageView mViewIcon = null;
	private ImageView mViewTitle = null;

	public DiskLruCache mDiskCache;
	/**
	 * This default is replaced by the screen density in initControls and is used as the target
	 * density when decoding the title image.
	 */
	private int mDensityDpi = 320;

	public SelfieItem(Context context, DiskLruCache cache) {
		super(context);
		mDiskCache = cache;
		initControls(context);
	}

	/**
	 * Called by the adapter on the last row only, to show the bottom background image.
	 */
	public void setLastBGVisiable() {
		this.findViewById(R.id.selfie_bottom_iv).setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the adapter on the first row only, to hide the top background image.
	 */
	public void setFirstBGGone() {
		this.findViewById(R.id.selfie_top_iv).setVisibility(View.GONE);
	}

	private void initControls(Context context) {
		inflate(context, R.layout.selfie_list_item, this);
		mViewIcon = (ImageView) this.findViewById(R.id.selfie_item_icon);

		// get phone display
		RelativeLayout.LayoutParams 	param = (RelativeLayout.LayoutParams)mViewIcon.getLayoutParams();
		
		// The context is cast to Activity to read the screen metrics, so a non-Activity context
		// throws ClassCastException here.
		Display disp = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();  
		disp.getMetrics(dm);
		mDensityDpi = dm.densityDpi;
		// The icon fills the screen width less a 44dp margin, and its height keeps a 580:516
		// ratio. If the margin came to 120 px on a 1080 px screen, the width is 960 and the height
		// is 960*516/580 = 854. The multiply runs before the divide because 516/580 alone would
		// truncate to 0.
		param.width = dm.widthPixels - DensityUtil.dip2px(context, 44);
		param.height = param.width * 516/580;
		Log.d(TAG, "params.width=" + param.width + " params.height="+param.height);
		
		mViewIcon.setLayoutParams(param);
		
		mViewTitle = (ImageView) this.findViewById(R.id.selfie_item_title);
	}

	/**
	 * Returns false only when a required JSON key is missing. Both image loads finish later on
	 * their own threads.
	 */
	public boolean load(final String host, JSONObject item) {
		try {
			JSONObject extras = item.getJSONObject("extras");
			final String iconUrl = extras.getString("get_icon_url");
			final String webLoadUrl = extras.getString("get_download_url");
			
			JSONObject fields = item.getJSONObject("fields");
			final String title = fields.getString("desc");

			Log.d(TAG, "title="+title+"111"+title.equals("null")+"2222"+webLoadUrl.equals(YCAMWEB));

			// getString gives a JSON null as the text "null", so that case starts no title
			// download. The desc value itself is used as the image address and as the cache key.
			if(title != null && !title.equalsIgnoreCase("null") ){
				Thread thread = new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = mDiskCache.get(title);
						if(bitmap == null){
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The source image is treated as 320 dpi and scaled to the device
							// density. On a 480 dpi screen, a 300 px wide image decodes as 450 px.
							options.inScaled = true;
							options.inDensity = 320;
							options.inTargetDensity = mDensityDpi;
							Bitmap b = BitmapUtil.decodeBitmapHttp(title, options);
							// If the download gives no bitmap, nothing is cached, and the message
							// carries null, so setImageBitmap leaves the title empty.
							addBitmapToMemoryCache(title, b);
							Message.obtain(mHandler, MSG_SET_BITMAP_IN_TITLE, b).sendToTarget();
						} else {
							Message.obtain(mHandler, MSG_SET_BITMAP_IN_TITLE, bitmap).sendToTarget();
						}
					}
				};
				thread.setName("SelfieTitleThread");
				thread.start();
			}			

			// The listener is attached through mHandler, so it is installed when the handler's
			// looper gets to the message, not during load.
			if(!webLoadUrl.equals(YCAMWEB)){
				// set OnTouchListener
				Message.obtain(mHandler, MSG_SET_SELFIE_ITEM_HANDLER, webLoadUrl).sendToTarget();
			} 			
							
			// getString never returns null, so in practice only an empty string skips the icon
			// download.
			if (iconUrl != null && !iconUrl.isEmpty()) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						Bitmap bitmap  = mDiskCache.get(iconUrl);
						if(bitmap == null){
							Bitmap b = BitmapUtil.decodeBitmapHttp(iconUrl);
							addBitmapToMemoryCache(iconUrl, b);
							Message.obtain(mHandler, MSG_SET_BITMAP_IN_ICON, b).sendToTarget();
						} else {
							Message.obtain(mHandler, MSG_SET_BITMAP_IN_ICON, bitmap).sendToTarget();
						}
					}
				};
				thread.setName("SelfieIconThread");
				thread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}	

		return true;
	}
	
	/**
	 * Despite its name, this writes to mDiskCache. It stores only when the key is absent and both
	 * arguments are non-null, so the first bitmap stored for a key is the one kept.
	 */
	public void addBitmapToMemoryCache(String cacheUrl, Bitmap bitmap){
		Bitmap b = mDiskCache.get(cacheUrl);
		if(b == null){//no cache, create it
			if(cacheUrl != null && bitmap != null){
				mDiskCache.put(cacheUrl, bitmap);
			}
		}
	}

	private static final int MSG_SET_BITMAP_IN_ICON = 0x4001;
	private static final int MSG_SET_BITMAP_IN_TITLE = 0x4002;
	private static final int MSG_SET_SELFIE_ITEM_HANDLER = 0x4003;
	/**
	 * new Handler() binds to the looper of the thread that constructs this view, and all three
	 * message kinds are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SET_BITMAP_IN_ICON:
				Bitmap bmp2 = (Bitmap)msg.obj;
				mViewIcon.setImageBitmap(bmp2);
				break;
			case MSG_SET_BITMAP_IN_TITLE:
				Bitmap bmp = (Bitmap)msg.obj;
				mViewTitle.setImageBitmap(bmp);
				break;
			case MSG_SET_SELFIE_ITEM_HANDLER:
				final String loadUrl = msg.obj.toString();
				SelfieItem.this.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Every touch event returns true, so the row takes all touches, and only
						// ACTION_UP starts the web page.
						int action = event.getAction();

						if (action == MotionEvent.ACTION_UP) {
							Log.d(TAG, "loadUrl="+loadUrl);
							Intent intent = new Intent(getContext(), WebActivity.class);
							intent.putExtra("url", loadUrl);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}

						return true;
					}
				});
				break;
			default:
				// Any other message code is logged and fails the assertion.
				LogUtil.logE(TAG, "Unknow msg: %d", msg.what);
				Util.Assert(false);
				break;
			}
		}
	};

}

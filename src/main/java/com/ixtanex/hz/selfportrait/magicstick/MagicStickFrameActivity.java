/*
 * Lets the user lay a decorative frame over a photo, adjust its brightness and save the result.
 * onCreate decodes the photo named by the intent. A background job then reads the frame folders
 * for the selected tab and loads one frame's image and overlay, after which the UI thread sizes
 * the MagicStickFrameView, wires the seven tabs, fills the thumbnail strip and sets up the
 * brightness bar. Tab clicks, thumbnail clicks and results from the gallery or material screens
 * replace afterBitmap and beforeBitmap and hand them to the view, with a flag set when the aspect
 * ratio differs from mLastScale. Confirm writes the view's bitmap to the media store and passes it
 * to WeChat or the share screen.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.gputool.GpuToolLib;
import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.MainItem;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.material.LocalCategory;
import com.ixtanex.hz.selfportrait.material.MaterialCategoryActivity;
import com.ixtanex.hz.selfportrait.material.MaterialDataSource;
import com.ixtanex.hz.selfportrait.material.OnlineCategory;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicStickFrameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the material category screen; onActivityResult uses 0 for the gallery
	 * picker instead.
	 */
	public static final int TOMATERIALCATEACT_REQUESTCODE = 1;
	/**
	 * Matches Activity.RESULT_OK, which is -1.
	 */
	public static final int TOMATERIALCATEACT_SUCCESS = -1;
	public static final String TOMATERIALCATEACT_MARK = "mark_magicStickFrame";
	private LinearLayout frameTypeView;
	private ColorItemAdapter colorItemAdapter;
	private Bitmap afterBitmap;
	private Bitmap beforeBitmap;
	private Bitmap tempBitmap;
	/**
	 * Frames of the current tab; each entry owns its thumbnail bitmap, which clearObjList
	 * recycles.
	 */
	private List<FrameObj> frameObjs = new ArrayList<FrameObj>();
	/**
	 * The seven tab arrays below are index-aligned: index i in each one describes the same tab,
	 * and the last index (6) is the gallery tab rather than a frame folder.
	 */
	private MainItem[] iconMainItems = new MainItem[7];
	private RelativeLayout[] iconLayout = new RelativeLayout[7];
	private int[] layoutId = new int[] { R.id.frame_rl_weather,
			R.id.frame_rl_popular, R.id.frame_rl_travel, R.id.frame_rl_katong,
			R.id.frame_rl_magazine, R.id.frame_rl_paint, R.id.frame_rl_gallery };
	private int[] iconId = new int[] { R.id.frame_button_weather, 
			R.id.frame_button_popular,R.id.frame_button_travel,
			R.id.frame_button_katong, R.id.frame_button_magazine,
			R.id.frame_button_paint, R.id.frame_button_gallery };
	private int[] iconNormalRes = new int[] { R.drawable.frame_weather_normal,
			R.drawable.frame_pop_normal, R.drawable.frame_travel_normal,
			R.drawable.frame_katong_normal, R.drawable.frame_magazine_normal,
			R.drawable.frame_enemy_normal, R.drawable.frame_gallery_normal };
	private int[] iconPressRes = new int[] { R.drawable.frame_weather_pressed,
			R.drawable.frame_pop_pressed, R.drawable.frame_travel_pressed,
			R.drawable.frame_katong_pressed, R.drawable.frame_magazine_pressed,
			R.drawable.frame_enemy_pressed, R.drawable.frame_gallery_pressed };
	/**
	 * One row per frame folder tab (0 to 5), each holding item directory paths or the single
	 * sentinel "null" when the folder listing was null; static, so it is shared across instances.
	 */
	private static String[][] mResPath = null;
	/**
	 * Selected tab, 0 to 6; 6 means a photo picked from the gallery is used as the frame.
	 */
	private int frameType = 0;
	private int itemIndex;	
	private View mTypeView;
	private int mWidth;
	private int mHeight;
	private RelativeLayout loadFrameLayout;
	private MagicStickFrameView frameView;
	private RectF mRectCutPos = null;
	MaterialDataSource mDataSource = null;
	private ImageView selectView;
	private int mScreenW;
	private int mScreenH;
	/**
	 * Width/height ratio of the frame view at the last load, compared with mNewScale to decide the
	 * last setLoadImage argument.
	 */
	private float mLastScale;
	private float mNewScale;
	private GpuToolLib mWgtFilter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.tick_frame_main);
		mDataSource =  new MaterialDataSource();
		mDataSource.initialize();
		findViewById(R.id.frame_button_cancel).setOnClickListener(this);
		findViewById(R.id.frame_button_confirm).setOnClickListener(this);		
		mTypeView = findViewById(R.id.frame_bottom_view);
		frameTypeView = (LinearLayout) mTypeView.findViewById(R.id.mosaic_thumb_list);
		loadFrameLayout = (RelativeLayout) findViewById(R.id.frame_rl);
		frameView = new MagicStickFrameView(this);
		mWidth = mConfig.screenWidth;
		// Space left for the frame: the screen height minus the measured heights of the title bar
		// and the bottom bar.
		mHeight = mConfig.screenHeight - getViewHeigth(findViewById(R.id.title_rl))
				- getViewHeigth(findViewById(R.id.frame_bottom_ll));
		if(getIntent().getData() != null){
			// The photo comes from the intent's data Uri when present, otherwise from the file
			// path extra, decoded within 1024x1024 bounds in both cases.
			tempBitmap = BitmapUtil.getBitmap(getIntent().getData(),
					getApplicationContext(), 1024, 1024);
		}else{
			tempBitmap = BitmapUtil.getBitmap(getIntent().getStringExtra("bitmap_resoure"), 1024, 1024);
		}
		// May be null when the caller sent no "pos" extra; it is passed unchanged to
		// frameView.setImageView.
		mRectCutPos = getIntent().getParcelableExtra("pos");
		Util.startBackgroundJob(this,
				"", "", new Runnable() {
					@Override
					public void run() {
						// File reading and decoding run off the UI thread; all view work is posted
						// back through mHandler once it finishes.
						initViewData();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// isFirst is true only here, so mLastScale starts from this first
								// layout.
								addFrameView(tempBitmap, afterBitmap,true ,true);
								frameView.setLoadImage(afterBitmap, beforeBitmap,true);								
								for (int i = 0; i < iconMainItems.length; i++) {
									iconLayout[i] = (RelativeLayout) findViewById(layoutId[i]);
									iconMainItems[i] = (MainItem) findViewById(iconId[i]);
									iconLayout[i].setOnClickListener(getClickListener(i));
									if(i == 0){
										TextView iconTxt = (TextView) iconMainItems[i].findViewById(R.id.editor_main_btn_text);
										// Tab 0 starts highlighted because frameType starts at 0.
										iconTxt.setTextColor(Color.parseColor("#fff3a5"));
									}else if(i == 3 || i == 4){
										iconMainItems[i].setNewImageVisible();
									}
								}
								// The adapter must exist before addFrameItemView, which reads its
								// count and builds views from it.
								colorItemAdapter = new ColorItemAdapter(MagicStickFrameActivity.this);
								addFrameItemView();
								initSeekBar();
							}
						});
					}
				}, mHandler);
	}
		
	private void initViewData() {
		// Cleared first so the fallback branch below always produces fresh bitmaps when there are
		// no frames.
		beforeBitmap = null;
		afterBitmap = null;
		loadResPath();
		initData();
		// frameObjs is empty for the gallery tab or when a folder had no items; the fallback is
		// then a 720x960 white image with a fully transparent overlay.
		if(frameObjs.size() > 0){
			afterBitmap = getPathBitmap(frameObjs.get(itemIndex).afterPath);
			beforeBitmap = getPathBitmap(frameObjs.get(itemIndex).beforePath);
		}else{
			afterBitmap = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
			afterBitmap.eraseColor(Color.WHITE);
			beforeBitmap = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
		}
	}
	
	private void loadResPath(){
		try {
			LogUtil.startLogTime("list");
			String[] folderNames = {"herCamera-resource-stick-weather",
				"herCamera-resource-stick-fashion",
				"herCamera-resource-stick-travel",
				"herCamera-resource-stick-katong",
				"herCamera-resource-stick-magazine",
				"herCamera-resource-stick-draw"};
			mResPath = new String[folderNames.length][];
			for (int i = 0; i < folderNames.length; i++) {
				// A null list stores the "null" sentinel, which initData checks before reading any
				// files.
				String[] itemFileNames = mDataSource.getEmojiList(folderNames[i]);
				if(itemFileNames != null){
					mResPath[i] = new String[itemFileNames.length];
					for (int j = 0; j < itemFileNames.length; j++) {
						// Each entry is a directory that initData expects to hold thumb.png,
						// image.jpg and kuang.png.
						mResPath[i][j] = AppConfig.RES_PATH+"/res/"+itemFileNames[j];
					}
				}else{
					mResPath[i] = new String[1];
					mResPath[i][0] = "null";
				}
			}
			LogUtil.stopLogTime("list");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSeekBar(){
		// The filter is built once and given the photo; later calls reuse it.
		if(mWgtFilter == null){
			mWgtFilter = new GpuToolLib();
			mWgtFilter.initGLFilter();
			mWgtFilter.setImage(tempBitmap);
		}
		VerticalSeekBar gammaSeekBar = (VerticalSeekBar)findViewById(R.id.gamma_trim_seek);
		gammaSeekBar.setMax(100);
		// Midpoint 50 maps to a brightness factor of 50/100 + 0.5 = 1.0; the bar spans 0.5 to 1.5.
		gammaSeekBar.setProgress(50);
        gammaSeekBar.setOnSeekBarChangeListener(barChangeListener);
	}

	private VerticalSeekBar.OnSeekBarChangeListener barChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			// The filtered result replaces tempBitmap, which is the same bitmap handed to
			// frameView in addFrameView, so invalidate redraws the view with the new brightness.
			tempBitmap = mWgtFilter.getImage(GpuToolLib.METHOD_BRIGHTNESS,(float) (progress/100f+0.5), tempBitmap, null);
			frameView.invalidate();
		}
	};

	/**
	 * Sizes the frame view to fit mBitmap's aspect ratio inside the free area and re-adds it
	 * centred; isType subtracts the thumbnail strip's height, and isFirst records the starting
	 * ratio.
	 */
	private void addFrameView(Bitmap orgBitmap ,Bitmap mBitmap,boolean isType,boolean isFirst) {
		loadFrameLayout.removeAllViews();
		mHeight = mConfig.screenHeight - getViewHeigth(findViewById(R.id.title_rl))
		-getViewHeigth(findViewById(R.id.frame_bottom_ll));
		if(isType){
			mHeight = mHeight-getViewHeigth(mTypeView);
		}
		// Example: free area 720x1000 and a 720x960 bitmap give wScale 1.0 and hScale about 1.04,
		// so scale is 1.0; 960 < 1000 takes the first branch and the view becomes 720x960.
		float wScale = (float)mWidth/mBitmap.getWidth();
		float hScale = (float)mHeight/mBitmap.getHeight();
		float scale = Math.min(wScale, hScale);
		if(mBitmap.getHeight()*scale < mHeight){
			mScreenW = mWidth;
			mScreenH = (int) (mBitmap.getHeight()*scale);
		}else if(mBitmap.getWidth()*scale < mWidth){
			mScreenW = (int) (mBitmap.getWidth()*scale);
			mScreenH = mHeight;
		}else{
			mScreenW = mWidth;
			mScreenH = mHeight;
		}
		if(isFirst){
			mLastScale = (float)mScreenW/mScreenH;
		}
		
		frameView.setImageView(mScreenW,mScreenH,orgBitmap,mRectCutPos);
		RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(mScreenW, mScreenH);
		pams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pams.addRule(RelativeLayout.CENTER_VERTICAL);
		loadFrameLayout.addView(frameView,pams);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_button_cancel:
			finish();
			break;
		case R.id.frame_button_confirm:
			// Saving runs on a background job behind a wait dialog.
			Util.startBackgroundJob(this,
					"", getString(R.string.edt_dlg_wait),
					new Runnable() {
						@Override
						public void run() {
							Uri saveUri = getSaveUri();
							if(mConfig.mIsFromWx){
								// The WeChat branch hands the saved picture back through WXUtil
								// and returns to MainActivity, clearing the activities above it.
								mConfig.mToDestroy = true;
								WXUtil.WXplugin2Pic(mConfig.appContext,saveUri, mConfig.TANSACTION);
								Intent intent = new Intent(mConfig.appContext,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else{
								HashMap<String,String> args = new HashMap<String,String>();
								// Analytics record the tab and frame index in use at the moment of
								// saving.
								args.put("FrameType", String.valueOf(frameType));
								args.put("FrameId", String.valueOf(itemIndex));
								MobclickAgent.onEvent(mConfig.appContext, "UseMagicStickFrame",args);
								jumpToShare(saveUri, true);
							}
							
						}
					}, mHandler);
			break;
		}
	}

	private Uri getSaveUri() {
		long dateTaken = System.currentTimeMillis();
		// The same timestamp names the JPEG file and is stored as the picture's date.
		String filepath = CameraUtil.createJpegPath(dateTaken);
		StorageUtil.ensureOSXCompatible();
		ContentResolver contentResolver = getContentResolver();
		Uri uri = StorageUtil.addImage(contentResolver, filepath, dateTaken, null,
				0, frameView.getSaveBitmap());
		// The new picture is broadcast only when the insert returned a Uri; a null Uri is still
		// returned to the caller.
		if (uri != null)
			CameraUtil.broadcastNewPicture(MagicStickFrameActivity.this, uri);
		return uri;
	}
	
	/**
	 * Rebuilds the bottom strip: a download entry first, then one thumbnail per frame of the
	 * current tab, with the focus marker on itemIndex.
	 */
	private void addFrameItemView() {
		frameTypeView.removeAllViews();
		mTypeView.setVisibility(View.VISIBLE);
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.face_edit_color_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.color_item_image);
		image.setImageResource(R.drawable.download_normal100);
		ImageView mImageViewFoucs = (ImageView) convertView.findViewById(R.id.color_item_image_focus);
		mImageViewFoucs.setImageResource(R.drawable.download_normal100);
		mImageViewFoucs.setVisibility(View.VISIBLE);
		ImageView iconNew = (ImageView) convertView.findViewById(R.id.filter_new_icon);
		iconNew.setImageResource(R.drawable.down_free);
		iconNew.setVisibility(View.VISIBLE);
		// The download entry opens the material category screen with one LocalCategory per
		// STICK_CATE entry; success comes back through onActivityResult with
		// TOMATERIALCATEACT_REQUESTCODE.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<OnlineCategory> mCategories = new ArrayList<OnlineCategory>();
				for(int i = 0;i < MaterialDataSource.STICK_CATE.length;i++){
					LocalCategory cate = new LocalCategory(mConfig.appContext, "", 
							MaterialDataSource.STICK_CATE[i], "");
					mCategories.add(cate);
				}
				Intent intent = new Intent(MagicStickFrameActivity.this, MaterialCategoryActivity.class);
				intent.putExtra("slug_index", 4);
				intent.putParcelableArrayListExtra("slug_list", new ArrayList<OnlineCategory>(mCategories));
				intent.putExtra("slug_style", frameType);
				intent.putExtra(TOMATERIALCATEACT_MARK, true);
				startActivityForResult(intent, TOMATERIALCATEACT_REQUESTCODE);
			}
		});
		frameTypeView.addView(convertView);
		for (int i = 0; i < colorItemAdapter.getCount(); i++) {
			View itemView = colorItemAdapter.getView(i, null, frameTypeView);
			// The tag stores the position so click handlers can read the frame index from the
			// view.
			itemView.setTag(i);
			// This first-item highlight is hidden again by the else branch below unless itemIndex
			// is 0, so the focus marker ends up shown only on itemIndex.
			if(i == 0){
				selectView = (ImageView) itemView.findViewById(R.id.color_item_image_focus);
				selectView.setVisibility(View.VISIBLE);
			}
			if(itemIndex == (Integer) itemView.getTag()){
				selectView = (ImageView) itemView.findViewById(R.id.color_item_image_focus);
				selectView.setVisibility(View.VISIBLE);
			}else{
				itemView.findViewById(R.id.color_item_image_focus).setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click on the already selected thumbnail does nothing; otherwise the new
					// frame's image and overlay are loaded from disk and sent to the view.
					if(itemIndex != (Integer) view.getTag()){
						beforeBitmap = null;
						itemIndex = (Integer) view.getTag();
						selectView = getChangeLayout(selectView, view);					
						afterBitmap = getPathBitmap(frameObjs.get(itemIndex).afterPath);
						beforeBitmap = getPathBitmap(frameObjs.get(itemIndex).beforePath);
						frameView.setLoadImage(afterBitmap, beforeBitmap,false);
					}
				}
			});
			frameTypeView.addView(itemView);
		}
		
	}

	/**
	 * Shows the pressed drawable and highlight colour on the frameType tab and the normal drawable
	 * and white text on every other tab.
	 */
	public void setIconImage() {
		for (int i = 0; i < iconMainItems.length; i++) {
			ImageView iconView = (ImageView) iconMainItems[i]
					.findViewById(R.id.editor_main_btn_image);
			TextView iconTxt = (TextView) iconMainItems[i]
					.findViewById(R.id.editor_main_btn_text);
			if(frameType == i){
				iconView.setImageResource(iconPressRes[frameType]);
				iconTxt.setTextColor(Color.parseColor("#fff3a5"));
			}else{
				iconView.setImageResource(iconNormalRes[i]);
				iconTxt.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Set while the gallery tab is chosen, so the next frame tab knows the strip was hidden and
	 * the view must be re-laid out with the strip's height subtracted.
	 */
	private boolean isMore = false;
	private View.OnClickListener getClickListener(final int index) {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the current tab is ignored, except for the gallery tab, which can be
				// opened again.
				if(frameType>=iconMainItems.length-1||frameType!=index){
					frameType = index;
					if(frameType==iconMainItems.length-1){
						isMore = true;
						onBtnGalleryClick();
					}else{
						setIconImage();
						// Old thumbnails are recycled before initViewData reloads the list for the
						// new tab, starting from its first frame.
						clearObjList();
						itemIndex = 0;
						initViewData(); 
						if(isMore){
							// The gallery layout used the full height without the strip, so the
							// view is resized here and the ratio check tells the view whether the
							// aspect changed.
							addFrameView(tempBitmap, afterBitmap,true  ,false);
							mNewScale = (float)mScreenW/mScreenH;
							if(mLastScale == mNewScale){
								frameView.setLoadImage(afterBitmap, beforeBitmap,false);
							}else{
								frameView.setLoadImage(afterBitmap, beforeBitmap,true);
							}
							mLastScale = mNewScale;
						}else{
							frameView.setLoadImage(afterBitmap, beforeBitmap,false);
						}
						isMore = false;
						addFrameItemView();
					}
				}
			}
		};
		return clickListener;
	}

	/**
	 * Decodes a whole image file; returns null when the file cannot be opened, and decodeStream
	 * may also return null for undecodable data.
	 */
	private Bitmap getPathBitmap(String mPath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(mPath);
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			if(inputStream != null){
				Util.closeSilently(inputStream);
			}
		}
	}

	/**
	 * Opens the gallery picker with request code 0; the chosen path arrives in onActivityResult
	 * under "SIGNALSELECTED".
	 */
	private void onBtnGalleryClick() {
		Intent intent = new Intent();
		intent.setClass(MagicStickFrameActivity.this, Defaultgallery.class);
		intent.putExtra("TYPE", 0);
		intent.putExtra("from_home", true);
		intent.putExtra("back_able", true);
		intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
		startActivityForResult(intent, 0);
	}
	

	private void initData() {
		InputStream in = null;
		try {
			// The list is cleared even for the gallery tab, which adds nothing, so initViewData
			// then falls back to the blank 720x960 bitmaps.
			frameObjs.clear();
			if(frameType != iconMainItems.length-1){
				String[] mPath;
				mPath = mResPath[frameType];
				LogUtil.startLogTime("IO");
				// The "null" sentinel from loadResPath marks a tab with no items.
				if(!mPath[0].equals("null")){
					for (int i = 0; i < mPath.length; i++) {
						FrameObj obj = new FrameObj();
						String path = mPath[i];
						in = new FileInputStream(path + "/thumb.png");
						obj.thumbBmp = BitmapFactory.decodeStream(in);
						obj.afterPath = path + "/image.jpg";
						obj.beforePath = path + "/kuang.png";
						// Each thumbnail stream is closed inside the loop; the finally block
						// covers a stream left open when an exception stops the loop, and frames
						// read before it stay in the list.
						in.close();
						frameObjs.add(obj);
					}
				}
				LogUtil.stopLogTime("IO");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				Util.closeSilently(in);
			}
		}
	}

	/**
	 * 需要改变图像框
	 */
	private ImageView getChangeLayout(ImageView lastFocusView, View v) {
		// Hides the previous focus marker, shows the one inside v, and returns it so the caller
		// can keep it as the new selectView.
		if (lastFocusView != null) {
			lastFocusView.setVisibility(View.GONE);
		}
		ImageView focusView = (ImageView) v.findViewById(R.id.color_item_image_focus);
		focusView.setVisibility(View.VISIBLE);
		return focusView;
	}

	private class ColorItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		protected ColorItemAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call inflates a new item view showing the
			// frame's thumbnail.
			View view = inflater.inflate(R.layout.face_edit_color_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.color_item_image);
			image.setImageBitmap((Bitmap) getItem(position));
			return view;
		}

		@Override
		public int getCount() {
			return frameObjs.size();
		}

		@Override
		public Object getItem(int position) {
			return frameObjs.get(position).thumbBmp;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	private class FrameObj {
		Bitmap thumbBmp;
		String afterPath;
		String beforePath;
	}
	
	private void clearObjList(){
		for (int i = 0; i < frameObjs.size(); i++) {
			FrameObj obj = frameObjs.get(i);
			if(obj.thumbBmp != null){
				obj.thumbBmp.recycle();
			}
			// Each thumbnail is recycled and its slot nulled before the list is emptied.
			frameObjs.set(i, null);
		}
		frameObjs.clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: a non-empty path becomes the frame image with no overlay.
		if(requestCode == 0 && data != null ){
			String Path = data.getExtras().getString("SIGNALSELECTED");
			if(!Path.isEmpty()){
				setIconImage();
				// The strip is hidden, so addFrameView is called with isType false and the frame
				// may use the strip's height too.
				mTypeView.setVisibility(View.GONE);
				// Decoded within 720x960 bounds.
				Bitmap mbitmap = BitmapUtil.getBitmap(Path, 720, 960);
				addFrameView(tempBitmap, mbitmap,false  ,false);
				mNewScale = (float)mScreenW/mScreenH;
				if(mNewScale == mLastScale){
					frameView.setLoadImage(mbitmap, null,false);
				}else{
					frameView.setLoadImage(mbitmap, null,true);
				}
				mLastScale = mNewScale;
			}			
		}
		// Material screen success: frames are reloaded for the current tab starting at item 0.
		if(requestCode == TOMATERIALCATEACT_REQUESTCODE && resultCode == TOMATERIALCATEACT_SUCCESS){
			itemIndex = 0;
			initViewData();
			// 0.75 is taken as the new ratio without re-running addFrameView, so the view keeps
			// its current size.
			mNewScale = 0.75f;
			if(mNewScale == mLastScale){
				frameView.setLoadImage(afterBitmap, beforeBitmap,false);
			}else{
				frameView.setLoadImage(afterBitmap, beforeBitmap,true);
			}
			mLastScale = mNewScale;
			// The strip is rebuilt in a later message on mHandler, after this callback returns.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addFrameItemView();
				}
			});
		}
	}
	
	/**
	 * Measures with UNSPECIFIED specs, so it returns the view's natural height even before layout
	 * has run.
	 */
	private int getViewHeigth(View view){
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}
	
	@Override
	public void onDestroy(){
		// Bitmaps are recycled before the filter and engines are released.
		clearAllData();
		// made only once the picture has loaded
		if (mWgtFilter != null) {
			mWgtFilter.uninitGLFilter();
		}
		SpliceEngine.destroy();
		if (mDataSource != null) {
			mDataSource.uninitialize();
		}
        super.onDestroy();	
	}
	
	/**
	 * Recycles every bitmap this screen holds; none of them may be drawn after this call.
	 */
	private void clearAllData(){
		if(tempBitmap != null){
			tempBitmap.recycle();
		}
		if(afterBitmap != null){
			afterBitmap.recycle();
		}
		if(beforeBitmap != null){
			beforeBitmap.recycle();
		}
		frameView.clearBitmap();
		clearObjList();
	}
}

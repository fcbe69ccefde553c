/*
 * Combines two to nine chosen pictures into one image in three styles: a template layout drawn by
 * a ModeView, a vertical strip, and a free arrangement drawn by a FreeView over a chosen
 * background. onCreate decodes the pictures in a background job and then, on the UI thread, builds
 * all three views and the thumbnail strip. The style buttons change currFrame, and updateMainView
 * shows the view for that style. The decoded bitmap list feeds all three views, and clearData
 * recycles it. Saving writes the current style's image only when it changed since its last save,
 * then hands the Uri to WXUtil or to the share screen.
 */
package com.ixtanex.hz.selfportrait.splice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ConfirmDialog;
import com.ixtanex.hz.selfportrait.editor.FrameItem;
import com.ixtanex.hz.selfportrait.editor.NormalFrameAdapter;
import com.ixtanex.hz.selfportrait.editor.ThumbnailAdapter;
import com.ixtanex.hz.selfportrait.splice.free.FreeView;
import com.ixtanex.hz.selfportrait.splice.mode.ModeItemAdapter;
import com.ixtanex.hz.selfportrait.splice.mode.ModeView;
import com.ixtanex.hz.selfportrait.splice.mode.SpliceIndexUtil;
import com.ixtanex.hz.selfportrait.splice.mode.SpliceParam;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplicePicActivity extends BaseActivity{
	/**
	 * Thumbnail container shared by the template/background thumbnails and the frame thumbnails;
	 * bindFrameModeView and bindAdapter each clear it before filling it.
	 */
	private LinearLayout mFrames;
	/**
	 * Frame chosen in the frame list, or null for none; RefreshMode passes it to the template view
	 * and frameListener sets it as the strip's background.
	 */
	private Bitmap mFrameBmp;
	//模式
	private RelativeLayout modeView;
	private RelativeLayout modeLoadLayout;
	/**
	 * Template data from SpliceIndexUtil for the current picture count, indexed by currStyle in
	 * RefreshMode and initModeView.
	 */
	private float[][][] mode_style;
	private float[][][] scale_mode;
	private float[][][] limit_mode;
	private ModeView drawModeView;
	/**
	 * Size of the template view, computed in initData; width is the screen width less 30dp on each
	 * side, so a 1080 px screen where 30dp is 90 px gives 900.
	 */
	int height;
	int width;
	int screenW;
	int screeH;
	private List<String> paths = new ArrayList<String>();
	private List<Bitmap> bmpList = new ArrayList<Bitmap>();
	private int currStyle = 0;
	private int currFreeIndex = 0;
	private RelativeLayout modeBtn;
	private RelativeLayout linkBtn,frameBtn,freeBtn;
	private Button saveBtn,backBtn;
	/**
	 * Total height of the saved strip at SAVE_LINK_WIDTH, summed in initData over all pictures.
	 */
	int linkBmpH;
	private RelativeLayout bgLayout;
	private TextView titleTxt;
	/**
	 * Values of currFrame, also used as indexes into saveUris.
	 */
	private static final int MODE_STYLE = 0;
	private static final int LINK_STYLE = 1;
	private static final int FREE_STYLE = 2;
	/**
	 * Starts at 0, so the activity opens in MODE_STYLE.
	 */
	private int currFrame;
	private RelativeLayout loadLinkLayout;
	private RelativeLayout freeView;
	private Bitmap freeBg;
	private FreeView drawFreeView;
	private static final int SAVE_LINK_WIDTH = 480;
	private static final int SAVE_MODE_WIDTH = 720;
	private FrameLayout selectFreeView;
	private FrameLayout selectModeView;
	private ModeItemAdapter modeItemAdapter;
	private ScrollView linkView;
	/**
	 * -1 means nothing saved yet, so isModeChange and isFreeChange report a change until the first
	 * save.
	 */
	private int saveIndex = -1;
	private int saveFreeIndex = -1;
	private boolean isMode = true;
	/**
	 * Stays 1 until the first save, which forces that first save even without a detected change.
	 */
	private int saveCount = 1;
	private int saveFreeCount = 1;
	/**
	 * Scratch value for the save job; it starts from saveUris[currFrame] and ends up stored back
	 * there.
	 */
	private Uri saveUri = null;
	// the last picture saved in each style (MODE_STYLE, LINK_STYLE, FREE_STYLE)
	private Uri[] saveUris = new Uri[3];
	//选择模板
	private View.OnClickListener modeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Template thumbnails and free-background thumbnails share this listener; the tag is
			// the thumbnail index, and clicking the already selected one does nothing.
			if(currFrame == FREE_STYLE){
				if(currFreeIndex != (Integer) v.getTag()){
					currFreeIndex = (Integer) v.getTag();	
					setFreeBg();
					// getChangeLayout un-highlights the previously remembered thumbnail and
					// returns the newly highlighted one, so exactly one stays marked.
					selectFreeView = getChangeLayout(selectFreeView,v);
				}
			}else {
				if(currStyle!= (Integer) v.getTag()){
					currStyle = (Integer) v.getTag();
					RefreshMode(currStyle);
					
					selectModeView = getChangeLayout(selectModeView,v);
				}
			}
		}
	};
	
	private View.OnClickListener frameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag -1 is the "none" item added by bindAdapter; other tags index the frame adapter.
			int index = (Integer) v.getTag();
			if (index >= 0) {
				Bitmap bmp = mAdapter.getRealsizeBitmap(index);
				mFrameBmp = bmp;
			} else {
				mFrameBmp = null;
			}
			switch (currFrame) {
			case MODE_STYLE:
				// The template is redrawn with the new frame and marked as operated, so
				// isModeChange counts the frame as an unsaved change.
				RefreshMode(currStyle);
				drawModeView.setOperate(true);
				break;
			case LINK_STYLE:
				// bgLayout is sized to cover the whole strip, so the frame is drawn over the
				// pictures.
				bgLayout.setBackgroundDrawable(new BitmapDrawable(mFrameBmp));
				break;
			default:
				break;
			}
			select(v);
			mAdapter.select(index);
		}
	};
	private ThumbnailAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splice_main);
		
		titleTxt = (TextView) findViewById(R.id.num_info);
		backBtn = (Button) findViewById(R.id.im_black);
		backBtn.setOnClickListener(listener);
		saveBtn = (Button) findViewById(R.id.save_splice);
		saveBtn.setOnClickListener(listener);

		modeView = (RelativeLayout) findViewById(R.id.mode_rl);
		modeBtn = (RelativeLayout) findViewById(R.id.mode_view_rl);
		modeBtn.setOnClickListener(listener);
		modeBtn.setBackgroundResource(R.drawable.but_bg_left_pressed);
		
		modeLoadLayout = (RelativeLayout) findViewById(R.id.draw_view); 
		
		linkView = (ScrollView) findViewById(R.id.link_sl);
		loadLinkLayout = (RelativeLayout) findViewById(R.id.load_link_view); 
		
		linkBtn = (RelativeLayout) findViewById(R.id.link_view_rl);
		linkBtn.setOnClickListener(listener);
		freeBtn = (RelativeLayout) findViewById(R.id.free_view_rl);
		freeBtn.setOnClickListener(listener);
		freeView = (RelativeLayout) findViewById(R.id.free_layout);
		
		frameBtn = (RelativeLayout) findViewById(R.id.frame_view_rl);
		frameBtn.setOnClickListener(listener);
		mFrames = (LinearLayout) findViewById(R.id.frame_thumb_list);
		findViewById(R.id.frame_ll).setBackgroundColor(0);

		modeItemAdapter = new ModeItemAdapter(mConfig.appContext);
		// initData decodes the bitmaps off the UI thread; on failure, the two messages to mHandler
		// report it and end the activity.
		Util.startBackgroundJob(this, null,
				getString(R.string.edt_dlg_wait), new Runnable() {
					public void run() {
						// 加载数据
						if (!initData()) {
							// 4100: show message, 4098: finish
							Message msg = Message
									.obtain(
											mHandler,
											4100,
											R.string.edt_tst_load_failed,
											0);
							msg.sendToTarget();
							mHandler.sendEmptyMessage(4098);
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									// Order matters: initModeView loads the template arrays that
									// RefreshMode needs, initLinkView creates bgLayout, which
									// frameListener uses, and initFeelView creates drawFreeView,
									// which isFreeChange reads.
									initModeView(MODE_STYLE);
									initLinkView();
									initFeelView();
									bindFrameModeView();
								}
							});
						}						
					}					
				}, mHandler);
		
	}

	/**
	 * The free view receives the same bitmap list as the other styles and fills freeView.
	 */
	private void initFeelView() {
		drawFreeView = new FreeView(this);
		drawFreeView.initData(bmpList);
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		freeView.addView(drawFreeView, pam);
	}
	/**
	 * Rebuilds the thumbnail strip for the template style (templates for the picture count) or the
	 * free style (backgrounds); the strip style leaves it untouched.
	 */
	private void bindFrameModeView() {
		if (currFrame != LINK_STYLE) {
			mFrames.removeAllViews();
			if(currFrame == FREE_STYLE){
				modeItemAdapter.initData(-1,true);
			}else {
				modeItemAdapter.initData(paths.size(),false);
			}
			modeItemAdapter.notifyDataSetChanged();

			for (int i = 0; i < modeItemAdapter.getCount(); i++) {
				View v = modeItemAdapter.getView(i, null, mFrames);
				// The first thumbnail stands in as the remembered selection when none exists yet,
				// so getChangeLayout always has a layout to reset.
				if(i == 0){
					if(currFrame == FREE_STYLE){
						if(selectFreeView == null)
							selectFreeView = (FrameLayout) v.findViewById(R.id.editor_frame_fl);
					}else {
						if(selectModeView == null)
							selectModeView = (FrameLayout) v.findViewById(R.id.editor_frame_fl);
					}
				}
				int index = currFrame == FREE_STYLE ? currFreeIndex : currStyle;
				// The thumbnail whose tag equals currStyle (or currFreeIndex in the free style) is
				// drawn pressed and becomes the remembered selection; all others are drawn normal.
				if (index== (Integer) v.getTag()) {
					v.findViewById(R.id.editor_frame_fl).setBackgroundResource(R.drawable.thumb_bg_pressed);
					if(currFrame == FREE_STYLE)
						selectFreeView = (FrameLayout) v.findViewById(R.id.editor_frame_fl);
					else {
						selectModeView = (FrameLayout) v.findViewById(R.id.editor_frame_fl);
					}
				} else {
					v.findViewById(R.id.editor_frame_fl).setBackgroundResource(R.drawable.thumb_bg_normal);
				}
				mFrames.addView(v);
				v.setOnClickListener(modeListener);
			}
			mFrames.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Decodes the background at currFreeIndex, chosen from the names that AssetManager.list
	 * returns for the asset folder, in a background job; the index must be within that list.
	 */
	private void setFreeBg() {
		Util.startBackgroundJob(this, null, getString(R.string.edt_dlg_wait), new Runnable() {
			public void run() {
				// 加载数据
				// The old background is recycled on the UI thread once the free view has the new
				// one, never while the view may still draw it.
				final Bitmap oldBg = freeBg;
				try {
					String mAssertPath = "frame_style/real";
					String[] resNames = getAssets().list(mAssertPath);
					// On an IOException freeBg keeps the old bitmap, so the posted step sees oldBg
					// equal to freeBg and does not recycle it.
					InputStream inputStream = getAssets().open(mAssertPath+"/"+resNames[currFreeIndex]);
					freeBg = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				// The view is updated on the UI thread, and only after it holds the new background
				// is the old one freed.
				mHandler.post(new Runnable() {
					
					public void run() {
						drawFreeView.setLoadImage(freeBg);
						if (oldBg != null && oldBg != freeBg) {
							oldBg.recycle();
						}
					}
				});
			}
		}, mHandler);
	}
	
	/**
	 * Builds the frame list: a "none" item tagged -1, then every frame from the shared
	 * NormalFrameAdapter instance, with the current choice highlighted.
	 */
	private void bindAdapter() {
		mFrames.removeAllViews();
		mAdapter = NormalFrameAdapter.getInstance();
		FrameItem emptyItem = new FrameItem(mConfig.appContext);
		emptyItem.setTag(-1);
		emptyItem.setText(R.string.edt_item_none);
		emptyItem.setOnClickListener(frameListener);
		mFrames.addView(emptyItem);
		Bitmap selectedFrame = mFrameBmp;
		if (selectedFrame == null) {
			mAdapter.select(-1);
			select(emptyItem);
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View v = mAdapter.getView(i, null, mFrames);
			mFrames.addView(v);
			v.setOnClickListener(frameListener);
			Object frame = mAdapter.getItem(i);
			// Compared by reference with mFrameBmp, so an item is highlighted only when the
			// adapter hands back that same object.
			if (selectedFrame == frame) {
				mAdapter.select(i);
				select(v);
			}
		}
	}

	private FrameLayout getChangeLayout(FrameLayout layout, View v) {
		if(layout != null)
			layout.setBackgroundResource(R.drawable.thumb_bg_normal);
		FrameLayout fl = (FrameLayout) v.findViewById(R.id.editor_frame_fl);
		fl.setBackgroundResource(R.drawable.thumb_bg_pressed);
		return fl;
	}
	/**
	 * 展示边框选择状态
	 * 
	 * @param view
	 *            边框布局
	 */
	private void select(View view) {
		// Keeps a single selected frame item by clearing the previous view's selected state before
		// setting the new one.
		if (mSelectedView != null) {
			mSelectedView.setSelected(false);
		}
		mSelectedView = view;
		mSelectedView.setSelected(true);
	}

	/**
	 * 将绘制区域保存图片至手机中，生成Uri
	 * 
	 * @param temp
	 * @return 图片的Uri地址
	 */
	private Uri saveBitmap(Bitmap temp) {
		// The file path comes from the current time; the media broadcast is sent only when
		// addImage returned a Uri, and a null Uri is returned as is.
		long dateTaken = System.currentTimeMillis();
		String filepath = CameraUtil.createJpegPath(dateTaken);

		StorageUtil.ensureOSXCompatible();
		Uri tmpUri = StorageUtil.addImage(getContentResolver(), filepath,
				dateTaken, null, 0, temp);

		if (tmpUri != null) {
			CameraUtil.broadcastNewPicture(mConfig.appContext, tmpUri);
		}
		return tmpUri;
	}

	private View mSelectedView = null;

	//获取View的绘制缓存图
	private Bitmap getvBitmap(View view) {

		// Forces a measure and layout at the view's current size with EXACTLY specs before
		// building the cache; the returned bitmap is the view's own drawing cache.
		view.setDrawingCacheEnabled(true);

		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(),

		View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(),

		View.MeasureSpec.EXACTLY));

		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();

		return view.getDrawingCache();

	}
	
	/**
	 * Copies the drawing cache with createBitmap before destroyDrawingCache, so the returned
	 * bitmap outlives the cache; the focus and pressed state are cleared first, and the cache
	 * flags and background color are restored afterwards.
	 */
	public static Bitmap getViewBitmap(View v) {  
		  v.clearFocus();  
		  v.setPressed(false);  
		  boolean willNotCache = v.willNotCacheDrawing();  
		  v.setWillNotCacheDrawing(false);  
		  // Reset the drawing cache background color to fully transparent  
		  // for the duration of this operation   
		  int color = v.getDrawingCacheBackgroundColor();
		  v.setDrawingCacheBackgroundColor(0);  
		  // A cache built with a non-zero background color is thrown away, so the rebuild uses the
		  // transparent color just set.
		  if (color != 0) {  
		   v.destroyDrawingCache();  
		  }  
		  v.buildDrawingCache();  
		  Bitmap cacheBitmap = v.getDrawingCache();  
		  Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
		  // Restore the view   
		  v.destroyDrawingCache();  
		  v.setWillNotCacheDrawing(willNotCache);  
		  v.setDrawingCacheBackgroundColor(color);  
		  return bitmap;  
	}
	
	@Override
	protected void onResume() {
		modeBtn.setBackgroundResource(R.drawable.edit_face_soften_select);
		linkBtn.setBackgroundResource(R.drawable.edit_face_color_select);
		frameBtn.setBackgroundResource(R.drawable.edit_face_color_select);
		freeBtn.setBackgroundResource(R.drawable.edit_face_white_select);
		// All buttons are reset first, and then only the button for the current style is shown
		// pressed.
		switch (currFrame) {
		case MODE_STYLE:
			modeBtn.setBackgroundResource(R.drawable.but_bg_left_pressed);
			break;
		case LINK_STYLE:
			linkBtn.setBackgroundResource(R.drawable.but_bg_right_pressed);
			break;

		case FREE_STYLE:
			freeBtn.setBackgroundResource(R.drawable.but_bg_middle_pressed);
			break;
		default:
			break;
		}
		super.onResume();
	}

	/**
	 * Runs in the background job; it fills the view sizes, paths, bmpList and linkBmpH, and
	 * returns false when the count is outside 2 to 9 or a decode fails.
	 */
	private boolean initData(){
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screeH = getWindowManager().getDefaultDisplay().getHeight();
		
		width = screenW-DensityUtil.dip2px(mConfig.appContext, 30)*2;
		height = screeH-DensityUtil.dip2px(mConfig.appContext, 60)*2
				-DensityUtil.dip2px(mConfig.appContext, 20)*2
				-DensityUtil.dip2px(mConfig.appContext, 35)
				-DensityUtil.dip2px(mConfig.appContext, 10);
		
		// The intent extras must hold a serializable list of path strings under "path".
		paths.addAll((List<String>) getIntent().getExtras().getSerializable("path"));
		int mWidth;
		int mHeight;
		// With more than four pictures each is decoded at half the width and height; with width
		// 900 and 20dp = 60 px that is (900 - 120) / 2 = 390 px wide.
		if (paths.size() > 4) {
			mWidth = (width - DensityUtil.dip2px(mConfig.appContext, 20)*2) / 2;
			mHeight = height / 2;
		} else {
			mWidth = width - DensityUtil.dip2px(mConfig.appContext, 20)*2;
			mHeight = height;
		}
		if (paths == null
				|| (paths != null && (paths.size() < 2 || paths.size() > 9)))
			return false;

		for (int i = 0; i < paths.size(); i++) {
			Bitmap bmp = BitmapUtil.getBitmap(paths.get(i), mWidth, mHeight);
			// A failed decode aborts at once; bitmaps already decoded stay in bmpList for
			// clearData to recycle.
			if (bmp == null)
				return false;
			bmpList.add(bmp);
			// A 960x1280 picture gives scale 480 / 960 = 0.5 and adds 640 to linkBmpH.
			float scale = SAVE_LINK_WIDTH / (bmp.getWidth() * 1.0f);
			linkBmpH = (int) (linkBmpH + bmp.getHeight() * scale);
		}
		
		return true;
	}
	
	/**
	 * Switches the template view to template index style with the current frame; unlike
	 * initModeView it sets no picture list.
	 */
	private void RefreshMode(int style) {
		SpliceParam param = new SpliceParam(mConfig.appContext);
		param.setResIndex(mode_style[style]);
		param.setLimitResIndex(limit_mode[style]);
		param.setScaleResIndex(scale_mode[style]);
		param.setFrameBmp(mFrameBmp);
		drawModeView.refreshView(param);
	}
	
	/**
	 * Stacks one ImageView per picture, each as wide as the screen less 10dp per side, with its
	 * height scaled to keep the picture's aspect ratio and 5dp gaps between them.
	 */
	private void initLinkView(){
		int linkImageW = screenW-DensityUtil.dip2px(mConfig.appContext, 10)*2;
		int linkImageH = 0;
		for(int i = 0; i < bmpList.size(); i++){
			ImageView view = new ImageView(mConfig.appContext);
			// Ids run from 1, so view i can place itself below view i-1 by the id i.
			view.setId(i+1);
			float scale = linkImageW*1.0f / (bmpList.get(i).getWidth() * 1.0f);
			int height = (int) (bmpList.get(i).getHeight() * scale);
			linkImageH+=height;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linkImageW, height);
			if(i > 0)
				params.addRule(RelativeLayout.BELOW, i);
			params.leftMargin = DensityUtil.dip2px(mConfig.appContext, 10);
			if(i != bmpList.size()-1)
				params.bottomMargin = DensityUtil.dip2px(mConfig.appContext, 5);
			loadLinkLayout.addView(view, params);
			view.setImageBitmap(bmpList.get(i));
			
		}
		bgLayout = new RelativeLayout(mConfig.appContext);
		// The overlay's height is the sum of the picture heights plus the gaps; with three
		// pictures there are two gaps of 5dp.
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(linkImageW, DensityUtil.dip2px(mConfig.appContext, 5)*(bmpList.size()-1)+linkImageH);
		pam.leftMargin = DensityUtil.dip2px(mConfig.appContext, 10);
		loadLinkLayout.addView(bgLayout, pam);
	}
	
	/**
	 * Loads the template arrays for the picture count, then builds the template view with the
	 * bitmaps and template style, on white, at width x height.
	 */
	private void initModeView(int style) {	

		if (paths == null
				|| (paths != null && paths.size() < 2 || paths.size() > 9)){
			return;
		}else {
			mode_style = SpliceIndexUtil.getRes(paths.size());
			limit_mode = SpliceIndexUtil.getLimitRes(paths.size());
			scale_mode = SpliceIndexUtil.getScaleRes(paths.size());
		}

		SpliceParam param = new SpliceParam(mConfig.appContext);
		param.setNormalBmp(bmpList);
		param.setResIndex(mode_style[style]);
		param.setLimitResIndex(limit_mode[style]);
		param.setScaleResIndex(scale_mode[style]);
		
		drawModeView = new ModeView(param);
		drawModeView.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(width, height);
		modeLoadLayout.addView(drawModeView,pams);
	}
	
	/**
	 * Draws every picture scaled to SAVE_LINK_WIDTH on a white canvas, each inset 3 px on all
	 * sides; a 960x1280 picture at y 0 gets the rect (3, 3, 477, 637) and moves y to 640.
	 */
	private Bitmap getLinkBmp() {
		Bitmap saveLinkBmp = Bitmap.createBitmap(SAVE_LINK_WIDTH,linkBmpH, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(saveLinkBmp);
		c.drawColor(0xffffffff);
		int y = 0;
		for(int j = 0; j < bmpList.size(); j++){
		Bitmap bitmap = bmpList.get(j); 
			float scale = SAVE_LINK_WIDTH /(bitmap.getWidth() * 1.0f);
			Rect dstRect = new Rect(3,y+3,SAVE_LINK_WIDTH-3, (int) (y+bitmap.getHeight() * scale-3));
			y = (int) (y + bitmap.getHeight() * scale);
			c.drawBitmap(bitmap, null, dstRect, null);
		}
		Rect dstRect = new Rect(0,0,SAVE_LINK_WIDTH,linkBmpH);
		c.drawBitmap(saveLinkBmp, null, dstRect, null);
		return saveLinkBmp;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All four buttons are reset first, and the clicked one is then drawn pressed.
			modeBtn.setBackgroundResource(R.drawable.edit_face_soften_select);
			linkBtn.setBackgroundResource(R.drawable.edit_face_color_select);
			frameBtn.setBackgroundResource(R.drawable.edit_face_color_select);
			freeBtn.setBackgroundResource(R.drawable.edit_face_white_select);
			switch (v.getId()) {
			case R.id.mode_view_rl:
				modeBtn.setBackgroundResource(R.drawable.but_bg_left_pressed);
				if(currFrame != MODE_STYLE){

					isMode = true;
					currFrame = MODE_STYLE;
					updateMainView();
					
					MobclickAgent.onEvent(SplicePicActivity.this, "LinkSplice");
				}
				break;
			case R.id.free_view_rl:
				freeBtn.setBackgroundResource(R.drawable.but_bg_middle_pressed);
				if(currFrame != FREE_STYLE){
					currFrame = FREE_STYLE;
					updateMainView();
				}
				break;
			case R.id.link_view_rl:
				linkBtn.setBackgroundResource(R.drawable.but_bg_right_pressed);
				if(currFrame != LINK_STYLE){

					// The strip style has no thumbnails, so the strip is hidden; bindFrameModeView
					// leaves it alone in this style.
					mFrames.setVisibility(View.GONE);
					isMode = false;
					currFrame = LINK_STYLE;
					updateMainView();
					
					MobclickAgent.onEvent(SplicePicActivity.this, "ModeSplice");
				}
				break;
			case R.id.frame_view_rl:
				// The frame button only shows the frame list and leaves currFrame unchanged.
				frameBtn.setBackgroundResource(R.drawable.but_bg_right_pressed);
				mFrames.setVisibility(View.VISIBLE);
				bindAdapter();
				break;
			case R.id.im_black:
				// Unsaved template or free changes trigger a confirm dialog before leaving.
				if(isBack()){
					showBlackDialog();
				}else {
					finish();
				}
				break;
			case R.id.save_splice:
				Util.startBackgroundJob(SplicePicActivity.this, null,
						getString(R.string.edt_dlg_wait), new Runnable() {
							public void run() {
								Uri uri;
								// Starts from this style's last saved Uri, so an unchanged style
								// hands out the earlier picture again.
								saveUri = saveUris[currFrame];
								if(currFrame == MODE_STYLE){
									if(isModeChange() || saveCount == 1){
										// The toast is shown through handler, which delivers it on
										// the UI thread.
										handler.sendEmptyMessage(1);
										// The template view is captured at SAVE_MODE_WIDTH, and
										// the saved template index and operate flag record what
										// this save contains.
										uri = saveBitmap(getViewBmp(drawModeView));
										saveUri = uri;
										saveIndex = currStyle;
										drawModeView.setOperate(false);
										saveCount++;
									}
									MobclickAgent.onEvent(SplicePicActivity.this, "UseModeSplice",currStyle);
								}else if(currFrame == LINK_STYLE){
									// Link output is written when the mode view reports a change
									// flag, or when the link style has no saved picture yet.
									if(drawModeView.isChangeOperate() || saveUri == null){
										handler.sendEmptyMessage(1);
										drawModeView.setChangeOperate(false);
										uri= saveBitmap(getLinkBmp());
										saveUri = uri;
									}
									MobclickAgent.onEvent(SplicePicActivity.this, "UseLinkSplice");
								}else if(isFreeChange() || saveFreeCount == 1){
									drawFreeView.closeBmpContrl();
									handler.sendEmptyMessage(1);
									uri= drawFreeView.save();
									saveUri = uri;
									saveFreeIndex = currFreeIndex;
									drawFreeView.setOperateChange(false);
									saveFreeCount++;
									MobclickAgent.onEvent(SplicePicActivity.this, "UseFreeSplice");
								}
								// Stores the result for this style; it stays null when saveBitmap
								// returned null.
								saveUris[currFrame] = saveUri;
								
								// When opened from WXUtil's flow, the Uri is sent back and
								// MainActivity is brought up with CLEAR_TOP; otherwise the share
								// screen opens.
								if (mConfig.mIsFromWx) {
									// 返回到微信
									mConfig.mToDestroy = true;
									WxPluginSendBack(mConfig.appContext, saveUri,
											mConfig.TANSACTION);
									Intent intent = new Intent(mConfig.appContext,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {
									// 开始跳转到分享界面
									jumpToShare(saveUri);
								}
							}
						}, mHandler);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only message 1, the "saving" toast, is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				ToastUtil.showToast(mConfig.appContext, 1, R.string.sns_save_image);
			}
		}
	};
	
	private void WxPluginSendBack(Context mContext, Uri contentUri,
			String tansaction) {
		WXUtil.WXplugin2Pic(mContext, contentUri, tansaction);
	}
	/**
	 * Scales the view capture to SAVE_MODE_WIDTH; a 900 px wide view gives scale 0.8 and a 720 px
	 * wide result.
	 */
	private Bitmap getViewBmp(View view) {
		Bitmap bmp = getvBitmap(view);
		Matrix matrix = new Matrix();
		float scale = SAVE_MODE_WIDTH / (bmp.getWidth() * 1.0f);
		matrix.setScale(scale, scale);
		Bitmap saveBmp = Bitmap.createBitmap(bmp, 0, 0,
				bmp.getWidth(), bmp.getHeight(),
				matrix, true);
		return saveBmp;
	}
	
	
	/**
	 * Confirming drops all pictures through clearData and finishes; cancel only closes the dialog.
	 */
	private void showBlackDialog(){
		final ConfirmDialog dlg = new ConfirmDialog(this,R.string.cancel_save_opter);
		dlg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.confirm_button_cancel:
					dlg.dismiss();
					break;
				case R.id.confirm_button_confirm:
					dlg.dismiss();
					clearData();
					finish();
					break;
				default:
					break;
				}
			}
		});
		dlg.show();
	}
	
	@Override
	public void onBackPressed() {
		if(isBack()){
			showBlackDialog();
		}else
			finish();
	}
	
	/**
	 * Only the template and free styles count; the strip style has no unsaved check.
	 */
	private boolean isBack(){
		return isModeChange() || isFreeChange();
	}
	private boolean isModeChange(){
		// True before the first template save, because saveIndex starts at -1.
		return (saveIndex != currStyle || drawModeView.isOperate());
	}
	private boolean isFreeChange(){
		return (saveFreeIndex != currFreeIndex || drawFreeView.isOperateChange());
	}
	/**
	 * Hides all three views, rebuilds the thumbnail strip for the new style, then shows and
	 * refreshes the view for currFrame.
	 */
	private void updateMainView(){
		modeView.setVisibility(View.GONE);
		linkView.setVisibility(View.GONE);
		freeView.setVisibility(View.GONE);
		bindFrameModeView();
		switch (currFrame) {
		case MODE_STYLE:
			modeView.setVisibility(View.VISIBLE);
			titleTxt.setText(getString(R.string.template_name));
			RefreshMode(currStyle);
			break;
		case LINK_STYLE:
			// the strip shows the pictures in their order now, as it is saved, under its frame
			Drawable frame = bgLayout.getBackground();
			loadLinkLayout.removeAllViews();
			initLinkView();
			bgLayout.setBackgroundDrawable(frame);
			linkView.setVisibility(View.VISIBLE);
			titleTxt.setText(getString(R.string.splice_txt));
			break;
		case FREE_STYLE:
			freeView.setVisibility(View.VISIBLE);
			titleTxt.setText(getString(R.string.splice_free));
			// Each switch to the free style reloads the background at currFreeIndex.
			setFreeBg();
			break;

		default:
			break;
		}	
	}
	
	@Override
	protected void onDestroy() {
		// every way out drops the pictures and the free style's engine
		clearData();
		super.onDestroy();
	}

	/**
	 * The pictures are recycled and the lists set to null.
	 */
	private void clearData(){
		paths  = null;
		// After a first call bmpList is null, so a later call from onDestroy recycles nothing
		// twice.
		if(bmpList != null){
			for(int i = 0; i < bmpList.size(); i++){
				if(bmpList.get(i) != null){
					bmpList.get(i).recycle();
					bmpList.set(i, null);
				}
			}
			bmpList = null;
		}
		if(drawFreeView != null)
			drawFreeView.clearBmpList();
	}
}

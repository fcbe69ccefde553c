/*
 * Runs the camera screen. A background thread opens the camera while the layout is built. A 4:3
 * preview is shown in a SurfaceView, centred in the viewfinder panel, with detection, grid and
 * gesture-guide views laid over the same rectangle. Shutter requests come from touch, volume keys,
 * buttons, the timer view and detector messages, and they all pass through onShutterClick into a
 * state machine in mCameraState that orders autofocus and takePicture. The JPEG is left in the
 * shared config and handed to jumpToEdit. onPause releases the camera, and doOnResume reopens it
 * and restarts the preview when a surface still exists.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.DetectEngine;
import com.ixtanex.hz.selfportrait.dialog.NoticeBox;
import com.ixtanex.hz.selfportrait.dialog.NoticeParams;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.SoundUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.util.slider.cheelview;
import com.ixtanex.hz.selfportrait.util.slider.cheelview.clicksliderListener;
import com.ixtanex.hz.selfportrait.util.slider.cheelview.singletapListener;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own surface, touch, shutter, JPEG, autofocus and click listener. It also
 * takes the wheel callbacks from cheelview, so all of these events arrive as methods of this one
 * object and share its fields.
 */
public class CameraActivity extends BaseActivity implements Callback,
		OnTouchListener, ShutterCallback, PictureCallback, AutoFocusCallback, OnClickListener, clicksliderListener,singletapListener{

	private static final String TAG = "CameraActivity";

	/**
	 * These are the values of mCameraState. startPreview sets IDLE, autoFocus sets FOCUSING, and
	 * onAutoFocus turns FOCUSING into FOCUSED. focusAndCapture may set CAPTURE_AFTER_FOCUSED,
	 * capture sets SNAPSHOT_IN_PROGRESS, and stopPreview returns to PREVIEW_STOPPED.
	 */
	private static final int IDLE = 1;
	private static final int PREVIEW_STOPPED = 0;
	private static final int FOCUSING = 2;
	private static final int SNAPSHOT_IN_PROGRESS = 3;
	private static final int FOCUSED = 4;
	private static final int CAPTURE_AFTER_FOCUSED = 5;
	
	private static final int MAX_PIC_HEIGHT = 960;
	/**
	 * This is the width cap for calcPictureSize. With 4:3 widths of 2592, 1600, 1280 and 640 it
	 * picks 1280, the widest one that does not exceed the cap.
	 */
	private static final int MAX_PIC_WIDTH = 1280;

	/**
	 * The viewfinder, preview and picture are all fitted to this ratio. In calcViewfinderRect it
	 * is applied as height over width, so the viewfinder is taller than it is wide.
	 */
	private static final double ASPECT_RATIO = 4.0 / 3.0;

	/**
	 * The five mode indices are the wheel positions and also the value stored in
	 * mConfig.cameraMode. initControls puts the two bitmaps for index i into slots 2i and 2i+1.
	 */
	public static final int Smile_Btn_Index = 0;

	public static final int Gesture_Btn_Index = 1;

	public static final int Normal_Btn_Index = 2;

	public static final int Voice_Btn_Index = 3;

	public static final int Timer_Btn_Index = 4;
	
	
	/**
	 * When this boolean extra is true, onCreate keeps the temporary config instead of resetting
	 * it. onBtnFrontBackClick sets it when it relaunches the activity for the other camera.
	 */
	protected static final String INTENT_EXTRA_REMAIN_TEMPCONFIG = "RemainTempConfig";

	/**
	 * This starts as PREVIEW_STOPPED, so onShutterClick ignores presses until startPreview has
	 * succeeded once.
	 */
	private int mCameraState = PREVIEW_STOPPED;

	/**
	 * CameraOpenThread writes this field and the UI thread reads it. surfaceChanged joins that
	 * thread before first use, and onPause sets the field back to null after releasing the camera
	 * through CameraHolder.
	 */
	protected Camera mCameraDevice = null;

	/**
	 * onPause copies the parameters here just before release, and doOnResume applies them again
	 * after reopening, so zoom, flash and size choices survive a pause.
	 */
	private Camera.Parameters mCameraParams = null;

	protected DetectEngine mDetectEngine = null;

	/**
	 * surfaceCreated and surfaceChanged set this and surfaceDestroyed clears it. doOnResume
	 * restarts the preview only while it is non-null.
	 */
	private SurfaceHolder mSurfaceHolder = null;

	/**
	 * This is true from the end of onPause until doOnResume reopens the camera. While it is true,
	 * autofocus results, touches and surfaceChanged are all ignored.
	 */
	protected boolean mPausing = false;

	/**
	 * The first surfaceChanged that finds an open camera uses this flag to post
	 * initHWDependControls exactly once.
	 */
	public boolean mbFirstLoad = true;

	protected RelativeLayout mRoot = null;
	
	public CameraHelpView helpView;

	protected SurfaceView mSurfaceView = null;

	protected FrameLayout mOverlayView = null;
    protected DetectView mDetectView = null;
    protected ImageView mGridView = null;

	protected TimerCountView mTimerView = null;
	private ImageView mBtnFlash = null;
	private ImageView mBtnFrontBack = null;

	protected RelativeLayout mPanelViewfinder = null;

	private ImageView mBtnGallery = null;

	public ImageView mBtnShutter = null;

	private ZoomBar mZoomBar = null;
	
	private ImageView mBtnMode=null;
	private ImageView mBtnScrnShot = null;
	private ImageView mBtnGrid = null;
	private ImageView mBtnSound = null;
	private ImageView mBtnSaveOrig = null;
	private ImageButton mBtnSmartShot = null;
	
	private LinearLayout scrnShotLayout;
	private LinearLayout gridLayout;
	private LinearLayout soundLayout;
	private LinearLayout saveOrigLayout;
	protected cheelview mSliderView = null;
	private SlidingDrawer mSlidingDrawer;
	

	private ImageView mViewMode=null;
	private TextView mTextShutter=null;

	private CommonHelpView mHelpFocusedMode = null;

	/**
	 * initControls computes this rectangle before the panel may have been laid out. addViewfinder
	 * and onWindowFocusChanged recompute their own local copies.
	 */
	public Rect vfRect;

	private Animation animationzoomout = null;
	private Animation animationzoomin = null;

	/**
	 * This is the user's preview rotation correction in degrees. It is loaded in onCreate and
	 * advanced by 90 each time the user answers that the preview looks wrong.
	 */
	private int mCorrection = 0;

	private MyOrientationEventListener mOrientationListener;

	/**
	 * This holds the last rounded device orientation and stays ORIENTATION_UNKNOWN until the first
	 * valid reading. capture uses it to set the JPEG rotation.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * This is the device orientation plus the display rotation. The UI is rotated only when this
	 * sum changes.
	 */
	private int mOrientationCompensation = 0;

	private String clickMode = "";
	private Dialog checkDialog;
	private Dialog checkObjDialog;
	private Dialog checkPhoneDialog;
	private View smartHelpView;
	private ImageView smartCheckHelpBtn;
	private ImageView smartCloseHelpBtn;

	// opens the camera off the UI thread
	private Thread mCameraOpenThread = new CameraOpenThread();

	// tracks the current device rotation
	private class MyOrientationEventListener extends
			OrientationEventListener {
		/**
		 * The context passed here is the application context, so the listener does not hold this
		 * activity through its super class.
		 */
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		/**
		 * The raw angle is rounded against the previous value, and the display rotation is added.
		 * Only when that sum differs from the stored one does the engine receive the new device
		 * orientation and the overlay rotate. For example, a device at 90 with display rotation 0
		 * gives 90, and the overlay and timer get 270.
		 */
		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			
			mOrientation = CameraUtil.roundOrientation(orientation,
					mOrientation);
			// When the screen is unlocked, display rotation may change. Always
			// calculate the up-to-date orientationCompensation.
			int orientationCompensation = mOrientation
					+ CameraUtil.getDisplayRotation(CameraActivity.this);
			// Comparing the sum rather than mOrientation alone means that a change in display
			// rotation at the same device angle still triggers an update.
			if (mOrientationCompensation != orientationCompensation) {
				mOrientationCompensation = orientationCompensation;
				if (mDetectEngine != null) {
				    mDetectEngine.setDeviceRotation(mOrientation);
				}
				rotateUI(mOrientation);
			}
		}

	}

	/**
	 * The overlay and timer view are counter-rotated by 360 minus the device angle, so 90 becomes
	 * 270 and 0 becomes 360, which looks the same as no rotation. View.setRotation exists only
	 * from Honeycomb on, so older systems leave both views upright.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void rotateUI(int degrees) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			mOverlayView.setRotation(360-degrees);
			mTimerView.setRotation(360-degrees);
		} 

	}

	/**
	 * The open thread starts before setContentView so that opening the camera overlaps view setup.
	 * surfaceChanged later joins that thread before touching mCameraDevice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.logV(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mCameraOpenThread.start();
		setContentView(R.layout.camera_main);
		Intent intent = getIntent();
		if (intent != null) {
			boolean bRemain = intent.getBooleanExtra(
					INTENT_EXTRA_REMAIN_TEMPCONFIG, false);
			if (!bRemain) {
				// A missing intent or a missing extra both count as false here, so a normal launch
				// always starts from a fresh temporary config.
				mConfig.resetTempConfig();
			}
		}

		initControls();
		// The correction is read after initControls. Until then mCorrection keeps its default of
		// 0.
		mCorrection = mConfig.getPreviewCorrect();

	}
	
	/**
	 * This is the first step of the orientation check. Its left button closes it and opens the
	 * object dialog, which can lead on to the phone dialog. It is reached from the first-load help
	 * overlay, and only once and only when CompatibilityUtil asks for it.
	 */
	private void showCameraCheckDialog() {
		NoticeParams params = new NoticeParams(this, 5);
		params.setHeaderText(getString(R.string.camera_check_title));
		params.setMessage(getString(R.string.camera_check_info));
		params.setLeftButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog(checkDialog);
				showCheckObjectDialog();
			}
		});
		checkDialog = NoticeBox.showDialog(params);
	}
	
	/**
	 * This dialog asks whether the preview looks correct. "Right" reports the current correction
	 * and moves on. "Not right" turns the correction by 90 degrees and restarts the preview while
	 * this dialog stays open, so the user can judge again.
	 */
	private void showCheckObjectDialog() {
		NoticeParams params = new NoticeParams(this, 10);
		params.setHeaderText(getString(R.string.camera_check_obj_info));
		params.setPhoneVisible(false);
		params.setLeftButtonText(getString(R.string.right));
		params.setRightButtonText(getString(R.string.not_right));
		params.setLeftButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog(checkObjDialog);
				HashMap<String,String> args = new HashMap<String,String>();
				// The key is built from the model with spaces turned into underscores, then the
				// facing and "_Preview". A model "X Y" on the back camera gives
				// "X_Y_Back_Preview".
				String checkKey = Build.MODEL;
				checkKey = checkKey.replace(' ', '_');
				if (mConfig.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					checkKey += "_Back";
				} else {
					checkKey += "_Front";
				}
				checkKey += "_Preview";
				args.put(checkKey, String.valueOf(mConfig.getPreviewCorrect()));
				MobclickAgent.onEvent(CameraActivity.this, "OrientationCorrection", args);
				showCheckPhoneDialog();
			}
			
		});
		params.setRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The correction cycles through 0, 90, 180 and 270, so 270 wraps back to 0.
				mCorrection = (mCorrection+90)%360;
				mConfig.setPreviewCorrect(mCorrection);
				// stop, then restart the preview
				mHandler.sendEmptyMessage(8195);
				// The restart uses the new value because setDisplayOrientation reads the
				// correction from the config each time it runs.
				mHandler.sendEmptyMessage(8194);
			}
			
		});
		checkObjDialog = NoticeBox.showDialog(params);
	}
	
	/**
	 * This is the last step of the check. Its button takes a test picture through
	 * onBtnOrientationClick. However the dialog is dismissed, detection restarts with a fresh
	 * sound threshold.
	 */
	private void showCheckPhoneDialog() {
		NoticeParams params = new NoticeParams(this, 6);
		params.setHeaderText(getString(R.string.camera_check_phone));
		params.setPhoneVisible(true);
		params.setMessage(getString(R.string.camera_check_phone_info));
		params.setLeftButtonText(getString(R.string.phone_camera));
		params.setLeftButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog(checkPhoneDialog);
				onBtnOrientationClick();
			}
		});
		params.setDialogDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDetectView.resetSoundThreshold();
				mDetectEngine.startDetect(mCameraDevice);
			}
		});
		checkPhoneDialog = NoticeBox.showDialog(params);
	}

	/**
	 * Dialog fields stay null until their dialog has been shown, so the null check lets any button
	 * close any step.
	 */
	private void closeDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * initControls sets this for four listed model names. On those models the flash button shows a
	 * home icon and finishes the activity, and setFlashMode changes nothing.
	 */
	private boolean isMeiZu = false;
	/**
	 * This looks up views by id, so it must run after setContentView. It wires the listeners,
	 * builds the wheel bitmaps and adds the overlay, detect and grid views to the viewfinder panel
	 * at the calcViewfinderRect size. The SurfaceView is added later by a posted addViewfinder.
	 */
	private void initControls() {
		// add main controls
		mBtnGallery = (ImageView) this.findViewById(R.id.camera_btn_gallery);
		mRoot = (RelativeLayout) this.findViewById(R.id.camera_layout_main);
		mBtnFlash = (ImageView) this.findViewById(R.id.camera_btn_flash);
		if (Build.MODEL.equalsIgnoreCase("M040") 
				|| Build.MODEL.equalsIgnoreCase("M030")
				|| Build.MODEL.equalsIgnoreCase("M031")
				|| Build.MODEL.equalsIgnoreCase("M353")) {
			mBtnFlash.setVisibility(View.VISIBLE);
			mBtnFlash.setImageResource(R.drawable.gallery_btn_home);
			isMeiZu = true;
		} else {
			// On other models the flash button stays hidden until surfaceChanged finds more than
			// one supported flash mode.
			mBtnFlash.setVisibility(View.GONE);
			mBtnFlash.setImageResource(R.drawable.camera_flash_on);
			isMeiZu = false;
		}
		mBtnFrontBack = (ImageView) this.findViewById(R.id.camera_btn_frontback);
		mPanelViewfinder = (RelativeLayout) this
				.findViewById(R.id.camera_panel_viewfinder);

		// add viewfinder controls
		mBtnShutter = (ImageView) this.findViewById(R.id.camera_btn_shutter);
		mBtnMode=(ImageView) this.findViewById(R.id.camera_btn_mode);
		mZoomBar = (ZoomBar) this.findViewById(R.id.camera_zoom_bar);
		mTimerView = (TimerCountView) this.findViewById(R.id.camera_view_timer);
		mBtnSmartShot = (ImageButton) this.findViewById(R.id.camera_btn_smartshot);
		// The smart shot button uses its own listener instead of the activity's onClick, so it has
		// no case in the onClick switch.
		mBtnSmartShot.setOnClickListener(autoCameraListener);
		mBtnScrnShot = (ImageView) this.findViewById(R.id.camera_btn_screenshot);
		scrnShotLayout = (LinearLayout) this.findViewById(R.id.screenshot_ll);
		scrnShotLayout.setOnClickListener(this);
		this.findViewById(R.id.orientation_correct_ll).setOnClickListener(this);
		
		mBtnGrid = (ImageView) this.findViewById(R.id.camera_btn_grid);
		gridLayout = (LinearLayout)this.findViewById(R.id.grid_ll);
		gridLayout.setOnClickListener(this);
		
		mBtnSound = (ImageView) this.findViewById(R.id.camera_btn_sound);
		soundLayout = (LinearLayout) this.findViewById(R.id.sound_ll);
		soundLayout.setOnClickListener(this);
		
		mBtnSaveOrig = (ImageView) this.findViewById(R.id.camera_btn_saveoriginal);
		if (AppConfig.getInstance().isSaveOriginalOn()) {
			mBtnSaveOrig.setImageResource(R.drawable.icn_save_on);
		} else {
			mBtnSaveOrig.setImageResource(R.drawable.icn_save_off);
		}
		saveOrigLayout = (LinearLayout) this.findViewById(R.id.saveoriginal_ll);
		saveOrigLayout.setOnClickListener(this);
		
		mViewMode=(ImageView) this.findViewById(R.id.camera_mode_view);
		mTextShutter=(TextView) this.findViewById(R.id.camera_mode_textview);
		mSliderView = (cheelview) this.findViewById(R.id.camera_cheelview);
		// While the wheel is shown the gesture guide hides its buttons. onScreen cancels the
		// pending auto-close message so that the wheel stays up.
		mSliderView.setOnShowListener(new cheelview.OnShowListener() {
			
			@Override
			public void onShow(boolean bShow) {
				if (mOverlayView != null && mOverlayView instanceof GestureGuideView) {
					((GestureGuideView) mOverlayView).showButton(!bShow);
				}
			}
			
			@Override
			public void onScreen() {
				mHandler.removeMessages(8198);
			}
		});

		// add help information
		mHelpFocusedMode = (CommonHelpView) this
				.findViewById(R.id.camera_help_focused_mode);

		// There are ten slots, two per mode: the normal image at 2i and the focused image at 2i+1.
		// For example, Voice_Btn_Index 3 fills slots 6 and 7. The switch covers all five indices,
		// so no slot is left null.
		Bitmap[] sliderbitmap = new Bitmap[10];
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case Smile_Btn_Index:
				sliderbitmap[i * 2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.smileshut);
				sliderbitmap[i * 2 + 1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.smileshutfocus);
				break;
			case Gesture_Btn_Index:
				sliderbitmap[i * 2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.gesturesht);
				sliderbitmap[i * 2 + 1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.gestureshtfocus);
				break;
			case Normal_Btn_Index:
				sliderbitmap[i * 2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.normalshut);
				sliderbitmap[i * 2 + 1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.normalshutfocus);
				break;
			case Voice_Btn_Index:
				sliderbitmap[i * 2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.voiceshut);
				sliderbitmap[i * 2 + 1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.voiceshutfocus);
				break;
			case Timer_Btn_Index:
				sliderbitmap[i * 2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.timeshut);
				sliderbitmap[i * 2 + 1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.timeshutfocus);
				break;

			}

		}
		// The wheel receives all ten bitmaps in one call, so their order must match the mode
		// indices above.
		mSliderView.installcheelunit(sliderbitmap);

		// configure event handlers
		mBtnFlash.setOnClickListener(this);
		mBtnFrontBack.setOnClickListener(this);
		mBtnGallery.setOnClickListener(this);
		mBtnShutter.setOnClickListener(this);
		mBtnMode.setOnClickListener(this);

		mTimerView.setHandler(mHandler);
		mSliderView.setClicksliderListener(this);
		mSliderView.setSingletapListener(this);
		mSliderView.setHandler(mHandler);
		// add viewfinder

		vfRect = calcViewfinderRect();

		// One set of params is shared by the overlay, detect and grid views, so all three cover
		// the same centred rectangle.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				vfRect.width(), vfRect.height());
		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		// overlay view
		mOverlayView = new GestureGuideView(mConfig.appContext);
		// The overlay starts hidden. setCameraMode shows it only in gesture mode.
		mOverlayView.setVisibility(View.GONE);
		mPanelViewfinder.addView(mOverlayView, param);
		
		// detect view
		mDetectView = new DetectView(mConfig.appContext);
		mDetectView.setHandler(mHandler);
		mPanelViewfinder.addView(mDetectView, param);
		// The engine is created here with the viewfinder size and released in onDestroy.
		// onWindowFocusChanged later resizes it.
		mDetectEngine = new DetectEngine();
		mDetectEngine.setDisplaySize(param.width, param.height);

		// add default detector
		mDetectEngine.setDetectType(DetectEngine.TYPE_FACE);

		mGridView = new ImageView(mConfig.appContext);
        mGridView.setImageResource(R.drawable.grid);
        mGridView.setScaleType(ScaleType.FIT_XY);
        mGridView.setVisibility(View.GONE);
        mPanelViewfinder.addView(mGridView, param);
		
		//check if need camera help
        if (mConfig.isFirstLoadAfterUpdate("need_camera_help")) {
			Rect rect = calcViewfinderRect();
			helpView = new CameraHelpView(mConfig.appContext,
					rect.left, rect.top);
			helpView.setVisibility(View.VISIBLE);
			mRoot.addView(helpView);
			helpView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRoot.removeView(v);
					if (mConfig.isFirstLoad("need_correct_orientation") 
							&& CompatibilityUtil.needOrientationCorrect()) {
						showCameraCheckDialog();
					}
				}
			});
			
		}

		// This is posted so the SurfaceView is added after the current message has finished.
		// addViewfinder inserts it at index 0, beneath the views added above.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				addViewfinder();
			}
		});
		
		// The listener is enabled here, disabled in onPause and enabled again in doOnResume once
		// the camera has reopened.
		mOrientationListener = new MyOrientationEventListener(mConfig.appContext);
		mOrientationListener.enable();
		
		mDetectView.setEngine(mDetectEngine);
		
		setcameramodebutton();
		initSlidingDraw();
		if (animationzoomout == null) {
			// This animation scales from full size to nothing about the view's centre, over 100
			// ms.
			animationzoomout = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animationzoomout.setInterpolator(new AccelerateInterpolator());
			animationzoomout.setDuration(100);
		}

		if (animationzoomin == null) {
			// This animation scales from nothing back to full size about the centre, over 200 ms.
			animationzoomin = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animationzoomout.setInterpolator(new DecelerateInterpolator());
			animationzoomin.setDuration(200);
		}
		// The smart help panel starts hidden. Tapping its background only closes the sliding
		// drawer.
		smartHelpView = findViewById(R.id.smart_help);
		smartHelpView.setVisibility(View.GONE);
		smartCheckHelpBtn = (ImageView) findViewById(R.id.smart_help_check);
		findViewById(R.id.smart_help_check_rl).setOnClickListener(this);
		smartCloseHelpBtn = (ImageView) findViewById(R.id.help_btn);
		smartCloseHelpBtn.setOnClickListener(this);
		smartHelpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingDrawer.close();
			}
		});

		Util.initializeScreenBrightness(getWindow(), getContentResolver());
	}
	
	/**
	 * This does nothing while the smart help panel shows. Turning smart shot on goes straight to
	 * smart mode when the help preference is set. Otherwise it switches to normal mode without
	 * saving it, closes the wheel and shows the panel, and the panel's close button then turns
	 * smart mode on. Turning smart shot off toggles it directly.
	 */
	private View.OnClickListener autoCameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (smartHelpView.getVisibility() == View.VISIBLE) {
				return;
			}
			if (!mConfig.isSmartShotOn) {
				if (mConfig.isSmartHelpOn()) {
					closeSmartHelpView();
				} else {
					// Passing false changes detection to face only but keeps the saved mode, so
					// leaving smart shot later can restore the saved mode.
					setCameraMode(Normal_Btn_Index, false);
					closeWheelView();
					smartHelpView.setVisibility(View.VISIBLE);
				}
			} else {
				openSmartMode();
			}
		}
	};
	
	private void closeSmartHelpView() {
		smartHelpView.setVisibility(View.GONE);
		openSmartMode();
	}
	
	/**
	 * The flag is flipped first, and setSmartShot then applies the matching detection and UI and
	 * stores the flag again.
	 */
	private void openSmartMode() {
		mConfig.isSmartShotOn = !mConfig.isSmartShotOn;
		setSmartShot(mConfig.isSmartShotOn);
	}
	
	/**
	 * Opening the drawer swaps its icon and queues message 8199, which closes the drawer after 5
	 * s. closeSlidingDraw removes any 8199 still pending.
	 */
	private void initSlidingDraw() {

		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_view);
		final ImageView iconImage = (ImageView) findViewById(R.id.imageViewIcon);
		mSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
			public void onDrawerOpened() {
            	
            	iconImage.setImageResource(R.drawable.icn_camera_more_off);
            	// auto-close the drawer after a while
            	mHandler.sendEmptyMessageDelayed(8199, 5000);
            }
		});
		
		mSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				iconImage.setImageResource(R.drawable.icn_camera_more_on);
            }
			
		});
		
	}

	/**
	 * This applies saved settings that need an open camera and the SurfaceView: the zoom bar reads
	 * the device, and setScreenShotOn sets a click listener on mSurfaceView. The grid always
	 * starts off and that is saved as well. Smart shot, when saved as on, takes priority over the
	 * saved mode. Nothing happens if the camera failed to open.
	 */
	private void initHWDependControls() {
		if (mCameraDevice != null) {
			mZoomBar.initialize(mCameraDevice);
			setScreenShotOn(mConfig.isScreenShotOn());
			setGridOn(false);
			setSoundOn(mConfig.isSoundOn());
			setSaveOriginalOn(mConfig.isSaveOriginalOn());
			if (!mConfig.isSmartShotOn) {
				setCameraMode(mConfig.cameraMode, true);
			} else {
				setSmartShot(mConfig.isSmartShotOn);
			}
		}
	}


	/**
	 * The holder callbacks come back to this activity. The push-buffers type is what older
	 * platform versions need for camera preview, and newer versions ignore it.
	 */
	protected void addViewfinder() {
	    Rect vfRect = calcViewfinderRect();

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				vfRect.width(), vfRect.height());
		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		mSurfaceView = new SurfaceView(mConfig.appContext);
		mSurfaceView.setOnTouchListener(this);

		mPanelViewfinder.addView(mSurfaceView, 0); // surfaceview下拉栏和控件在surfaceview之上
		mSurfaceView.setLayoutParams(param);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onDestroy() {
		// The engine is set to null after being destroyed, so the null checks in the orientation
		// listener and onWindowFocusChanged skip it afterwards.
		if (mDetectEngine != null) {
		    mDetectEngine.destroy();
		    mDetectEngine = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LogUtil.logV(TAG, "onResume");
		// doOnResume runs before super.onResume, so the camera is reopened before the base class
		// does its resume work.
		doOnResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtil.logV(TAG, "onPause");
		// Pending detector shutter and timer-end messages are removed so that neither fires a
		// capture on a released camera.
		mHandler.removeMessages(8193);
		mHandler.removeMessages(8196);
		if (mCameraDevice != null) {
			stopPreview();
			// The parameters are copied before release so that doOnResume can restore them on the
			// reopened device.
			mCameraParams = mCameraDevice.getParameters();
			CameraHolder.instance().release();
			mCameraDevice = null;
		}
		mOrientationListener.disable();
		resetScreenOn();

		mTimerView.stopTimer();
        
		super.onPause();
		// mPausing is set only after super.onPause. From then on, autofocus callbacks, touches and
		// surfaceChanged do nothing until a resume reopens the camera.
		mPausing = true;
	}

	/**
	 * Each call restores the mode UI and the screen-on timer and refreshes the thumbnail. Only
	 * after a real pause does it reopen the camera, by calling the open thread's run()
	 * synchronously on this thread, since a Thread cannot be started twice. The preview restarts
	 * here only if the surface still exists; otherwise the next surfaceChanged starts it.
	 */
	private void doOnResume() {
		
		if (mConfig.isSmartShotOn) {
			setSmartShot(mConfig.isSmartShotOn);
		} else {
			setcameramodebutton();
		}
		mBtnMode.setEnabled(true);
		mSliderView.SetActiveIndex(mConfig.cameraMode);

		keepScreenOnAwhile();

		refreshGalleryThumb();

		if (mPausing) {
			mCameraOpenThread.run();
			if (mCameraDevice == null) {
				// The camera could not be opened again: the open thread said so and finished.
				return;
			}
			// This is still null when onPause found no camera to save.
			if (mCameraParams != null) {
			    mCameraDevice.setParameters(mCameraParams);
			}
			mZoomBar.initialize(mCameraDevice);
			if (mSurfaceHolder != null) {
				startPreview();
			}
			mOrientationListener.enable();
			mPausing = false;
		}
	}

	/**
	 * The newest image in the app directory is loaded on a new thread. Only a non-null thumbnail
	 * is posted back, so when nothing is found the button keeps its current image.
	 */
	private void refreshGalleryThumb() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap thumb = BitmapUtil.getLatestImage(
						getContentResolver(), StorageUtil.DIRECTORY);
				if (thumb != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mBtnGallery.setScaleType(ScaleType.CENTER_CROP);
							mBtnGallery.setImageBitmap(thumb);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * This picks continuous-picture focus when the supported list contains it and returns true. A
	 * null list or a missing mode returns false and leaves the focus mode unchanged.
	 */
	private boolean setFocusMode(Parameters params) {
		boolean result = false;
		List<String> list = params.getSupportedFocusModes();
		if (null != list) {
			for (String mode : list) {
				if (mode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(mode);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The list and the 4:3 target are passed to CameraUtil, which chooses the size.
	 */
	private Size calcPreviewSize(Parameters params) {
		List<Size> list = params.getSupportedPreviewSizes();
		Size size = CameraUtil.getOptimalPreviewSize( this, list, ASPECT_RATIO);

		return size;
	}

    /**
     * Sizes whose width:height or height:width is within 0.001 of 4:3 are kept, sorted widest
     * first, and the first one at most 1280 wide is returned. From 2048x1536, 1920x1080 and
     * 1280x960 the result is 1280x960; 1920x1080 is dropped because 1.778 is not 4:3. If no size
     * qualifies, the first supported size is returned whatever its ratio.
     */
    private Size calcPictureSize(Parameters params) {
        List<Size> listAll = params.getSupportedPictureSizes();
        List<Size> listRatio = new ArrayList<Size>();
        for (Size s : listAll) {
            double ratio1 = (double) s.width / s.height;
            double ratio2 = (double) s.height / s.width;
            if (Math.abs(ratio1 - ASPECT_RATIO) <= 0.001
                    || Math.abs(ratio2 - ASPECT_RATIO) <= 0.001) {
                listRatio.add(s);
            }
        }

        Collections.sort(listRatio, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                // Subtracting rhs from lhs in this order sorts by descending width.
                return rhs.width - lhs.width;
            }
        });

        // largest 4:3 size not wider than the limit
        for (Size s : listRatio) {
            if (s.width <= MAX_PIC_WIDTH) {
                return s;
            }
        }

        LogUtil.logE(TAG, "calcPictureSize failed. 4:3 picture size not exist!");
        return listAll.get(0);
    }

    /**
     * This fits the largest rectangle with height:width 4:3 into the panel. For a panel 1100 tall
     * on a screen 720 wide, 1.53 is more than 1.333, so width 720, height 960, top 70 and bottom
     * 1030. For a panel 800 tall, height 800 and width 600, with left 60, right 660 and top 0.
     */
    protected Rect calcViewfinderRect() {
        // calculate the max rect
        Rect res = new Rect();
        int maxHeight = mPanelViewfinder.getHeight();
        // Before layout the panel height is 0, so the full screen height is used instead.
        if (maxHeight == 0) {
            maxHeight = mConfig.screenHeight;
        }
        double maxRatio = (double) maxHeight / mConfig.screenWidth;
        if (maxRatio > ASPECT_RATIO) {
            int width = mConfig.screenWidth;
            int height = (int) (width * ASPECT_RATIO);
            res.left = 0;
            res.top = (maxHeight - height) / 2;
            res.right = width;
            res.bottom = res.top + height;
        } else {
            int height = maxHeight;
            int width = (int) (height / ASPECT_RATIO);
            res.left = (mConfig.screenWidth - width) / 2;
            res.right = res.left + width;
            res.bottom = height;
        }
        return res;
    }

	/**
	 * This needs mCameraDevice to be non-null, because it reads the focus mode at once. Autofocus
	 * is cancelled only in continuous-picture mode. Setting the orientation, the surface and the
	 * start share one try, so on failure the state stays as it was and the error is only printed.
	 * Detection restarts either way, with a fresh sound threshold.
	 */
	protected void startPreview() {
		LogUtil.logV(TAG, "startPreview");
		if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mCameraDevice
				.getParameters().getFocusMode())) {
		    mCameraDevice.cancelAutoFocus();
		}

		try {
			setDisplayOrientation(mConfig.cameraId);
			mCameraDevice.setPreviewDisplay(mSurfaceHolder);
			mCameraDevice.startPreview();
			mCameraState = IDLE;
		} catch (Exception e) {
			e.printStackTrace();
		}
        mDetectView.resetSoundThreshold();
		mDetectEngine.startDetect(mCameraDevice);
	}

	/**
	 * Detection stops before the preview. An error from cancelAutoFocus is logged and ignored. The
	 * state ends at PREVIEW_STOPPED even when there is no camera, which makes onShutterClick
	 * ignore presses until the preview starts again.
	 */
	protected void stopPreview() {
		LogUtil.logV(TAG, "stopPreview");
		 mDetectEngine.stopDetect();
		if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
			try {
			    mCameraDevice.cancelAutoFocus();
			} catch (Exception e) {
				LogUtil.logE(TAG, e.getMessage());
			}
			mCameraDevice.stopPreview();
		}
		mCameraState = PREVIEW_STOPPED;
	}

	/**
	 * The user's correction is added to the angle derived from the display and camera, modulo 360.
	 * For example, 270 plus a correction of 180 gives 90. The engine gets the same angle, and
	 * mirroring is turned on only for the front camera.
	 */
	protected void setDisplayOrientation(int cameraId) {

		// setup preview display orientation
		int displayRotation = CameraUtil
				.getDisplayRotation(this);
		int displayOrientation = CameraUtil.getDisplayOrientation(
				displayRotation, cameraId);

		displayOrientation = (displayOrientation + mConfig.getPreviewCorrect()) % 360;
		mCameraDevice.setDisplayOrientation(displayOrientation);
		mDetectEngine.setDisplayOritation(displayOrientation);
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mDetectEngine.setMirror(true);
		} else {
			mDetectEngine.setMirror(false);
		}
		
	}

	private void autoFocus() {
		LogUtil.logV(TAG, "autoFocus");
		// The state is set before autoFocus is called so that onAutoFocus can tell a plain focus
		// from a focus with a pending capture.
		mCameraState = FOCUSING;
		LogUtil.startLogTime("autoFocus");
		mCameraDevice.autoFocus(this);
	}

	/**
	 * This returns false without acting while a snapshot is running or when there is no camera.
	 * Otherwise it applies a fresh 4:3 picture size and a JPEG rotation based on the latest device
	 * orientation, clears both preview callbacks and takes the picture. This activity is passed as
	 * the shutter callback only when sound is on; the raw and postview callbacks are null.
	 */
	private boolean capture(PictureCallback jpegCallback) {
		if (mCameraState == SNAPSHOT_IN_PROGRESS || mCameraDevice == null) {
			return false;
		}

		LogUtil.logV(TAG, "capture");

		LogUtil.startLogTime("capture");

		Parameters mParameters = mCameraDevice.getParameters();
		Size picSize = calcPictureSize(mParameters);
		mParameters.setPictureSize(picSize.width, picSize.height);

		int rotation = CameraUtil.getPictureRotation(mConfig.cameraId, 
				mOrientation);

		mParameters.setRotation(rotation);
		mCameraDevice.setParameters(mParameters);
		mCameraDevice.setOneShotPreviewCallback(null);
		mCameraDevice.setPreviewCallback(null);
		mCameraDevice.takePicture(mConfig.isSoundOn() ? this : null, null, null, jpegCallback);
		mCameraState = SNAPSHOT_IN_PROGRESS;
		return true;
	}

	/**
	 * Results are ignored after a pause. The success flag does not change anything: FOCUSING
	 * always becomes FOCUSED, and a pending capture always goes ahead. Any other state, such as
	 * IDLE after a touch cancel, is left as it is.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		LogUtil.logV(TAG, "onAutoFocus");
		LogUtil.stopLogTime("autoFocus");
		if (mPausing) {
			return;
		}

		if (mCameraState == FOCUSING) {
			mCameraState = FOCUSED;
		} else if (mCameraState == CAPTURE_AFTER_FOCUSED) {
			capture(this);
		}
	}

	/**
	 * The body is empty. The method exists so the activity can be passed to takePicture as the
	 * shutter callback.
	 */
	@Override
	public void onShutter() {
	}

	/**
	 * The JPEG bytes are stored in mConfig.capturedJpeg, the controls are re-enabled, and
	 * jumpToEdit is called with a null Uri. onActivityResult calls it with a real Uri instead.
	 */
	@Override
	public void onPictureTaken(final byte[] jpeg, Camera camera) {
		LogUtil.logV(TAG, "onPictureTaken");
		LogUtil.stopLogTime("capture");
		LogUtil.startLogTime("onPictureTaken");
		mConfig.capturedJpeg = jpeg;
		showCaptureUI(false);
		Uri tempUri = null;
		jumpToEdit(tempUri, false);
		LogUtil.stopLogTime("onPictureTaken");
	}

	/**
	 * This returns false for one listed model and for the infinity, fixed and EDOF focus modes; in
	 * those cases focusAndCapture captures directly. For other models it needs an open camera to
	 * read the focus mode.
	 */
	private boolean needAutoFocusCall() {
		boolean result = true;
		if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
			result = false;
		} else {
			CharSequence focusMode = mCameraDevice.getParameters().getFocusMode();
			if (focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
					|| focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
					|| focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * This works only when touch shot is enabled and the camera is open, not paused and not
	 * mid-snapshot. A press focuses if the state is idle, with detection paused. A release fires
	 * the shutter, and a cancel resets to IDLE. Returning true consumes the event, so the click
	 * listener from setScreenShotOn fires only when this returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mConfig.enableTouchShot
				|| mPausing
				|| mCameraDevice == null
				|| mCameraState == SNAPSHOT_IN_PROGRESS) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 if (mCameraState == IDLE && needAutoFocusCall()) {
			    mDetectEngine.stopDetect();
				autoFocus();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			onShutterClick(false, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel forces IDLE even while focusing, so a later onAutoFocus finds neither
			// FOCUSING nor CAPTURE_AFTER_FOCUSED and changes nothing.
			mCameraState = IDLE;
			break;
		}

		return true;
	}

	/**
	 * Volume keys act as a two-stage shutter. The first key-down, with repeat count 0, starts
	 * focusing when idle, and held repeats are ignored. Both volume keys are consumed, so they do
	 * not change the volume; all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getRepeatCount() <= 0) {
				LogUtil.logV(TAG, "onKeyDown key=%d", keyCode);
		        if (mCameraState == IDLE && needAutoFocusCall()) {
					mDetectEngine.stopDetect();
					autoFocus();
				}
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Each volume key-up fires the shutter, whether or not the key-down managed to start a focus.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		    LogUtil.logV(TAG, "onKeyUp key=%d", keyCode);
			onShutterClick(false, 0);
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.logV(TAG, "surfaceDestroyed");
		// Clearing the holder stops doOnResume from starting a preview on a surface that no longer
		// exists.
		mSurfaceHolder = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.logV(TAG, "surfaceCreated");
		mSurfaceHolder = holder;
	}

	/**
	 * This is skipped while paused or finishing. Joining the open thread guarantees that
	 * mCameraDevice has its final value; after a pause the thread has already ended, so the join
	 * returns at once. The front/back button appears only with several cameras, and the flash
	 * button only with more than one flash mode, with the saved mode applied.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.logV(TAG, "surfaceChanged size=%d,%d", width, height);
		if (mPausing || this.isFinishing()) {
			return;
		}
		mSurfaceHolder = holder;
		try {
			// If this wait is interrupted, the stack trace is printed and the method goes on with
			// whatever mCameraDevice holds.
			mCameraOpenThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mCameraDevice != null) {
			startPreview();
			int camNum = Camera.getNumberOfCameras();
			if (camNum > 1) {
				mBtnFrontBack.setVisibility(View.VISIBLE);
			}
			List<String> flashModes = mCameraDevice.getParameters().getSupportedFlashModes();
			String flashMode = mConfig.getFlashMode();
			if (flashModes != null && flashModes.size() > 1) {
				setFlashMode(flashMode);
				mBtnFlash.setVisibility(View.VISIBLE);
			}

			if (mbFirstLoad) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						initHWDependControls();
					}
				});
				mbFirstLoad = false;
			}
		}
	}

	/**
	 * Most buttons do nothing while the smart help panel is showing; the two help buttons are
	 * exempt. Any id without a case throws, so every new view given this listener needs its own
	 * case here.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.camera_btn_gallery:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				onBtnGalleryClick();
			}
			break;
		case R.id.camera_btn_shutter:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				onShutterClick(false, 0);
			}
			break;
		case R.id.camera_btn_mode:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				onBtnModeClick();
			}
			break;
		case R.id.camera_btn_flash:
			if (smartHelpView.getVisibility() == View.VISIBLE) {
				return;
			}
			// On the listed models the flash button shows a home icon, so it closes the screen
			// instead of changing the flash.
			if (isMeiZu) {
				finish();
			} else {
				onBtnFlashClick();
			}
			break;
		case R.id.camera_btn_frontback:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				onBtnFrontBackClick();
			}
			break;
		case R.id.screenshot_ll:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				// The new state is the inverse of the saved one. It is applied, shown in a toast,
				// and the drawer closes shortly afterwards.
				boolean bOn = false;
				if (!mConfig.isScreenShotOn()) {
					bOn = true;
				}
				setScreenShotOn(bOn);
				if (bOn) {
					showToast(R.string.camera_setting_screenshot, R.string.common_on);
				} else {
					showToast(R.string.camera_setting_screenshot, R.string.common_off);
				}
				closeSlidingDraw();
			}
			break;
		case R.id.grid_ll:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				// The grid state flips without a toast, and setGridOn shows or hides the overlay
				// view.
				setGridOn(!mConfig.isGridOn());
				closeSlidingDraw();
			}
			break;
		case R.id.sound_ll:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				setSoundOn(!mConfig.isSoundOn());
				closeSlidingDraw();
			}
			break;
		case R.id.orientation_correct_ll:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				// The object check dialog opens on its own, without the first check step, so the
				// user can rerun the correction at any time.
				showCheckObjectDialog();
				closeSlidingDraw();
			}
			break;
		case R.id.saveoriginal_ll:
			if (smartHelpView.getVisibility() != View.VISIBLE) {
				boolean bSave = true;
				if (mConfig.isSaveOriginalOn()) {
					bSave = false;
				}
				setSaveOriginalOn(bSave);
				if (bSave) {
					showToast(R.string.camera_setting_saveoriginal, R.string.common_on);
				} else {
					showToast(R.string.camera_setting_saveoriginal, R.string.common_off);
				}
				closeSlidingDraw();
			}
			break;
		case R.id.help_btn:
			closeSmartHelpView();
			break;
		case R.id.smart_help_check_rl:
			// When this preference is on, autoCameraListener skips the help panel and turns smart
			// mode on directly. Each tap flips the preference and the tick icon together.
			boolean isOpen = mConfig.isSmartHelpOn();
			if (isOpen) {
				smartCheckHelpBtn.setImageResource(R.drawable.smart_help_check_normal);
				mConfig.setSmartHelpOn(false);
			} else {
				smartCheckHelpBtn.setImageResource(R.drawable.smart_help_check_press);
				mConfig.setSmartHelpOn(true);
			}
			break;
		default:
			throw new RuntimeException("Can not find button: " + v);
		}
	}
	
	/**
	 * The drawer closes 500 ms later so the row's press feedback stays visible. Any pending 8199
	 * auto-close is removed so the drawer is not closed a second time.
	 */
	private void closeSlidingDraw() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlidingDrawer.close();
			}
		}, 500);
		mHandler.removeMessages(8199);
	}
	
	/**
	 * When on, a tap on the preview takes a picture; this needs mSurfaceView to exist, which it
	 * does once addViewfinder has run. The flag is saved to the config in both cases.
	 */
	private void setScreenShotOn(boolean bOn) {
		if (bOn) {
			mBtnScrnShot.setImageResource(R.drawable.full_screen_on);
			mSurfaceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onShutterClick(false, 0);
				}
				
			});
		} else {
			mBtnScrnShot.setImageResource(R.drawable.full_screen_off);
			mSurfaceView.setOnClickListener(null);
		}
		mConfig.setScreenShotOn(bOn);
		LogUtil.logV(TAG, "set setScreenShotOn to %s", String.valueOf(bOn));
	}
	
	/**
	 * The icon, the saved flag and the visibility of the grid overlay are updated together.
	 */
	private void setGridOn(boolean bOn) {
		if (bOn) {
			mBtnGrid.setImageResource(R.drawable.gridlines_on);
		} else {
			mBtnGrid.setImageResource(R.drawable.gridlines_off);
		}
		mConfig.setGridOn(bOn);
		if (bOn) {
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
		}
		LogUtil.logV(TAG, "set setGridOn to %s", String.valueOf(bOn));
	}
	
	private void setSoundOn(boolean bOn) {
		if (bOn) {
			mBtnSound.setImageResource(R.drawable.icn_sound_on);
		} else {
			mBtnSound.setImageResource(R.drawable.icn_sound_off);
		}
		mConfig.setSoundOn(bOn);
		LogUtil.logV(TAG, "set setSoundOn to %s", String.valueOf(bOn));
	}
	
	private void setSaveOriginalOn(boolean bOn) {
		if (bOn) {
			mBtnSaveOrig.setImageResource(R.drawable.icn_save_on);
		} else {
			mBtnSaveOrig.setImageResource(R.drawable.icn_save_off);
		}
		mConfig.setSaveOriginalOn(bOn);
		LogUtil.logV(TAG, "set SaveOriginal to %s", String.valueOf(bOn));
	}

	/**
	 * Turning it on sets all four detection bits, turns the timer off, shows the shutter, hides
	 * the gesture overlay and records an analytics event with the combined type. Turning it off
	 * replays the saved mode as a wheel click, which posts setCameraMode and closing the wheel,
	 * and then at once applies the wheel's active index. The flag is saved last.
	 */
	private void setSmartShot(boolean bOn) {
		if (bOn) {
			mConfig.enableTimerCount = false;
			mDetectView.resetSoundThreshold();
			// all detect types combined
			int type = DetectEngine.TYPE_FACE | DetectEngine.TYPE_SMILE
					| DetectEngine.TYPE_GESTURE | DetectEngine.TYPE_SOUND;
			mDetectEngine.setDetectType(type);
			mBtnSmartShot.setBackgroundResource(R.drawable.icn_camera_mode_bg);
			mBtnShutter.setVisibility(View.VISIBLE);
			mTextShutter.setText(R.string.camera_mode_smart);
			clickMode = "Smart Shut";
			mOverlayView.setVisibility(View.GONE);
			MobclickAgent.onEvent(this, "UseSmartShot", String.valueOf(type));
		} else {
			onclickslider(mConfig.cameraMode,true);
			mBtnMode.setEnabled(true);
			setCameraMode(mSliderView.GetActiveIndex(), true);
			mBtnSmartShot.setBackgroundResource(R.drawable.icn_camera_mode_bg_nofocus);
			
		}
		mConfig.isSmartShotOn = bOn;
		LogUtil.logV(TAG, "set SaveOriginal to %s", String.valueOf(bOn));
	}

	protected void onBtnFrontBackClick() {
		// The next camera id wraps around, so with two cameras id 1 becomes 0. cameraNumber must
		// be non-zero; the open thread sets it.
		mConfig.cameraId = (mConfig.cameraId + 1) % mConfig.cameraNumber;
		// The activity finishes and starts a fresh copy of itself with the keep-config extra. The
		// new instance opens the camera at the new id, and the temporary settings survive.
		finish();
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_REMAIN_TEMPCONFIG, true);
		intent.setClass(mConfig.appContext, CameraActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * The gallery opens for a result with request code 0. onActivityResult handles the chosen
	 * image for any request code.
	 */
	private void onBtnGalleryClick() {
        Intent intent;
        intent=new Intent();
        intent.setClass(this, Defaultgallery.class);
        intent.putExtra("from_home", false);
        intent.putExtra("TYPE", 0);
        intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
        LogUtil.logV(TAG, "DIRECTORY="+StorageUtil.DIRECTORY);

        startActivityForResult(intent, 0);
	}

	/**
	 * A picture is taken with its own callback, so it does not go to the edit screen, and shown in
	 * the orientation dialog. The preview restarts but detection stays off until the dialog is
	 * dismissed. If capture refuses, because a snapshot is running or there is no camera, nothing
	 * is shown.
	 */
	private void onBtnOrientationClick() {
		final DlgPictureOrientation dlgPicture  = new DlgPictureOrientation(this,R.style.Theme_dialog);
		
        capture(new PictureCallback() {  
            //当照片拍摄好后会回调该函数  
            @Override  
            public void onPictureTaken(byte[] data, Camera camera) {  
			    
			    dlgPicture.setJpeg(data);

				Window mWindow = dlgPicture.getWindow();
	            WindowManager.LayoutParams lp = mWindow.getAttributes();
	            lp.dimAmount = 0.0f;   
		    
				dlgPicture.show();
				//还原预览
				startPreview();
				/** 预览时,关闭检测 */
				mDetectEngine.stopDetect();
            }  
        });
		//释放检测
		dlgPicture.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDetectEngine.startDetect(mCameraDevice);
			}
		});
	}

	/**
	 * Presses are ignored while the preview is stopped. Otherwise the controls are disabled and
	 * detection stops. In timer mode with no countdown running, the timer starts and its end
	 * arrives as 8196. A detector trigger starts the detector countdown for its mode. Anything
	 * else captures now, so a second plain press during a countdown captures at once.
	 */
	public void onShutterClick(boolean isFromDetector, int detectMode) {
		if (mCameraState == PREVIEW_STOPPED) {
			return;
		}
		showCaptureUI(true);
		mBtnMode.setImageResource(R.drawable.icn_camera_more_normal);
		mDetectEngine.stopDetect();
		if (mConfig.enableTimerCount && !mTimerView.isTimerCounting()) {
			mTimerView.startTimer();
		} else if(isFromDetector){
			mTimerView.startTimerFromDetector(detectMode);
		} else {
			focusAndCapture();
		}
		
		MobclickAgent.onEvent(this, "CaptureMode", String.valueOf(mConfig.cameraMode));
	}
	
	/**
	 * If already focused or no focus is needed, this captures at once. If a focus is running, the
	 * capture is queued for onAutoFocus. If idle, it starts focusing and queues the capture. In
	 * any other state, such as a snapshot in progress, nothing happens.
	 */
	private void focusAndCapture() {
		if (mCameraState == FOCUSED || !needAutoFocusCall()) {
			capture(this);
		} else if (mCameraState == FOCUSING) {
			mCameraState = CAPTURE_AFTER_FOCUSED;
		} else if (mCameraState == IDLE) {
			autoFocus();
			mCameraState = CAPTURE_AFTER_FOCUSED;
		}
	}
	
	/**
	 * This steps forward through the supported modes from the current one, wrapping and skipping
	 * torch. With [off, auto, on, torch] and current "on", index 3 is torch and is skipped, so
	 * index 0, "off", is chosen. If the current mode is not in the list, indexOf gives -1 and the
	 * search starts at index 0. If every other mode is torch, the mode stays the same.
	 */
	private void onBtnFlashClick() {
		Parameters params = mCameraDevice.getParameters();
		List<String> lstFlash = params.getSupportedFlashModes();
		String oldFlash = params.getFlashMode();
		int oldLoc = lstFlash.indexOf(oldFlash);
		String newFlash = oldFlash;
		
		// cycle to the next supported mode, skipping torch
		for (int i = 1; i < lstFlash.size(); i++) {
			int newLoc = (oldLoc+i) % lstFlash.size();
			String flash = lstFlash.get(newLoc);
			if (!flash.equalsIgnoreCase("torch")) {
				newFlash = flash;
				break;
			}
		}
		setFlashMode(newFlash);
	}
	
	/**
	 * Only auto, on and off change the icon. The camera parameters are applied only when the
	 * device supports the mode, but the mode is saved to the config either way.
	 */
	private void setFlashMode(String mode) {
		if (isMeiZu) {
			// do nothing
		} else {
			if (mode.equalsIgnoreCase("auto")) {
				mBtnFlash.setImageResource(R.drawable.camera_flash_auto);
			} else if (mode.equalsIgnoreCase("on")) {
				mBtnFlash.setImageResource(R.drawable.camera_flash_on);	
			} else if (mode.equalsIgnoreCase("off")) {
				mBtnFlash.setImageResource(R.drawable.camera_flash_off);	
			}
			Parameters params = mCameraDevice.getParameters();
			params.setFlashMode(mode);
			List<String> lstFlash = params.getSupportedFlashModes();
			if (lstFlash.contains(mode)) {
				mCameraDevice.setParameters(params);
			}
			mConfig.setFlashMode(mode);
		}
	}

	/**
	 * Clicks are ignored while the wheel is busy. Each click leaves smart shot and either opens
	 * the wheel, with help text and a 4 s auto-close, or closes it. Both paths then apply and save
	 * the wheel's active index.
	 */
	private void onBtnModeClick() {
		
		if (!mSliderView.getDoing()) {
			mConfig.isSmartShotOn = false;
			mHandler.removeMessages(8198);
			if (mSliderView.getVisibility() != View.VISIBLE) {
				clickMode = "Mode Open";
				mSliderView.SetActiveIndex(mConfig.cameraMode);
				mSliderView.show(true);
				mHelpFocusedMode.setVisibility(View.VISIBLE);
				mHelpFocusedMode.setText(getHelpRes(mSliderView
						.GetActiveIndex()));
				mBtnMode.setImageResource(R.drawable.icn_camera_more_pressed);
				mHandler.sendEmptyMessageDelayed(8198,4000);

			} else {
				clickMode = "Mode Close";
				closeWheelView();
			}
			setCameraMode(mSliderView.GetActiveIndex(), true);
			setcameramodebutton();
			mBtnSmartShot.setBackgroundResource(R.drawable.icn_camera_mode_bg_nofocus);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logV(TAG, "onActivityResult");
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// Clearing mPausing here means the onResume that follows does not reopen the
				// camera, since the chosen image goes straight to jumpToEdit.
				mPausing = false;
				Uri uri = data.getData();
				String path = data.getExtras().getString("SIGNALSELECTED");
				// A data Uri takes priority. Only when it is missing is a file Uri built from the
				// SIGNALSELECTED path.
				if (uri == null && path != null) {
					uri = Uri.fromFile(new File(path));
				}

				if (uri != null) {
					jumpToEdit(uri, false);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key renews the keep-screen-on period.
		keepScreenOnAwhile();
	}

	/**
	 * Back is handled in priority order. First it cancels a running countdown, with detection
	 * resuming 500 ms later through 8197. Next it closes the wheel and applies its mode, then it
	 * closes the smart help panel. Only when none of these apply does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mTimerView.isTimerCounting()) {
			mTimerView.stopTimer();
			mHandler.sendEmptyMessageDelayed(8197, 500);
			showCaptureUI(false);
		} else if (mSliderView.getVisibility() == View.VISIBLE) {
			clickMode = "Black";
			closeWheelView();
			setCameraMode(mSliderView.GetActiveIndex(), true);
			setcameramodebutton();
		} else if (smartHelpView.getVisibility() == View.VISIBLE) {
			closeSmartHelpView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Messages come from the detect view, timer view, slider and this activity. Any code not
	 * listed, including 4100 from the open thread, goes to the base class.
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 8193: // shutter triggered by a detector
			// arg1 carries the detector's mode to the timer countdown.
			onShutterClick(true, msg.arg1);
			break;
		case 8194: // start preview
			startPreview();
			break;
		case 8195: // stop preview
			stopPreview();
			break;
		case 8196: // timer finished
            focusAndCapture();
			break;
		case 8197: // timer cancelled, resume detection
			// Detection restarts only when the state is idle, so a cancelled countdown does not
			// restart it during a capture.
			if (mCameraState == IDLE) {
				mDetectView.resetSoundThreshold();
				mDetectEngine.startDetect(mCameraDevice);
			}
			break;
		case 8198: // hide mode wheel and its help
			closeWheelView();
			break;
		case 8199: // auto-close sliding drawer
			closeSlidingDraw();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	/**
	 * On every focus change the viewfinder rectangle is recomputed from the panel's current
	 * height. The preview view, the detect view and the engine's display size are resized to it,
	 * while the overlay and grid keep the size set in initControls.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect vfRect = calcViewfinderRect();
		if (mSurfaceView != null) {
			mSurfaceView.getLayoutParams().width = vfRect.width();
			mSurfaceView.getLayoutParams().height = vfRect.height();
		}
		if (mDetectView != null) {
			mDetectView.getLayoutParams().width = vfRect.width();
			mDetectView.getLayoutParams().height = vfRect.height();
		}
		if (mDetectEngine != null) {
		    mDetectEngine.setDisplaySize(vfRect.width(), vfRect.height());
		}
		mRoot.invalidate();
	}

	/**
	 * The overlay is hidden first and shown again only for gesture mode. With isSave false the
	 * saved mode stays the same, which autoCameraListener relies on. The timer flag is true only
	 * for timer mode, and each branch sets the label text.
	 */
	private void setCameraMode(int iIndex, boolean isSave) {
		mOverlayView.setVisibility(View.GONE);
		
		if (isSave) {
			mConfig.cameraMode = iIndex;
		}
		switch (iIndex) {
		case Smile_Btn_Index:
			mConfig.enableTimerCount = false;

			// The smile, gesture and voice types each add one bit to the face type; the
			// smart-shot type is their union.
			mDetectEngine.setDetectType(DetectEngine.TYPE_FACE | DetectEngine.TYPE_SMILE);
			mTextShutter.setText(R.string.camera_mode_smile);
			break;
		case Gesture_Btn_Index:
			mConfig.enableTimerCount = false;
			mDetectEngine.setDetectType(DetectEngine.TYPE_FACE | DetectEngine.TYPE_GESTURE);

			mTextShutter.setText(R.string.camera_mode_gesture);
			mOverlayView.setVisibility(View.VISIBLE);
			// Gesture guide buttons are hidden while the wheel is active, matching the wheel's
			// onShow listener.
			if (!mSliderView.isbDiable() && mOverlayView instanceof GestureGuideView) {
				((GestureGuideView) mOverlayView).showButton(false);
			}
			break;
		case Normal_Btn_Index:
			mConfig.enableTimerCount = false;
			mDetectEngine
					.setDetectType(DetectEngine.TYPE_FACE);

			mTextShutter.setText("");

			break;
		case Voice_Btn_Index:
			mConfig.enableTimerCount = false;
			mDetectView.resetSoundThreshold();
			mDetectEngine
					.setDetectType(DetectEngine.TYPE_FACE | DetectEngine.TYPE_SOUND);

			mTextShutter.setText(R.string.camera_mode_sound);
			break;
		case Timer_Btn_Index:
			mConfig.enableTimerCount = true;

			mDetectEngine
					.setDetectType(DetectEngine.TYPE_FACE);
			mTextShutter.setText(R.string.camera_mode_timer);
			break;

		}
		
	}
	
	/**
	 * Both branches post their work so it runs after the wheel's own callback has returned. A
	 * click applies the mode and closes the wheel. Rotating applies the mode, plays a sound when
	 * enabled and shows help with a 4 s auto-close, unless the wheel is disabled.
	 */
	@Override
	public void onclickslider(int iIndex,boolean bClick) {
		// Any auto-close already pending is removed, so each wheel action restarts the 4 s count.
		mHandler.removeMessages(8198);
		if (bClick) 
		{
			clickMode = "Click and whole sreen click";
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setCameraMode(iIndex, true);
					closeWheelView();
					setcameramodebutton();
				}
			});
		}
		else
		{   
			clickMode = "Round";
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setCameraMode(iIndex, true);
					if (mConfig.isSoundOn()) {
						SoundUtil.getInstance().playSound(2);
					}
					mHelpFocusedMode.setText(getHelpRes(iIndex));
					mHelpFocusedMode.bringToFront();
					if (mSliderView.isbDiable()) {
						mHelpFocusedMode.setVisibility(View.GONE);
					} else {
						mHelpFocusedMode.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(8198,4000);
					}
				}
			});
		}
	}
	
	/**
	 * An index outside the five modes returns 0.
	 */
	private int getHelpRes(int iIndex) {
		int resid = 0;
		switch (iIndex) {
		case Smile_Btn_Index:
			resid = R.string.camera_mode_smile_help;
			break;
		case Gesture_Btn_Index:
			resid = R.string.camera_mode_gesture_help;
			break;
		case Normal_Btn_Index:
			resid = R.string.camera_mode_normal_help;
			break;
		case Voice_Btn_Index:
			resid = R.string.camera_mode_sound_help;
			break;
		case Timer_Btn_Index:
			resid = R.string.camera_mode_timer_help;
			break;
		default:
			break;
		}
		return resid;
	}
	
	/**
	 * This hides the wheel and its help and resets the mode icon, but it does not change the
	 * active mode.
	 */
	private void closeWheelView() {
		mSliderView.show(false);
		mHelpFocusedMode.setVisibility(View.GONE);
		mBtnMode.setImageResource(R.drawable.icn_camera_more_normal);
	}
	
	/**
	 * The label and marker follow the saved mode, not the wheel's active index. An unknown value
	 * leaves both unchanged.
	 */
	public void setcameramodebutton() {
		switch (mConfig.cameraMode) {
		case Smile_Btn_Index:
			mTextShutter.setText(R.string.camera_mode_smile);
			mViewMode.setImageResource(R.drawable.smileshut_mark);
			break;
		case Gesture_Btn_Index:
			mTextShutter.setText(R.string.camera_mode_gesture);
			mViewMode.setImageResource(R.drawable.gesturesht_mark);
			break;
		case Normal_Btn_Index:
			mTextShutter.setText("");
			mViewMode.setImageResource(R.drawable.normalshut_mark);
			break;
		case Voice_Btn_Index:
			mTextShutter.setText(R.string.camera_mode_sound);
			mViewMode.setImageResource(R.drawable.voiceshut_mark);
			break;
		case Timer_Btn_Index:
			mTextShutter.setText(R.string.camera_mode_timer);
			mViewMode.setImageResource(R.drawable.timeshut_mark);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The text is built as "<setting>: <state>" from two string resources.
	 */
	private void showToast(int msgId, int argId) {
		String msg = getString(msgId) + ": %s";
		String arg = getString(argId);
		ToastUtil.showToast(mConfig.appContext, 
				Toast.LENGTH_LONG, msg, arg);
	}
	
	/**
	 * true disables the controls and hides the drawer and wheel for the countdown or capture.
	 * false re-enables them and shows the drawer again, but it does not reopen the wheel or its
	 * help.
	 */
	protected void showCaptureUI(boolean bCapturing) {
		if (bCapturing) {
			mBtnMode.setEnabled(false);
			mBtnSmartShot.setEnabled(false);
			mBtnFlash.setEnabled(false);
			mBtnFrontBack.setEnabled(false);
			mHelpFocusedMode.setVisibility(View.GONE);

			mBtnGallery.setEnabled(false);
			mSlidingDrawer.close();
			mSlidingDrawer.setVisibility(View.GONE);
			mSliderView.show(false);
			mBtnShutter.setVisibility(View.VISIBLE);
		} else {
			mBtnMode.setEnabled(true);
			mBtnSmartShot.setEnabled(true);
			mBtnFlash.setEnabled(true);
			mBtnFrontBack.setEnabled(true);
			mBtnGallery.setEnabled(true);
			mSlidingDrawer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Single taps on the wheel trigger no action here.
	 */
	@Override
	public void onsingleclick(int iIndex) {
		switch (iIndex) {
        default:
            break;
		}
	}
	/**
	 * This is started once from onCreate and later invoked through run() in doOnResume. On failure
	 * it posts message 4100 with a string resource id, finishes the activity and returns with
	 * mCameraDevice unassigned. On success it sets the preview size, the picture size and
	 * continuous focus where supported, then saves the chosen sizes to mConfig.
	 */
	private class CameraOpenThread extends Thread {

        public CameraOpenThread() {
            setName("CameraOpenThread");
        };

        @Override
        public void run() {
            mConfig.cameraNumber = Camera.getNumberOfCameras();
            // With a single camera the id is forced to 0, so a stored id of 1 still opens a
            // camera.
            if(mConfig.cameraNumber == 1) {
                mConfig.cameraId = 0;
            }
            try {
                mCameraDevice = CameraUtil.openCamera(CameraActivity.this,
                        mConfig.cameraId);
            } catch (Exception e) {
                Message.obtain(mHandler, 4100,
                        R.string.camera_start_failed, 0).sendToTarget();
                CameraActivity.this.finish();
                return;
            }

            // set initial parameters
            Parameters params = mCameraDevice.getParameters();
            Size previewSize = calcPreviewSize(params);
            params.setPreviewSize(previewSize.width, previewSize.height);

            Size pictureSize = calcPictureSize(params);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            setFocusMode(params);
            mCameraDevice.setParameters(params);

            // The chosen sizes are saved in the shared config after being applied to the device.
            mConfig.previewWidth = previewSize.width;
            mConfig.previewHeight = previewSize.height;
            mConfig.pictureWidth = pictureSize.width;
            mConfig.pictureHeight = pictureSize.height;

        }
    }

}

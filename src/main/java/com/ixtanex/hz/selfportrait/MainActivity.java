/*
 * Runs the app's home screen. It checks free storage, starts a background thread that unpacks
 * bundled resource archives and refreshes the material database, then wires the home buttons to
 * the camera, gallery, splice, magic-stick and feed screens. Each home button action first joins
 * that thread, so no screen opens before unpacking ends. Two flags, mEnableClick and mIsInGallery,
 * block repeated taps; onResume and onActivityResult clear them. Umeng update results are cached
 * so that pressing back can offer the update before leaving, and the ad slots are requested in
 * onResume and wired up by advanceListener.
 */
package com.ixtanex.hz.selfportrait;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.plugin.loader.Bipd;
import com.ixtanex.hz.selfportrait.apps.AppsActivity;
import com.ixtanex.hz.selfportrait.camera.CameraActivity;
import com.ixtanex.hz.selfportrait.camera.FilterCameraActivity;
import com.ixtanex.hz.selfportrait.dialog.NoticeBox;
import com.ixtanex.hz.selfportrait.dialog.NoticeParams;
import com.ixtanex.hz.selfportrait.editor.ConfirmDialog;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.launchAds.XingZheTianXiaLaunchView;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickCameraActivity;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickHistoryActivity;
import com.ixtanex.hz.selfportrait.material.MaterialDataSource;
import com.ixtanex.hz.selfportrait.material.ResourceDownloadService;
import com.ixtanex.hz.selfportrait.setting.SettingActivity;
import com.ixtanex.hz.selfportrait.splice.SplicePicActivity;
import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.widget.MultiDirectionSlidingDrawer;
import com.ixtanex.hz.selfportrait.zxffed.ZXFFeedUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.belroto.utils.comm.PM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Home activity; inherits mConfig and mHandler from BaseActivity, and every exit path goes through
 * the overridden finish so ad resources are released.
 */
public class MainActivity extends BaseActivity {

	private View startView;

	private Dialog updateVersionDialog;
	private MaterialDataSource mDataSource;

	private ImageView phontBtn;

	private ImageView beautifyBtn;

	private ImageView pictureBtn;

	private ImageView spliceBtn;

	private ImageView mIvGuide;

	private RelativeLayout homeView;

	private RelativeLayout progressLayout;

	private ImageView flowerNormalImage;

	private SettingActivity settingView;

	private MultiDirectionSlidingDrawer settingSliding;

	private ImageView settingImage;

	/**
	 * Chooses the gallery mode and how its result is read: true means a single picture for
	 * editing, false means several pictures for splicing.
	 */
	private boolean isDeal;

	private UpdateResponse mUpdateInfo;

	/**
	 * Copied from the settings view when the drawer closes; while true, back exits directly
	 * instead of offering the update dialog.
	 */
	private boolean version_isLoading = false;

	/**
	 * Holds the last multi-selection from the gallery; it is cleared and refilled before each
	 * launch of the splice screen.
	 */
	private List<String> pathList = new ArrayList<String>();

	private RelativeLayout animLayout;

	private Bitmap mainbitmap;

	private Animation alphaAnim = null;
	private EventButton mEventButton = null;

	private XingZheTianXiaLaunchView mXingZheTianXiaLaunchView;

	private MainTipsDialog mTipsDialog;

	private CircleImageView mIvYouDao1;

	private CircleImageView mIvYouDao2;
	
	/**
	 * Stays false until initControlView has wired the buttons, so both home listeners ignore
	 * touches until then.
	 */
	private boolean isClick = false;
	private Animation mAnimJump = null;
	/**
	 * Background thread that runs initLocalRes; home actions join it so screens that read unpacked
	 * resources never start early.
	 */
	private Thread mLocalThread = null;
	private ZXFFeedUtils advertiseManager = ZXFFeedUtils.getInstance();
	/**
	 * Swaps the flower image between pressed and normal while the home is ready, and always
	 * returns true so the view consumes the whole gesture.
	 */
	private View.OnTouchListener normalFlowerListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(isClick){
				// Blocks the UI thread until resource unpacking has finished.
				Util.joinThreadSilently(mLocalThread);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					progressLayout.setVisibility(View.GONE);
					flowerNormalImage.setVisibility(View.VISIBLE);
					flowerNormalImage.setImageResource(R.drawable.home_setting_flower_pressed);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					flowerNormalImage.setImageResource(R.drawable.home_setting_flower_normal);
					if(action == MotionEvent.ACTION_UP){
						if(mEnableClick){
							mEnableClick = false;
						}
					}
				}
			}

			return true;
		}
	};

	/**
	 * Guard against double launches: a home tap clears it, and onResume sets it again when the
	 * user returns.
	 */
	private boolean mEnableClick = true;
	/**
	 * Set when the gallery is opened and cleared in onActivityResult, so taps made during the
	 * transition open nothing.
	 */
	private boolean mIsInGallery = false;

	/**
	 * Shared click handler for all home buttons; it acts only when the home is ready, the gallery
	 * is not opening and the settings drawer is closed.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mEnableClick && !mIsInGallery && isClick && !settingSliding.isOpened()) {
				// Waits for initLocalRes so the target screen sees the unpacked resources.
				Util.joinThreadSilently(mLocalThread);

				if (!StorageUtil.checkStorage()) {
					ToastUtil.showShortToast(mConfig.appContext, R.string.common_no_storage);
					return;
				}
				// Cleared before the switch so a second fast tap is ignored until onResume
				// restores it.
				mEnableClick = false;
				switch (v.getId()) {
					case R.id.home_camera: // 相机
						onBtnCameraClick();
						MobclickAgent.onEvent(MainActivity.this, "cameraHome");
						break;
					case R.id.home_splice: // 拼图
						isDeal = false;
						onBtnGalleryClick();
						MobclickAgent.onEvent(MainActivity.this, "spliceHome");
						break;
					case R.id.home_filter_sist:
					// Both filter buttons launch the external filter app or its store page; the
					// guard stays cleared until the user comes back.
					case R.id.home_filter: {
						initFilterCollageApk();
						break;
					}
					case R.id.home_beautify:// 处理
						isDeal = true;
						onBtnGalleryClick();
						MobclickAgent.onEvent(MainActivity.this, "beautifyHome");
						break;
					case R.id.home_material:
						// Re-armed at once for this button, unlike the other cases, which wait for
						// onResume.
						mEnableClick = true;
						if (CompatibilityUtil.isZh(mConfig.appContext)) {
							startActivityWithoutAnim(new Intent(MainActivity.this, MagicStickHistoryActivity.class));
						} else {
							startActivityWithoutAnim(new Intent(MainActivity.this, MagicStickCameraActivity.class));
						}
						MobclickAgent.onEvent(MainActivity.this, "magicstickHome");
						break;
					case R.id.home_guide_image:
						if (!Util.isNetworkAvailable(getApplicationContext())) {
							// Nothing opens, so the guard is restored for the next tap.
							mEnableClick = true;
							ToastUtil.showShortToast(mConfig.appContext, R.string.sns_msg_network_unavailable);
							return;
						}
						startActivity(new Intent(MainActivity.this, ZXFeedActivity.class));
						break;
					default:
						break;
				}
			}
		}
	};

	Bitmap backgroundbitmap = null;
	private AnimationDrawable animationDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bipd.start(this);
		// Quits if internal storage has less than 1 MiB (1048576 bytes) free, or if external
		// storage fails its check.
		if (StorageUtil.getSystemAvailableSize() < 1048576L) {
			ToastUtil.showShortToast(getApplicationContext(), R.string.common_sys_storage_full);
			finish();
			return;
		} else if (!StorageUtil.checkStorage()) {
			ToastUtil.showShortToast(getApplicationContext(), R.string.common_ext_storage_full);
			finish();
			return;
		}
		AppUtils.init(mConfig.appContext);

		// 友盟升级
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);

		mDataSource = new MaterialDataSource();

		// Unpacking runs off the UI thread; every home action joins this thread before it
		// proceeds.
		mLocalThread = new Thread(new Runnable() {

			@Override
			public void run() {
				initLocalRes();
			}
		});

		mLocalThread.start();

		setContentView(R.layout.main);

		PM.getInstance().initSDK(this, "Caiman");

		AppConfig.getInstance().setScreenW(getWindowManager().getDefaultDisplay().getWidth());

		mainbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.start_home);

		findViewById(R.id.home_start_layout).setVisibility(View.GONE);
		mEventButton = (EventButton) findViewById(R.id.men_sist_logo);
		findViewById(R.id.home_filter).setVisibility(View.INVISIBLE);
		mEventButton.setVisibility(View.VISIBLE);
		startView = findViewById(R.id.home_start_image);
		startView.setBackgroundDrawable(new BitmapDrawable(mainbitmap));
		isClick = false;
		// Must run before the ad slots are registered below, because it creates settingView, whose
		// mYouDaoImage is registered as the third slot.
		initControlView();

		// 启用推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
		if (null != mPushAgent && !mPushAgent.isEnabled()) {
			mPushAgent.enable();
		}

		mIvYouDao1 = (CircleImageView) findViewById(R.id.youdao_ad_button1);
		mIvYouDao2 = (CircleImageView) findViewById(R.id.youdao_ad_button2);
		advertiseManager.addAdViewMap(ZXFFeedUtils.Line_3_P_1, mIvYouDao1);
		advertiseManager.addAdViewMap(ZXFFeedUtils.Line_3_P_2, mIvYouDao2);
		advertiseManager.addAdViewMap(ZXFFeedUtils.SettingItemIcon, settingView.mYouDaoImage);

		// The launch ad view is built only when the network is up and the Umeng online parameter
		// for it is "on".
		if (Util.isNetworkAvailable(MainActivity.this) && MobclickAgent.getConfigParams(MainActivity.this, "XingZheTianXiaLaunchAds") .equals("on")) {
			initXingZheTianXiaLaunchView();
		}
	}

	/**
	 * Stores the screen size in mConfig and hands it to the launch view, which fills the
	 * launch_view area.
	 */
	private void initXingZheTianXiaLaunchView() {
		mConfig.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mConfig.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mXingZheTianXiaLaunchView = new XingZheTianXiaLaunchView();
		mXingZheTianXiaLaunchView.initControl(this, findViewById(R.id.launch_view),
				mConfig.screenWidth, mConfig.screenHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow back/home while the launch ad is showing
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& mXingZheTianXiaLaunchView != null
				&& mXingZheTianXiaLaunchView.mLaunchView.getVisibility() == View.VISIBLE){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds the home buttons and attaches the shared listener, builds the settings drawer,
	 * registers the Umeng update callback and finally shows the home with isClick set, which
	 * enables the listeners.
	 */
	private void initControlView() {

		homeView = (RelativeLayout) findViewById(R.id.home_rl);
		phontBtn = (ImageView) findViewById(R.id.home_camera);
		phontBtn.setOnClickListener(listener);

		beautifyBtn = (ImageView) findViewById(R.id.home_beautify);
		beautifyBtn.setOnClickListener(listener);

		pictureBtn = (ImageView) findViewById(R.id.home_material);
		pictureBtn.setOnClickListener(listener);

		spliceBtn = (ImageView) findViewById(R.id.home_splice);
		spliceBtn.setOnClickListener(listener);

		mAnimJump = AnimationUtils.loadAnimation(mConfig.appContext, R.anim.jump);
		mIvGuide = (ImageView) findViewById(R.id.home_guide_image);
		mIvGuide.setOnClickListener(listener);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_rl);
		flowerNormalImage = (ImageView) findViewById(R.id.setting_flower_normal);
		// The settings view starts with the current loading flag; it is read back in
		// onDrawerClosed.
		settingView = new SettingActivity(this, version_isLoading);
		settingImage = (ImageView) findViewById(R.id.setting_image);
		settingSliding = (MultiDirectionSlidingDrawer) findViewById(R.id.setting_drawer);
		settingSliding.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {
				settingImage.setVisibility(View.GONE);
			}

			@Override
			public void onScrollEnded() {

			}
		});
		settingSliding.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				settingImage.setVisibility(View.VISIBLE);
			}
		});

		settingSliding.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				settingImage.setVisibility(View.GONE);
				// Picks up whether an update download began from the settings drawer, which
				// onBackPressed checks.
				version_isLoading = settingView.isVersion_isLoading();
			}
		});

		// 友盟升级
		UmengUpdateAgent.update(this);
		// No automatic Umeng popup; the result is kept so onBackPressed can show its own dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				mConfig.setUpdateStatus(updateStatus);
				// 0: a new version is available
				if (updateStatus == 0) {
					mUpdateInfo = updateInfo;
					mConfig.setmUpdateInfo(mUpdateInfo);
				}
			}
		});
		// Hides the start screen and shows the home, then enables the listeners through isClick.
		findViewById(R.id.home_start_layout).setVisibility(View.GONE);
		homeView.setVisibility(View.VISIBLE);
		isClick = true;
	}

	/**
	 * Runs on mLocalThread. Only on the first launch after an update (the need_updatedatebase
	 * flag) does it unpack the asset archives and rebuild the database; on other launches it just
	 * initializes the data source.
	 */
	private void initLocalRes() {
		mDataSource.initialize();
		boolean needUpdate = mConfig.isFirstLoadAfterUpdate("need_updatedatebase");
		try {
			if (needUpdate) {
				// Archives starting with "all" are unpacked for every build; the others only when
				// their name starts with the Umeng channel of this build.
				String[] list = getAssets().list("res");
				for (String res : list) {

					if (res.startsWith("all")) {
						unzipResources("res/" + res);
					} else {
						String chl = CompatibilityUtil.getUMengChannel(getApplicationContext());
						if (res.startsWith(chl)) {
							unzipResources("res/" + res);
						}
					}
				}
				// Refreshes the database only after all matching archives are on disk.
				mDataSource.updateDatabase();
				return;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Streams one asset zip into AppConfig.RES_PATH, keeping each entry's relative path; the
	 * streams are closed in finally even after an IOException.
	 */
	private void unzipResources(String file) {
		InputStream is = null;
		ZipInputStream zis = null;
		try {
			is = this.getAssets().open(file);
			zis = new ZipInputStream(is);
			// Copies in 512-byte chunks until read returns no more data for the current entry.
			byte[] buf = new byte[512];
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String resname = AppConfig.RES_PATH + "/" + ze.getName();
				// Directory entries only create the folder; file entries are written out in full.
				if (ze.isDirectory()) {
					File dir = new File(resname);
					dir.mkdirs();
				} else {
					FileOutputStream fos = new FileOutputStream(resname);
					int len = 0;
					while ((len = zis.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
					Util.closeSilently(fos);
				}
				ze = zis.getNextEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(zis);
			Util.closeSilently(is);
		}
	}

	/**
	 * Style -1 stores the network-tip choice (true on confirm, false on cancel); with style 1,
	 * confirm opens AppsActivity. Because the dialog is not cancelable, only its buttons close it.
	 */
	private void showContinueDialog(final int style) {
		mTipsDialog = new MainTipsDialog(this, R.style.Theme_dialog, style);
		mTipsDialog.setCancelable(false);
		mTipsDialog.setSureClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsDialog != null) {
					mTipsDialog.dismiss();
					mTipsDialog = null;
				}
				if (style == -1) {
					mConfig.setNetTip(true);
				} else if (style == 1) {
					startActivity(new Intent(MainActivity.this, AppsActivity.class));
				}
			}
		});
		mTipsDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsDialog != null) {
					mTipsDialog.dismiss();
					mTipsDialog = null;
				}
				if (style == -1) {
					mConfig.setNetTip(false);
				}
			}
		});
		if (mTipsDialog != null) {
			mTipsDialog.show();
		}
	}

	private void initAnim() {
		findViewById(R.id.home_start_layout).setVisibility(View.VISIBLE);
		CompatibilityUtil.getUMengChannel(mConfig.appContext);
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		alphaAnim.setFillEnabled(true);
		// Fill-after keeps the final frame of the fade so the start image does not snap back
		// before the home is shown.
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade ends, the home controls are wired and the start layout is replaced
				// by the home view.
				initControlView();
				findViewById(R.id.home_start_layout).setVisibility(View.GONE);
				homeView.setVisibility(View.VISIBLE);
			}
		});
		startView.startAnimation(alphaAnim);

	}

	/**
	 * 判断是否为该时间点
	 */
	private boolean ISTime(int year, int month, int day) {
		// Formats today as "yyyy:MM:dd" and compares the three fields; the month is 1-based, as
		// the MM pattern produces.
		SimpleDateFormat formatters = new SimpleDateFormat("yyyy:MM:dd");
		Date curDates = new Date(System.currentTimeMillis()); // 获取当前时间
		String strs = formatters.format(curDates);
		String[] dds = strs.split(":");
		int tyear = Integer.parseInt(dds[0]);
		int tmonth = Integer.parseInt(dds[1]);
		int tday = Integer.parseInt(dds[2]);
		if (tyear == year && tmonth == month && tday == day) {

			return true;
		}

		else
			return false;
	}

	/**
	 * Launches the external filter app's start activity if that package is installed, otherwise
	 * opens its store page; NEW_TASK starts it in its own task.
	 */
	private void initFilterCollageApk() {
		if (this.mConfig.isPkgInstalled("com.cam001.filtercollage")) {
			Intent intent = new Intent("android.intent.action.MAIN");
			ComponentName componentName = new ComponentName("com.cam001.filtercollage",
					"com.cam001.filtercollage.StartActivity");
			intent.setComponent(componentName);
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// The market scheme needs a store app; if there is none, ActivityNotFoundException is
			// caught and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=com.cam001.filtercollage");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {

				Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * TYPE 0 asks the gallery for one picture to edit; TYPE 1 asks for up to 9 to splice. Request
	 * code 0 is what onActivityResult matches on.
	 */
	private void onBtnGalleryClick() {
		Intent intent = new Intent();
		intent.setClass(this, Defaultgallery.class);

		if (isDeal) {
			intent.putExtra("TYPE", 0);
		} else {
			intent.putExtra("TYPE", 1);
			intent.putExtra("MAX_SELECTNUM", 9);
		}

		intent.putExtra("from_home", true);
		intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
		startActivityForResult(intent, 0);
		// Set after launching so home taps stay blocked until the result comes back.
		mIsInGallery = true;
	}

	/**
	 * Same as onBtnGalleryClick, but also passes back_able to the gallery.
	 */
	private void onBtnGalleryClickBackTrue(boolean isBackAble) {
		Intent intent = new Intent();
		intent.setClass(this, Defaultgallery.class);

		if (isDeal) {
			intent.putExtra("TYPE", 0);
		} else {
			intent.putExtra("TYPE", 1);
			intent.putExtra("MAX_SELECTNUM", 9);
		}

		intent.putExtra("from_home", true);
		intent.putExtra("back_able", isBackAble);
		intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
		startActivityForResult(intent, 0);
		mIsInGallery = true;
	}

	/**
	 * CompatibilityUtil decides whether this device uses the filter camera or the plain camera.
	 */
	private void onBtnCameraClick() {
		if (CompatibilityUtil.useFilterCamera()) {
			startActivity(new Intent(this, FilterCameraActivity.class));
		} else {
			startActivity(new Intent(this, CameraActivity.class));
		}
	}

	/**
	 * The confirm button dismisses the dialog and then sends the shortcut broadcast; cancel only
	 * dismisses it.
	 */
	private void showSaveShortCutDialog() {

		final ConfirmDialog dlg = new ConfirmDialog(this, R.string.add_home_shortcut);
		dlg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.confirm_button_cancel:
						dlg.dismiss();
						break;
					case R.id.confirm_button_confirm:
						dlg.dismiss();
						createDeskShortCut();
						break;
					default:
						break;

				}
			}
		});
		dlg.show();

	}

	/**
	 * Asks the launcher through its install-shortcut broadcast for an icon that opens
	 * StartActivity; duplicate=false asks it not to add a second copy.
	 */
	public void createDeskShortCut() {

		// add shortcut
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// whether to create again
		shortcutIntent.putExtra("duplicate", false);

		// Shortcut Name
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		// Shortcut Icon
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_yipai);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// Shortcut and Trigger the destination Activity
		Intent launchIntent = new Intent(getApplicationContext(), StartActivity.class); // the activity name
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

		// send
		sendBroadcast(shortcutIntent);
	}

	/**
	 * Back first closes an open settings drawer. Otherwise it exits unless an update is pending
	 * and not already downloading, in which case it shows the update dialog, which itself finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		if (settingSliding != null && settingSliding.isOpened()) {
			settingSliding.close();
		} else {
			// No cached update, an update flag that is false, or a download already in progress
			// means a plain exit.
			if (mUpdateInfo == null || !mUpdateInfo.hasUpdate || version_isLoading) {
				finish();
				return;
			}
			showUpdateVersionDialog();
		}
	}

	private void showUpdateVersionDialog() {
		NoticeParams params = new NoticeParams(MainActivity.this, 7);

		params.setItemId(mUpdateInfo.version);
		// The byte size is shown in megabytes to two decimals; for example, 3145728 bytes gives
		// 3.00MB.
		double count = Double.valueOf(mUpdateInfo.size) / (1024 * 1024);
		params.setMessage(String.format("%.2f", count) + "MB");
		params.setNickName(mUpdateInfo.updateLog);
		// Every way out of this dialog ends the activity: dismissal, the left button, and the
		// right button after starting the Umeng download.
		params.setDialogDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		params.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog(updateVersionDialog);
				finish();
			}
		});

		params.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog(updateVersionDialog);
				UmengUpdateAgent.startDownload(MainActivity.this, mUpdateInfo);
				ToastUtil.showToast(mConfig.appContext, Toast.LENGTH_LONG, R.string.check_new_verion);
				finish();
			}
		});

		updateVersionDialog = NoticeBox.showDialog(params);
	}

	/**
	 * Tolerates a null dialog, so closing before the dialog is built does nothing.
	 */
	private void closeDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Clears mIsInGallery, after 2 seconds on success or at once otherwise, then forwards a
	 * request-0 result to the editor or splice screen depending on isDeal.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the flag is cleared only after 2000 ms, which keeps home taps blocked while
		// the next screen starts.
		if (resultCode == RESULT_OK) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mIsInGallery = false;
				}
			}, 2000);
		} else {
			mIsInGallery = false;
		}

		if (requestCode == 0 && data != null) {
			if (isDeal) {
				Uri uri = data.getData();
				// The gallery may return a content URI or only a file path in SIGNALSELECTED; the
				// path is turned into a file URI when no URI is present.
				String path = data.getExtras().getString("SIGNALSELECTED");
				if (uri == null && path != null) {
					uri = Uri.fromFile(new File(path));
				}
				if (uri != null) {
					jumpToEdit(uri, true);
				}

			} else {

				// Splice mode reads the MULTISELECTED list; an empty or missing list opens
				// nothing.
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) data.getExtras().getSerializable("MULTISELECTED");
				if (list != null && !list.isEmpty()) {
					pathList.clear();
					pathList.addAll(list);
					jumpSplicePicActivity();
				}

			}
		}
	}

	/**
	 * Passes the collected paths as a serializable list under "path".
	 */
	private void jumpSplicePicActivity() {
		Intent intent = new Intent();
		intent.putExtra("path", (Serializable) pathList);
		intent.setClass(this, SplicePicActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		
		// Set from elsewhere to ask the event button to refresh once; the flag is cleared so the
		// refresh does not repeat.
		if (mConfig.mNeedToChangeList) {
			mConfig.mNeedToChangeList = false;
			mEventButton.onResume();
		}

		// Another screen requested shutdown: the activity finishes and the shared transaction
		// flags are reset.
		if (mConfig.mToDestroy) {
			this.finish();
			mConfig.mIsFromWx = false;
			mConfig.mToDestroy = false;
			mConfig.TANSACTION = null;
		}

		// Restores the idle look of the settings flower that the touch listener changes on press.
		if (flowerNormalImage != null && progressLayout != null) {
			flowerNormalImage.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
		}
		// Re-arms the home buttons each time the user returns here.
		mEnableClick = true;
		if (settingView != null) {
			settingView.setWiperSwitch();// 更新wifi开关状态
		}
		// Ads are requested only with network access and the Umeng online parameter "ad2018" set
		// to "on"; old ad resources are recycled first, and results arrive in advanceListener.
		if (Util.isNetworkAvailable(MainActivity.this) && MobclickAgent.getConfigParams(MainActivity.this, "ad2018") .equals("on")) {
			advertiseManager.setListener(this, advanceListener);
			advertiseManager.recycleRes();
			advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.Line_3_P_1, mIvYouDao1);
			advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.Line_3_P_2, mIvYouDao2);
			advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.SettingItemIcon, settingView.mYouDaoImage);
			mIvGuide.setVisibility(View.VISIBLE);
		}
		super.onResume();

	}

	/**
	 * Releases the data source and stops the shared resource download service when the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {

		if (mDataSource != null) {
			mDataSource.uninitialize();
		}
		ResourceDownloadService.getInstance().stop();

		super.onDestroy();
	}

	/**
	 * Overridden so ad resources are freed on every finish, including the early exits in onCreate
	 * and the update dialog paths.
	 */
	@Override
	public void finish() {
		advertiseManager.destoryRes();
		super.finish();
	}


	/**
	 * Each success shows its slot and forwards the touch-down and touch-up points to
	 * handleAdvertiseClick under the same id. Each listener returns true, so the ad view consumes
	 * all its touches.
	 */
	private ZXFFeedUtils.requestOneAdvertiseListener advanceListener = new ZXFFeedUtils.requestOneAdvertiseListener() {

		@Override
		public void onAdvertiseGetSucceed(int advertiseId, Bitmap bmp, String jumpUrl, String adTracking) {

			switch (advertiseId) {
				case ZXFFeedUtils.Line_3_P_2:
					mIvYouDao2.setVisibility(View.VISIBLE);
					mIvYouDao2.setOnTouchListener(new View.OnTouchListener() {

						// Holds the down and up points of one touch for this slot; both are passed
						// on when the finger lifts.
						Point[] points = new Point[2];

						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							int actionMask = motionEvent.getAction();

							switch (actionMask) {
								case MotionEvent.ACTION_DOWN:
									points[0] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									break;
								case MotionEvent.ACTION_UP:
									points[1] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									advertiseManager.handleAdvertiseClick(ZXFFeedUtils.Line_3_P_2, points);
									break;
								default:
									break;
							}
							return true;
						}
					});

					break;
				case ZXFFeedUtils.Line_3_P_1:
					// The first ad slot takes the event button's place, so that button is hidden
					// while the ad shows.
					mEventButton.setVisibility(View.INVISIBLE);
					mIvYouDao1.setVisibility(View.VISIBLE);
					mIvYouDao1.setOnTouchListener(new View.OnTouchListener() {

						Point[] points = new Point[2];

						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							int actionMask = motionEvent.getAction();

							switch (actionMask) {
								case MotionEvent.ACTION_DOWN:
									points[0] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									break;
								case MotionEvent.ACTION_UP:
									points[1] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									advertiseManager.handleAdvertiseClick(ZXFFeedUtils.Line_3_P_1, points);
									break;
								default:
									break;
							}
							return true;
						}
					});

					break;
				case ZXFFeedUtils.SettingItemIcon:
					settingView.mYouDaoImage.setOnTouchListener(new View.OnTouchListener() {

						Point[] points = new Point[2];

						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							int actionMask = motionEvent.getAction();

							switch (actionMask) {
								case MotionEvent.ACTION_DOWN:
									points[0] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									break;
								case MotionEvent.ACTION_UP:
									points[1] = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
									advertiseManager.handleAdvertiseClick(ZXFFeedUtils.SettingItemIcon, points);
									break;
								default:
									break;
							}
							return true;
						}
					});
					break;
			}

		}

		@Override
		public void onAdvertiseGetFailed(int advertiseId) {
			// Only the two home slots have a failure path. A failure for SettingItemIcon changes nothing.
			switch (advertiseId) {
				case ZXFFeedUtils.Line_3_P_1:
					LoadYouDaoAdFail(0);
					break;
				case ZXFFeedUtils.Line_3_P_2:
					LoadYouDaoAdFail(1);
					break;
			}
		}
	};

	/**
	 * Style 0 is the Line_3_P_1 slot. In non-Chinese locales it replaces mEventButton with
	 * home_filter_sist, wired to the home click listener. Otherwise it shows mEventButton. Style 1
	 * hides the Line_3_P_2 slot.
	 */
	private void LoadYouDaoAdFail(int style){
		switch (style){
			case 0:
				mIvYouDao1.setVisibility(View.GONE);
				if (!CompatibilityUtil.isZh(mConfig.appContext)) {
					mEventButton.setVisibility(View.GONE);
					ImageView imageView = (ImageView) findViewById(R.id.home_filter_sist);
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(listener);
					// Returns early so the event button stays hidden in favour of the filter
					// button.
					return;
				}
				mEventButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				mIvYouDao2.setVisibility(View.GONE);
				break;

		}
	}
}

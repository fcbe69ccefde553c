/*
 * Drives the camera screens end to end under Robolectric, from the home buttons that open them to
 * the editor that receives their picture. The nested DeviceCamera shadow replaces the platform
 * camera: it can refuse to open, and it answers takePicture with whatever JPEG the test last put
 * in its static picture field. open() clicks a home button, builds the activity named by the
 * resulting intent, and hands it a 480 x 640 preview surface the way the device would. Shutter,
 * volume key, tap, timer, smile, gesture, clap and smart-shot tests then answer autofocus requests
 * until a shot starts the editor. AppConfig is a shared singleton, so tests that change it set it
 * back before they end.
 */
package com.ixtanex.hz.selfportrait.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickCameraActivity;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickEditorActivity;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.detect.FaceFindingTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Device;

/**
 * Registering DeviceCamera here routes every Camera.open and takePicture made by the screens
 * through the shadow below, for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreenTest.DeviceCamera.class)
public class CameraScreenTest {

	/**
	 * Runs before each test; the back camera is registered at id 0 each time, while only the
	 * front/back test adds a front camera at id 1.
	 */
	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// Orientation 90 is the back camera's mounting angle that the screen reads to turn its
		// preview and picture.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// no camera is held from an earlier screen
		CameraHolder.instance().release();
	}

	/**
	 * The controller of the camera screen opened last, kept so a test can pause and resume it
	 * directly.
	 */
	private static ActivityController<? extends CameraActivity> sController;

	/** The camera screen that a home button opens, once the device gave it its preview surface. */
	static CameraActivity open(int homeButton) {
		// The home button fires an intent; the activity class is read from that intent so that
		// subclasses, such as the magic-stick camera, are built as themselves.
		MainActivity home = Ui.home();
		home.findViewById(homeButton).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<? extends CameraActivity> controller = Robolectric.buildActivity(
				(Class<? extends CameraActivity>) classOf(intent), intent).setup();
		CameraActivity camera = controller.get();
		sController = controller;
		// With the camera refused, mCameraDevice never gets set, so waiting for it would never
		// end.
		if (DeviceCamera.busy) {
			return camera;
		}
		// Only once the camera is open and the window has focus are the surface callbacks fired,
		// in created-then-changed order, which is the point at which the screen starts its
		// preview.
		Ui.waitUntil(() -> camera.mSurfaceView != null && camera.mCameraDevice != null);
		controller.windowFocusChanged(true);
		SurfaceHolder holder = camera.mSurfaceView.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(camera.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 640);
		}
		return camera;
	}

	/**
	 * An intent naming a class that does not load fails the test as an AssertionError rather than
	 * a checked exception.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends CameraActivity> classOf(Intent intent) {
		try {
			return (Class<? extends CameraActivity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's camera: the picture it takes is the JPEG that the test hands in. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Shared across tests and read when the shot is taken, so a test sets it before pressing
		 * any shutter.
		 */
		static byte[] picture;
		/** Another app holds the camera. */
		static boolean busy;
		@RealObject
		Camera real;

		/**
		 * Refuses the way the platform does when the camera service cannot be reached; otherwise
		 * it falls through to the normal shadow.
		 */
		@Implementation
		protected static Camera open(int id) {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(id);
		}

		/**
		 * Runs synchronously: the shutter callback first when given, then the JPEG callback with
		 * the test's bytes; the raw and postview callbacks are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
			if (shutter != null) {
				shutter.onShutter();
			}
			jpeg.onPictureTaken(picture, real);
		}
	}

	/**
	 * A 320 x 240 solid-colour picture compressed at quality 90, small enough to decode quickly.
	 */
	private static byte[] jpeg(int color) {
		Bitmap bmp = Ui.solid(320, 240, color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Lets the camera focus when asked, then expects the picture to reach the editor. */
	private static void expectShot(CameraActivity camera) {
		// The screen may wait for focus before shooting, so each poll answers any pending
		// autofocus request with success until the next screen has been started.
		Ui.waitUntil(() -> {
			if (shadowOf(camera.mCameraDevice).hasRequestedAutoFocus()) {
				shadowOf(camera.mCameraDevice).invokeAutoFocusCallback(true, camera.mCameraDevice);
			}
			return shadowOf(camera).peekNextStartedActivity() != null;
		});
		Intent editor = shadowOf(camera).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		// assertSame checks that the very array the camera returned is the one handed to the
		// editor.
		assertSame(DeviceCamera.picture, AppConfig.getInstance().capturedJpeg);
	}

	@Test
	public void facesInThePreviewFramesGetFaceFrames() throws Exception {
		CameraActivity camera = open(R.id.home_camera);
		assertTrue(shadowOf(camera.mCameraDevice).isPreviewing());
		Camera.Size size = camera.mCameraDevice.getParameters().getPreviewSize();
		Bitmap frame = FaceFindingTest.portrait(size.width, size.height, new RectF(size.width / 4f,
				size.height / 6f, size.width * 3 / 4f, size.height * 5 / 6f));
		// The found rectangles live in a private field, so they are read reflectively.
		Field faces = DetectView.class.getDeclaredField("mRectFaces");
		faces.setAccessible(true);
		// Detection may finish on another thread, so the same frame is fed again on every poll
		// until exactly one face with a positive width is stored.
		Ui.waitUntil(() -> {
			shadowOf(camera.mCameraDevice).invokePreviewCallback(FaceFindingTest.nv21(frame));
			try {
				Rect[] found = (Rect[]) faces.get(camera.mDetectView);
				return found != null && found.length == 1 && found[0].width() > 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		Rect face = ((Rect[]) faces.get(camera.mDetectView))[0];
		// The face must lie within the detect view's laid-out size, i.e. it is given in view
		// coordinates rather than preview coordinates.
		assertTrue(face.toShortString(), new Rect(0, 0, camera.mDetectView.getLayoutParams().width, camera.mDetectView.getLayoutParams().height).contains(face));
	}

	@Test
	public void shutterVolumeKeyTouchAndFullScreenShotsOpenTheEditorWithThePicture() {
		// The same red JPEG serves all three shots, and each shot reopens the screen because the
		// previous one has left for the editor.
		DeviceCamera.picture = jpeg(Color.RED);
		CameraActivity camera = open(R.id.home_camera);
		camera.findViewById(R.id.camera_btn_shutter).performClick();
		expectShot(camera);

		camera = open(R.id.home_camera);
		camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		expectShot(camera);

		// a tap on the preview shoots only with the full-screen shot switched on
		camera = open(R.id.home_camera);
		tapPreview(camera);
		assertEquals(null, shadowOf(camera).peekNextStartedActivity());
		// The full-screen switch is stored in AppConfig, which is why the setting is checked
		// there.
		camera.findViewById(R.id.screenshot_ll).performClick();
		assertTrue(AppConfig.getInstance().isScreenShotOn());
		tapPreview(camera);
		expectShot(camera);
	}

	/**
	 * A down and an up 50 ms apart at (5, 5) make a tap; the looper is idled so the tap's queued
	 * work runs, and a focus request it causes is answered.
	 */
	private static void tapPreview(CameraActivity camera) {
		long t = SystemClock.uptimeMillis();
		camera.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		camera.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		if (shadowOf(camera.mCameraDevice).hasRequestedAutoFocus()) {
			shadowOf(camera.mCameraDevice).invokeAutoFocusCallback(true, camera.mCameraDevice);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A face, smiling when teeth is set, with a hand beside it when hand is set. */
	private static byte[] frame(CameraActivity camera, boolean teeth, boolean hand) {
		// On a preview of width w and height h, the face oval spans 30–70% of w and 15–85% of h.
		// The "teeth" are a white bar at 42–58% of w and 62–70% of h, in the mouth area. The
		// "hand" is a skin oval at 75–98% of w, beside the face.
		Camera.Size size = camera.mCameraDevice.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		Bitmap bmp = FaceFindingTest.portrait(w, h, new RectF(w * 0.3f, h * 0.15f, w * 0.7f, h * 0.85f));
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		if (teeth) {
			paint.setColor(Color.WHITE);
			canvas.drawRect(w * 0.42f, h * 0.62f, w * 0.58f, h * 0.7f, paint);
		}
		if (hand) {
			paint.setColor(FaceFindingTest.SKIN);
			canvas.drawOval(new RectF(w * 0.75f, h * 0.2f, w * 0.98f, h * 0.75f), paint);
		}
		return FaceFindingTest.nv21(bmp);
	}

	/** Feeds the frame (and draws the meter) until the picture reaches the editor. */
	private static void expectDetectorShot(CameraActivity camera, byte[] frame) {
		// The canvas the meter is drawn onto is 320 x 427, the same size the view is laid out to
		// before each draw.
		Bitmap canvas = Bitmap.createBitmap(320, 427, Bitmap.Config.ARGB_8888);
		Ui.waitUntil(() -> {
			// Frames are fed only while no countdown is running; a null frame feeds nothing, which
			// suits the sound mode.
			if (frame != null && !camera.mTimerView.isTimerCounting()) {
				shadowOf(camera.mCameraDevice).invokePreviewCallback(frame);
			}
			// the meter is drawn when it asks to be, as the screen draws it
			if (shadowOf(camera.mDetectView).wasInvalidated()) {
				shadowOf(camera.mDetectView).clearWasInvalidated();
				// The view is given a size before each draw; without a layout it would have no
				// area to draw into.
				camera.mDetectView.layout(0, 0, 320, 427);
				camera.mDetectView.draw(new Canvas(canvas));
			}
			if (shadowOf(camera.mCameraDevice).hasRequestedAutoFocus()) {
				shadowOf(camera.mCameraDevice).invokeAutoFocusCallback(true, camera.mCameraDevice);
			}
			return shadowOf(camera).peekNextStartedActivity() != null;
		});
		Intent editor = shadowOf(camera).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
	}

	/**
	 * Switches the shooting mode by slider index, then idles the looper so the switch takes
	 * effect.
	 */
	private static void mode(CameraActivity camera, int index) {
		camera.onclickslider(index, true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void timerAndDetectorModesTakeThePictureWhenTheirMomentComes() {
		DeviceCamera.picture = jpeg(Color.GREEN);
		CameraActivity camera = open(R.id.home_camera);
		// In timer mode the shutter starts a countdown instead of shooting; no shot after one
		// second, and the shot comes once three more seconds have passed.
		mode(camera, CameraActivity.Timer_Btn_Index);
		camera.findViewById(R.id.camera_btn_shutter).performClick();
		assertTrue(camera.mTimerView.isTimerCounting());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(null, shadowOf(camera).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		expectShot(camera);

		camera = open(R.id.home_camera);
		mode(camera, CameraActivity.Smile_Btn_Index);
		expectDetectorShot(camera, frame(camera, true, false));

		camera = open(R.id.home_camera);
		mode(camera, CameraActivity.Gesture_Btn_Index);
		expectDetectorShot(camera, frame(camera, false, true));

		// a noisy room, then a clap: only the clap shoots (reads come in real time, as the meter draws)
		final int[] reads = new int[1];
		// Each read returns a square wave alternating +level and -level. Reads 1 to 100 use level
		// 4000; read 101 and later use 20000, e.g. read 101 fills the buffer with 20000, -20000,
		// and so on. The 20 ms sleep makes the quiet stretch last about two seconds of real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				short level = (short) (++reads[0] > 100 ? 20000 : 4000);
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 2 == 0 ? level : -level);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		camera = open(R.id.home_camera);
		mode(camera, CameraActivity.Voice_Btn_Index);
		expectDetectorShot(camera, null);
		// A shot during the quiet reads would leave the count at 100 or below.
		assertTrue("shot at read " + reads[0], reads[0] > 100);
		ShadowAudioRecord.clearSource();

		camera = open(R.id.home_camera);
		// Smart shot is turned on through its help dialog, then a smiling face is enough to shoot.
		camera.findViewById(R.id.camera_btn_smartshot).performClick();
		// the first smart shot shows its help
		assertEquals(View.VISIBLE, camera.findViewById(R.id.smart_help).getVisibility());
		camera.findViewById(R.id.help_btn).performClick();
		assertTrue(AppConfig.getInstance().isSmartShotOn);
		expectDetectorShot(camera, frame(camera, true, false));
		// Switched back off so later tests, which share AppConfig, start in the plain mode.
		AppConfig.getInstance().isSmartShotOn = false;
	}

	@Test
	public void orientationCorrectionTurnsThePreviewAndThePictureThatTheEditorLoads() {
		AppConfig config = AppConfig.getInstance();
		CameraActivity camera = open(R.id.home_camera);
		// The preview correction adds a quarter turn modulo 360; for example, 270 before becomes
		// 0.
		int before = shadowOf(camera.mCameraDevice).getDisplayOrientation();
		camera.findViewById(R.id.orientation_correct_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals((before + 90) % 360, shadowOf(camera.mCameraDevice).getDisplayOrientation());
		assertEquals(90, config.getPreviewCorrect());

		// "right": the phone dialog's test shot shows four turns; the second is the upright one
		DeviceCamera.picture = jpeg(Color.RED);
		camera.findViewById(R.id.orientation_correct_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftbutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftbutton).performClick();
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DlgPictureOrientation
				&& ShadowDialog.getLatestDialog().isShowing());
		GridView turns = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ori_gridview);
		Ui.waitUntil(() -> turns.getChildCount() == 4);
		turns.performItemClick(turns.getChildAt(1), 1, 1);
		// Picking the item at position 1 stores a picture correction of 90 degrees.
		assertEquals(90, config.getPictureCorrect());

		// the editor turns a shot of the back camera by the stored correction
		config.capturedJpeg = jpeg(Color.RED);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
		Ui.waitUntil(() -> EditEngine.getInstance().getEditBitmap() != null);
		assertEquals(240, EditEngine.getInstance().getEditBitmap().getWidth());
		assertEquals(320, EditEngine.getInstance().getEditBitmap().getHeight());
		// the editor's own work (its one-key makeup) ends before the screen is left
		Ui.settle();
		editor.finish();
		// Both corrections are reset because AppConfig keeps them for later tests.
		config.setPreviewCorrect(0);
		config.setPictureCorrect(0);
	}

	@Test
	public void aCameraThatCantBeOpenedSaysSoAndTheScreenCloses() {
		// First the camera is busy from the start. Then the camera opens, the screen is paused,
		// and the camera becomes busy, so reopening it on resume fails. In both cases the screen
		// finishes and a toast reports the failure; in the second case the toast appears only
		// after the looper is idled.
		try {
			DeviceCamera.busy = true;
			CameraActivity camera = open(R.id.home_camera);
			Ui.waitUntil(camera::isFinishing);
			assertEquals(camera.getString(R.string.camera_start_failed), ShadowToast.getTextOfLatestToast());

			DeviceCamera.busy = false;
			camera = open(R.id.home_camera);
			sController.pause();
			DeviceCamera.busy = true;
			sController.resume();
			assertTrue(camera.isFinishing());
			ShadowLooper.idleMainLooper();
			assertEquals(camera.getString(R.string.camera_start_failed), ShadowToast.getTextOfLatestToast());
		} finally {
			DeviceCamera.busy = false;
		}
	}

	@Test
	public void flashCyclesTheModesAndTheTogglesAreKept() {
		CameraActivity camera = open(R.id.home_camera);
		Camera.Parameters params = camera.mCameraDevice.getParameters();
		// The supported modes are set on the shadow's parameters before the button is pressed.
		// From "on", one click gives "off" and the next gives "auto", and each choice is also
		// stored in AppConfig.
		shadowOf(params).setSupportedFlashModes("off", "auto", "on", "torch");
		params.setFlashMode("on");
		camera.mCameraDevice.setParameters(params);
		camera.findViewById(R.id.camera_btn_flash).performClick();
		assertEquals("off", camera.mCameraDevice.getParameters().getFlashMode());
		assertEquals("off", AppConfig.getInstance().getFlashMode());
		camera.findViewById(R.id.camera_btn_flash).performClick();
		assertEquals("auto", AppConfig.getInstance().getFlashMode());

		// The stored values are read first because AppConfig persists across tests; each toggle
		// must flip whatever value it found.
		boolean grid = AppConfig.getInstance().isGridOn();
		boolean sound = AppConfig.getInstance().isSoundOn();
		boolean original = AppConfig.getInstance().isSaveOriginalOn();
		camera.findViewById(R.id.grid_ll).performClick();
		camera.findViewById(R.id.sound_ll).performClick();
		camera.findViewById(R.id.saveoriginal_ll).performClick();
		assertEquals(!grid, AppConfig.getInstance().isGridOn());
		assertEquals(!sound, AppConfig.getInstance().isSoundOn());
		assertEquals(!original, AppConfig.getInstance().isSaveOriginalOn());
	}

	@Test
	public void frontBackReopensTheScreenWithTheOtherCamera() {
		// A front camera at id 1, mounted at 270, makes switching possible; the screen finishes
		// and starts a camera screen again with the other id, e.g. 0 becomes 1.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		CameraActivity camera = open(R.id.home_camera);
		int id = AppConfig.getInstance().cameraId;
		camera.findViewById(R.id.camera_btn_frontback).performClick();
		assertTrue(camera.isFinishing());
		Intent again = shadowOf(camera).getNextStartedActivity();
		assertTrue(CameraActivity.class.isAssignableFrom(classOf(again)));
		assertEquals(1 - id, AppConfig.getInstance().cameraId);
	}

	@Test
	public void theGalleryButtonsPickOpensTheEditor() {
		// The gallery's answer carries the chosen file path under "SIGNALSELECTED"; the editor is
		// then started with that file's Uri as its data.
		String photo = Ui.savePhoto("pick.jpg", 240, 180, Color.RED);
		CameraActivity camera = open(R.id.home_camera);
		camera.findViewById(R.id.camera_btn_gallery).performClick();
		Intent request = shadowOf(camera).getNextStartedActivity();
		assertEquals(Defaultgallery.class.getName(), request.getComponent().getClassName());
		Intent picked = new Intent().putExtra("SIGNALSELECTED", photo);
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, picked);
		Intent editor = shadowOf(camera).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(photo)), editor.getData());
	}

	@Test
	public void theMagicStickCameraTakesThePictureIntoTheCutOutEditor() {
		DeviceCamera.picture = jpeg(Color.BLUE);
		// The material home button opens the magic-stick subclass, whose own shutter sends the
		// picture to the cut-out editor instead of the usual one.
		CameraActivity camera = open(R.id.home_material);
		assertTrue(camera instanceof MagicStickCameraActivity);
		camera.findViewById(R.id.magic_shut_btn).performClick();
		Ui.waitUntil(() -> {
			if (shadowOf(camera.mCameraDevice).hasRequestedAutoFocus()) {
				shadowOf(camera.mCameraDevice).invokeAutoFocusCallback(true, camera.mCameraDevice);
			}
			return shadowOf(camera).peekNextStartedActivity() != null;
		});
		assertEquals(MagicStickEditorActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		assertSame(DeviceCamera.picture, AppConfig.getInstance().capturedJpeg);
	}

	@Test
	public void theMakeupButtonFlipsMakeupAndTheRenderersFilter() {
		CameraActivity camera = open(R.id.home_camera);
		// When makeup has just been turned on, the filter view is VISIBLE; when it has been turned
		// off, it is INVISIBLE. The second click restores the stored flag.
		boolean on = AppConfig.getInstance().makeupOn;
		View filter = (View) field(camera, "mFilterView");
		((View) field(camera, "mBtnMakeup")).performClick();
		assertEquals(!on, AppConfig.getInstance().makeupOn);
		assertEquals(on ? View.INVISIBLE : View.VISIBLE, filter.getVisibility());
		((View) field(camera, "mBtnMakeup")).performClick();
		assertEquals(on, AppConfig.getInstance().makeupOn);
	}

	/**
	 * Looks the field up on FilterCameraActivity, so only fields declared there can be read, and
	 * the owner must be an instance of that class.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = FilterCameraActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

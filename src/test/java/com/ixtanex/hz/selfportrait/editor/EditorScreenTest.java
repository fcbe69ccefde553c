package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.detect.FaceFindingTest;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.ixvovo.ucomm.sns.ShareActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Ui.settle();
		AppConfig.getInstance().mIsFromWx = false;
		AppConfig.getInstance().mToDestroy = false;
		AppConfig.getInstance().cameraId = 0;
	}

	/** The editor as the home screen opens it with a picked photo. */
	private static EditorActivity open(String photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
		intent.setData(Uri.fromFile(new File(photo)));
		intent.putExtra("from_home", true);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		Ui.settle();
		return editor;
	}

	private static String face() {
		Bitmap bmp = FaceFindingTest.portrait(300, 400, new RectF(90, 80, 210, 260));
		String path = com.ixtanex.hz.selfportrait.util.StorageUtil.DIRECTORY + "/face.png";
		new File(path).getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return path;
	}

	private static int rows() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void aPickedPhotoLoadsItsFaceIsFoundAndOneKeyMakeupIsApplied() {
		open(face());
		EditEngine engine = EditEngine.getInstance();
		assertNotNull(engine.getEditBitmap().getFaces());
		assertEquals(1, engine.getEditBitmap().getFaces().length);
		Bitmap shown = engine.saveToBitmap();
		assertTrue(shown.getPixel(150, 200) != FaceFindingTest.SKIN);
	}

	private static int faceCentre() {
		return EditEngine.getInstance().saveToBitmap().getPixel(150, 170);
	}

	/** Taps the view and lets the work it queues on the screen's handler run to its end. */
	private static void level(EditorActivity editor, int id) {
		editor.findViewById(id).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Ui.settle();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void oneKeyLevelsRenderAndTappingTheActiveLevelResetsCropAndAdvanceOpenTheirPanels() {
		EditorActivity editor = open(face());
		Ui.waitUntil(() -> Ui.findAll(editor.getWindow().getDecorView(),
				com.ixtanex.hz.selfportrait.util.Faceflushview.class).get(0).getVisibility() != android.view.View.VISIBLE);
		level(editor, R.id.editor_onekey_level_1);
		int light = faceCentre();
		level(editor, R.id.editor_onekey_level_5);
		int strong = faceCentre();
		assertTrue(light != strong);
		editor.findViewById(R.id.editor_onekey_level_5).performClick();
		int reset = faceCentre();
		assertTrue(Integer.toHexString(reset), Math.abs(Color.red(reset) - Color.red(FaceFindingTest.SKIN)) < 8
				&& Math.abs(Color.green(reset) - Color.green(FaceFindingTest.SKIN)) < 8);

		editor.findViewById(R.id.onekey_btn_crop).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(1, Ui.findAll(editor.getWindow().getDecorView(), EditorViewCrop.class).size());

		EditorActivity again = open(face());
		again.findViewById(R.id.onekey_btn_advance).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(1, Ui.findAll(again.getWindow().getDecorView(), EditorViewMain.class).size());
	}

	private static boolean inMain(EditorActivity editor) {
		return Ui.findAll(editor.getWindow().getDecorView(), EditorViewMain.class).size() == 1
				&& Ui.findAll(editor.getWindow().getDecorView(), EditorViewBase.class).size() == 1;
	}

	@Test
	public void eachToolCancelsBackToTheMainPanelAndAConfirmedToolIsUndoneAndRedone() {
		// the first start unpacks the bundled materials that the tools list
		MainActivity home = Ui.home();
		home.findViewById(R.id.home_splice).performClick();
		shadowOf(home).getNextStartedActivity();
		EditorActivity editor = open(face());
		editor.findViewById(R.id.onekey_btn_advance).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(inMain(editor));
		int before = faceCentre();
		int[] tools = { R.id.editor_button_crop, R.id.editor_button_facewhiten, R.id.editor_button_facetrim,
				R.id.editor_button_enlargeeyes, R.id.editor_button_eyebag, R.id.editor_button_deblemish,
				R.id.editor_button_filter, R.id.editor_button_stamp, R.id.editor_button_mosaic,
				R.id.editor_button_frame, R.id.editor_button_magazine };
		for (int tool : tools) {
			level(editor, tool);
			assertFalse(editor.getResources().getResourceEntryName(tool), inMain(editor));
			level(editor, R.id.editor_button_cancel);
			assertTrue(editor.getResources().getResourceEntryName(tool), inMain(editor));
			assertEquals(before, faceCentre());
		}

		level(editor, R.id.editor_button_facewhiten);
		level(editor, R.id.editor_button_confirm);
		assertTrue(inMain(editor));
		assertTrue(editor.findViewById(R.id.last_opter_rl).isEnabled());
		editor.findViewById(R.id.last_opter_rl).performClick();
		assertTrue(editor.findViewById(R.id.next_opter_rl).isEnabled());
		editor.findViewById(R.id.next_opter_rl).performClick();
		assertTrue(editor.findViewById(R.id.last_opter_rl).isEnabled());
	}

	@Test
	public void aFrontCameraShotIsMirroredAndItsOriginalSavedWhenAsked() {
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		new android.graphics.Canvas(shot).clipRect(0, 0, 80, 240);
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 240; y++) {
				shot.setPixel(x, y, Color.RED);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		AppConfig config = AppConfig.getInstance();
		config.cameraId = 1;
		config.setPictureCorrect(0);
		config.setSaveOriginalOn(true);
		config.capturedJpeg = jpeg.toByteArray();
		int before = rows();
		Robolectric.buildActivity(EditorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup();
		Ui.settle();
		Bitmap loaded = EditEngine.getInstance().getEditBitmap().getBitmap();
		int right = loaded.getPixel(loaded.getWidth() - 10, loaded.getHeight() / 2);
		assertTrue(Integer.toHexString(right), Color.red(right) > 200 && Color.blue(right) < 60);
		assertEquals(before + 1, rows());
		config.setSaveOriginalOn(false);
	}

	@Test
	public void saveWritesThePictureAndOpensTheShareScreenOrSendsItBackToWeChat() {
		EditorActivity editor = open(face());
		int before = rows();
		editor.findViewById(R.id.editor_button_save).performClick();
		Ui.settle();
		Ui.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(before + 1, rows());

		AppConfig.getInstance().mIsFromWx = true;
		WXAPIFactory.SENT.clear();
		EditorActivity again = open(face());
		again.findViewById(R.id.editor_button_save).performClick();
		Ui.settle();
		Ui.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, WXAPIFactory.SENT.size());
	}

	@Test
	public void backWithChangesAsksAndFromHomeGoesHome() {
		EditorActivity editor = open(face());
		// after the flash that shows the one-key result
		Ui.waitUntil(() -> Ui.findAll(editor.getWindow().getDecorView(),
				com.ixtanex.hz.selfportrait.util.Faceflushview.class).get(0).getVisibility() != android.view.View.VISIBLE);
		editor.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(editor.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button_confirm).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoFaceTheNoticeOpensTheFacePointsAndThePlacedFaceOpensTheTool() {
		Bitmap plain = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(40, 80, 160));
		String path = com.ixtanex.hz.selfportrait.util.StorageUtil.DIRECTORY + "/plain.png";
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			plain.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		EditorActivity editor = open(path);
		editor.findViewById(R.id.onekey_btn_advance).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		editor.findViewById(R.id.editor_button_facewhiten).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		Intent points = shadowOf(editor).getNextStartedActivity();
		assertEquals(FacePointActivity.class.getName(), points.getComponent().getClassName());
		FacePointActivity place = Robolectric.buildActivity(FacePointActivity.class, points).setup().get();
		place.findViewById(R.id.editor_button_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
		shadowOf(editor).receiveResult(points, Activity.RESULT_OK, shadowOf(place).getResultIntent());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(1, EditEngine.getInstance().getEditBitmap().getFaces().length);
		assertTrue(Ui.findAll(editor.getWindow().getDecorView(), EditorViewFaceWhiten.class).size() == 1);
	}
}

/*
 * Drives the photo editor through its panels and tools on a synthetic face photo and checks the
 * pictures EditEngine produces. open() starts the editor as the home screen does and waits for
 * loading and one-key makeup to finish; main() then moves to the advanced panel. Tools are entered
 * and confirmed through level(), which runs queued work to its end. Slider, tap and drag helpers
 * turn picture coordinates into touches on the display view. Results are compared pixel by pixel
 * or with sameAs, and saves are counted as new MediaStore image rows.
 */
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.detect.FaceFindingTest;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.ixtanex.hz.selfportrait.widget.DisplayvalueSeekBar;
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

	/**
	 * Settles outstanding work and resets the shared AppConfig flags these tests change, so one
	 * test's WeChat, close or front-camera state does not leak into the next.
	 */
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

	/**
	 * A 300 x 400 photo with a face oval at 90–210 x 80–260; several pixel checks below sit inside
	 * it.
	 */
	private static String face() {
		return Ui.savePhoto(com.ixtanex.hz.selfportrait.util.StorageUtil.DIRECTORY, "face.jpg", FaceFindingTest.portrait(300, 400, new RectF(90, 80, 210, 260)));
	}

	/**
	 * Counts image rows in MediaStore, so a save is seen as the count growing by one.
	 */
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
		// (150, 200) lies inside the oval; after one-key makeup it is no longer the plain skin
		// colour.
		assertTrue(shown.getPixel(150, 200) != FaceFindingTest.SKIN);
	}

	/**
	 * (150, 170) lies inside the face oval, and the picture is read after every effect is applied.
	 */
	private static int faceCentre() {
		return EditEngine.getInstance().saveToBitmap().getPixel(150, 170);
	}

	/** Taps the view and lets the work it queues on the screen's handler run to its end. */
	private static void level(EditorActivity editor, int id) {
		level(editor, editor.findViewById(id));
	}

	/**
	 * The looper is idled again after settling, so work posted by the settled work also runs.
	 */
	private static void level(EditorActivity editor, View view) {
		view.performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Ui.settle();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void oneKeyLevelsRenderAndTappingTheActiveLevelResetsCropAndAdvanceOpenTheirPanels() {
		EditorActivity editor = open(face());
		// Taps are held back until the flash that shows the one-key result has gone.
		Ui.waitUntil(() -> Ui.findAll(editor.getWindow().getDecorView(),
				com.ixtanex.hz.selfportrait.util.Faceflushview.class).get(0).getVisibility() != android.view.View.VISIBLE);
		level(editor, R.id.editor_onekey_level_1);
		int light = faceCentre();
		level(editor, R.id.editor_onekey_level_5);
		int strong = faceCentre();
		assertTrue(light != strong);
		// Tapping the active level again returns the face to within 8 of the skin colour in red
		// and green, i.e. makeup is removed.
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

	/**
	 * Exactly one main panel and one base view means no tool panel is open on top.
	 */
	private static boolean inMain(EditorActivity editor) {
		return Ui.findAll(editor.getWindow().getDecorView(), EditorViewMain.class).size() == 1
				&& Ui.findAll(editor.getWindow().getDecorView(), EditorViewBase.class).size() == 1;
	}

	@Test
	public void eachToolCancelsBackToTheMainPanelAndAConfirmedToolIsUndoneAndRedone() {
		EditorActivity editor = main();
		assertTrue(inMain(editor));
		int before = faceCentre();
		// Each of the eleven tools must open a panel of its own, return to the main panel on
		// cancel, and leave the face centre unchanged.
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

		// Whitening at full strength is confirmed, then undone back to the original and redone to
		// the whitened picture; both buttons stay usable after each step.
		Bitmap original = picture();
		level(editor, R.id.editor_button_facewhiten);
		slide(only(editor, DisplayvalueSeekBar.class), 1f);
		level(editor, R.id.editor_button_confirm);
		assertTrue(inMain(editor));
		Bitmap whitened = picture();
		assertTrue(editor.findViewById(R.id.last_opter_rl).isEnabled());
		editor.findViewById(R.id.last_opter_rl).performClick();
		assertTrue(original.sameAs(picture()));
		assertTrue(editor.findViewById(R.id.next_opter_rl).isEnabled());
		editor.findViewById(R.id.next_opter_rl).performClick();
		assertTrue(whitened.sameAs(picture()));
		assertTrue(editor.findViewById(R.id.last_opter_rl).isEnabled());
	}

	@Test
	public void aFrontCameraShotIsMirroredAndItsOriginalSavedWhenAsked() {
		// The left 80 columns are red and the rest blue, so mirroring moves the red to the right
		// edge.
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
		// Camera id 1 with no picture correction and save-original on; the JPEG arrives through
		// capturedJpeg, with no Uri in the intent.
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
		// The unmirrored original is stored as one new image row.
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

		// When the editor was opened from WeChat, saving sends exactly one message back through
		// the WeChat API and returns to the home screen instead of sharing.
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
		// With one-key makeup applied, back asks before leaving; confirming finishes the editor
		// and, because it came from home, starts the home screen.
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
		// A plain blue photo has no face, so a face tool shows a notice. Its right button opens
		// the face-point screen, and confirming there returns a result that gives the picture one
		// face and opens the whitening tool.
		String path = Ui.savePhoto("plain.jpg", 300, 400, Color.rgb(40, 80, 160));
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

	/** The editor's main panel on a face, after the first start has unpacked the bundled materials. */
	private static EditorActivity main() {
		MainActivity home = Ui.home();
		home.findViewById(R.id.home_splice).performClick();
		// The intent started by the home screen is taken off the queue.
		shadowOf(home).getNextStartedActivity();
		EditorActivity editor = open(face());
		level(editor, R.id.onekey_btn_advance);
		return editor;
	}

	private static Bitmap picture() {
		return EditEngine.getInstance().saveToBitmap();
	}

	private static <T extends View> T only(EditorActivity editor, Class<T> type) {
		return Ui.findAll(editor.getWindow().getDecorView(), type).get(0);
	}

	/** The point of the display view that shows picture pixel (x, y). */
	private static float[] onScreen(float x, float y) {
		// Maps the display square 0..100 to picture coordinates and inverts it. For example, if p
		// becomes {10, 20, 60, 70}, the scale is 2 and picture point (35, 45) maps to (50, 50).
		// This assumes the same scale on both axes and no rotation.
		float[] p = { 0, 0, 100, 100 };
		EditEngine.getInstance().convertScreenPointToPicture(p);
		float scale = 100 / (p[2] - p[0]);
		return new float[] { (x - p[0]) * scale, (y - p[1]) * scale };
	}

	private static void touch(View view, int action, float[] at) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, which is enough for the views here.
		MotionEvent e = MotionEvent.obtain(t, t, action, at[0], at[1], 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down at the first point, a move through each later one, then up at the last; a single point
	 * gives a tap.
	 */
	private static void drag(View view, float[]... points) {
		touch(view, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			touch(view, MotionEvent.ACTION_MOVE, points[i]);
		}
		touch(view, MotionEvent.ACTION_UP, points[points.length - 1]);
	}

	/** Taps the slider at the given share of its length, as a finger lets it go there. */
	private static void slide(SeekBar bar, float at) {
		// The touch lands on the track inside the padding; for example, a width of 200 with 10 px
		// padding on each side at 0.9 gives x = 10 + 180 × 0.9 = 172, at mid-height.
		float[] p = { bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at,
				bar.getHeight() / 2f };
		touch(bar, MotionEvent.ACTION_DOWN, p);
		touch(bar, MotionEvent.ACTION_UP, p);
	}

	/** Confirms the tool: the main panel is back and the picture keeps the change. */
	private static void confirmKeeps(EditorActivity editor, Bitmap before) {
		level(editor, R.id.editor_button_confirm);
		assertTrue(inMain(editor));
		assertFalse(before.sameAs(picture()));
	}

	@Test
	public void theSkinFaceAndEyeToolsKeepWhatTheirSlidersSet() {
		EditorActivity editor = main();
		Bitmap before = picture();
		level(editor, R.id.editor_button_facewhiten);
		// Each whitening feature is selected and its slider moved to 90%, which must change the
		// picture by itself.
		for (int feature : new int[] { R.id.whiten_button_soften, R.id.whiten_button_whiten, R.id.whiten_button_color }) {
			editor.findViewById(feature).performClick();
			Bitmap was = picture();
			slide(only(editor, DisplayvalueSeekBar.class), 0.9f);
			assertFalse(editor.getResources().getResourceEntryName(feature), was.sameAs(picture()));
		}
		confirmKeeps(editor, before);

		before = picture();
		level(editor, R.id.editor_button_enlargeeyes);
		// each tool starts from the picture it is given, with none of the earlier effects again
		assertEquals(before.getPixel(150, 100), picture().getPixel(150, 100));
		for (int feature : new int[] { R.id.big_button, R.id.eye_button, R.id.black_button, R.id.shine_button }) {
			editor.findViewById(feature).performClick();
			Bitmap was = picture();
			slide(only(editor, DisplayvalueSeekBar.class), 1f);
			assertFalse(editor.getResources().getResourceEntryName(feature), was.sameAs(picture()));
		}
		confirmKeeps(editor, before);

		// Face trim and eye bag open without changing the picture at (150, 100); only moving the
		// slider does.
		for (int tool : new int[] { R.id.editor_button_facetrim, R.id.editor_button_eyebag }) {
			before = picture();
			level(editor, tool);
			Bitmap half = picture();
			assertEquals(before.getPixel(150, 100), half.getPixel(150, 100));
			slide(only(editor, DisplayvalueSeekBar.class), 1f);
			assertFalse(half.sameAs(picture()));
			confirmKeeps(editor, before);
		}
	}

	@Test
	public void cropCutsThePictureToTheChosenShapeAndMovesTheFaceWithIt() {
		EditorActivity editor = main();
		level(editor, R.id.editor_button_crop);
		level(editor, R.id.editor_crop_1_1);
		level(editor, R.id.editor_button_confirm);
		assertTrue(inMain(editor));
		Bitmap cut = EditEngine.getInstance().getEditBitmap().getBitmap();
		// A 1:1 crop of 300 x 400 keeps 300 x 300 centred, removing (400 − 300) / 2 = 50 rows from
		// the top, so the face top moves from 80 to 30.
		assertEquals(300, cut.getWidth(), 2);
		assertEquals(300, cut.getHeight(), 2);
		assertEquals(80 - 50, EditEngine.getInstance().getEditBitmap().getFaces()[0].face.top, 2);

		level(editor, R.id.editor_button_crop);
		level(editor, R.id.editor_crop_4_3);
		level(editor, R.id.editor_button_confirm);
		cut = EditEngine.getInstance().getEditBitmap().getBitmap();
		// A 4:3 crop of 300 x 300 gives 300 x 225.
		assertEquals(300, cut.getWidth(), 2);
		assertEquals(225, cut.getHeight(), 2);
		// the face reaches outside the box, so it is dropped
		assertEquals(0, EditEngine.getInstance().getEditBitmap().getFaces().length);

		// each crop is a step of its own
		level(editor, R.id.last_opter_rl);
		// Two undos step back through 300 and then 400 rows; redo returns to 300.
		assertEquals(300, EditEngine.getInstance().getEditBitmap().getBitmap().getHeight(), 2);
		level(editor, R.id.last_opter_rl);
		assertEquals(400, EditEngine.getInstance().getEditBitmap().getBitmap().getHeight());
		level(editor, R.id.next_opter_rl);
		assertEquals(300, EditEngine.getInstance().getEditBitmap().getBitmap().getHeight(), 2);
	}

	@Test
	public void aCropFromTheOneKeyPanelGoesBackThereAndIsSaved() {
		EditorActivity editor = open(face());
		int before = rows();
		level(editor, R.id.onekey_btn_crop);
		level(editor, R.id.editor_crop_1_1);
		level(editor, R.id.editor_button_confirm);
		// A crop started from the one-key panel returns to that panel, and saving from there still
		// adds a row.
		assertEquals(1, Ui.findAll(editor.getWindow().getDecorView(), EditorViewOnekeyMakeup.class).size());
		level(editor, R.id.editor_button_save);
		Ui.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		assertEquals(before + 1, rows());
	}

	@Test
	public void aSavedPictureIsNotChangedByACancelledTool() {
		EditorActivity editor = main();
		// After a save, a tool that was cancelled leaves nothing unsaved, so back finishes without
		// asking.
		level(editor, R.id.editor_button_save);
		Ui.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		level(editor, R.id.editor_button_facewhiten);
		level(editor, R.id.editor_button_cancel);
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void deblemishHealsTheTouchedSpotAndUndoTakesItBack() {
		EditorActivity editor = main();
		Bitmap before = picture();
		level(editor, R.id.editor_button_deblemish);
		View display = editor.findViewById(R.id.editor_display_view);
		// (92, 170) is just inside the oval's left edge at x = 90, where skin meets background; a
		// single-point drag taps there. Undo must restore the picture exactly, and a second tap
		// followed by confirm keeps the change.
		float[] edge = onScreen(92, 170);
		drag(display, edge);
		assertFalse(before.sameAs(picture()));
		editor.findViewById(R.id.editor_deblemish_undobn).performClick();
		assertTrue(before.sameAs(picture()));
		drag(display, edge);
		confirmKeeps(editor, before);
	}

	@Test
	public void aFilterTileIsBadgedWhenNewAndItsFilterIsKept() throws Exception {
		EditorActivity editor = main();
		// Rewrites the bundled grey filter's name file with isNew=true, so its tile, the second in
		// the list, shows the new badge.
		try (java.io.FileWriter name = new java.io.FileWriter(AppConfig.RES_PATH + "/res/bundled_filter_grey/name.txt")) {
			name.write("1\nGrey\nGrey\nresScale=true\nisNew=true\n");
		}
		Bitmap before = picture();
		level(editor, R.id.editor_button_filter);
		View grey = ((ViewGroup) editor.findViewById(R.id.frame_thumb_list)).getChildAt(1);
		assertEquals(View.VISIBLE, grey.findViewById(R.id.filter_new_icon).getVisibility());
		level(editor, grey);
		confirmKeeps(editor, before);
	}

	@Test
	public void stampsAndWritingAreAddedAndMoved() {
		EditorActivity editor = main();
		EditEngine engine = EditEngine.getInstance();
		Bitmap before = picture();
		level(editor, R.id.editor_button_stamp);
		// Item 1 of the stamp grid adds a stamp; dragging it downward in picture coordinates moves
		// it, and the writing grid adds a second one.
		only(editor, GridView.class).performItemClick(null, 1, 1);
		assertEquals(1, engine.getStampCount());
		Bitmap placed = picture();
		View display = editor.findViewById(R.id.editor_display_view);
		// the 120 px heart fills half the picture's width, around its middle
		drag(display, onScreen(150, 200), onScreen(150, 230), onScreen(150, 260));
		assertFalse(placed.sameAs(picture()));

		level(editor, R.id.writing_button_color);
		only(editor, GridView.class).performItemClick(null, 1, 1);
		assertEquals(2, engine.getStampCount());
		confirmKeeps(editor, before);
	}

	@Test
	public void aFrameAndAMagazineCoverAreKept() {
		EditorActivity editor = main();
		// Each row holds the tool button, its thumbnail list and the child to pick: the second
		// frame and the first magazine cover.
		int[][] tools = { { R.id.editor_button_frame, R.id.frame_thumb_list, 1 },
				{ R.id.editor_button_magazine, R.id.magazine_thumb_list, 0 } };
		for (int[] tool : tools) {
			Bitmap before = picture();
			level(editor, tool[0]);
			level(editor, ((ViewGroup) editor.findViewById(tool[1])).getChildAt(tool[2]));
			confirmKeeps(editor, before);
		}
	}

	/**
	 * Counts the pixels that differ between the two bitmaps, which must be the same size.
	 */
	private static int painted(Bitmap blank, Bitmap sketch) {
		int n = 0;
		for (int x = 0; x < blank.getWidth(); x++) {
			for (int y = 0; y < blank.getHeight(); y++) {
				n += blank.getPixel(x, y) != sketch.getPixel(x, y) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void mosaicPaintsWithTheChosenBrushAndWidthAndUndoes() {
		EditorActivity editor = main();
		Bitmap before = picture();
		level(editor, R.id.editor_button_mosaic);
		SketchView sketch = only(editor, SketchView.class);
		View undo = editor.findViewById(R.id.editor_deblemish_undobn);
		// A copy is taken before painting so strokes can be measured against the blank canvas;
		// undo must clear the stroke completely and disable itself.
		Bitmap blank = sketch.getmBitmap().copy(Bitmap.Config.ARGB_8888, false);
		float[][] stroke = { { 20, 20 }, { 60, 60 }, { 100, 100 } };
		drag(sketch, stroke);
		int thin = painted(blank, sketch.getmBitmap());
		assertTrue(thin > 0);
		undo.performClick();
		assertFalse(undo.isEnabled());
		assertEquals(0, painted(blank, sketch.getmBitmap()));

		// The second brush at the widest slider setting must paint more pixels along the same
		// stroke than the first width did.
		level(editor, ((ViewGroup) editor.findViewById(R.id.mosaic_thumb_list)).getChildAt(1));
		slide((SeekBar) editor.findViewById(R.id.editor_deblemish_seekbar), 1f);
		drag(sketch, stroke);
		assertTrue(painted(blank, sketch.getmBitmap()) > thin);
		confirmKeeps(editor, before);
	}
}

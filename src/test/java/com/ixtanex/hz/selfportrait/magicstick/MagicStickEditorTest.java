/*
 * Drives the cut-out editor screen under Robolectric. Test pictures are written as PNG files in
 * the app cache directory, and the editor is opened with an intent whose data points at one of
 * them. Each test waits for the editor's work to settle, then checks the views it shows, the toast
 * it raises or the activity it starts. The cases cover closing while the picture still loads, a
 * photo too small to use, the cut made on load and its hand-off to the frame composer, the stroke
 * and button tools, and a confirm with nothing cut.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.detect.FaceFindingTest;
import com.ixtanex.smartcut.HistoryDataSource;
import com.ixtanex.smartcut.ScaledSmartCutView;
import com.ixtanex.smartcut.SmartCutTrimActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MagicStickEditorTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * Writes the bitmap as a PNG named name in the cache directory, replacing any file of that
	 * name, and returns its path. PNG is lossless, so the quality argument of 100 has no effect on
	 * the pixels.
	 */
	private static String photo(String name, Bitmap bmp) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The cut-out editor as the history's photo button opens it. */
	private static ActivityController<MagicStickEditorActivity> open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicStickEditorActivity.class);
		intent.setData(Uri.fromFile(new File(path)));
		intent.putExtra("from_home", true);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// layout exists before a test looks up views.
		return Robolectric.buildActivity(MagicStickEditorActivity.class, intent).setup();
	}

	/**
	 * Searches only under the centre panel and returns null when no ScaledSmartCutView has been
	 * added there. The first test relies on that null to show the view never reached a closed
	 * screen.
	 */
	private static ScaledSmartCutView cutView(MagicStickEditorActivity editor) {
		List<ScaledSmartCutView> views = Ui.findAll(editor.findViewById(R.id.magicstick_editor_panel_center), ScaledSmartCutView.class);
		return views.isEmpty() ? null : views.get(0);
	}

	/** A face with no hair over a red shirt, on a plain wall. */
	private static String person() throws Exception {
		// The face box spans 90 to 210 across and 80 to 260 down in the 300 x 400 picture. The
		// shirt starts at y 260, where the face box ends, and runs to the bottom edge from x 40 to
		// 260.
		Bitmap person = FaceFindingTest.portrait(300, 400, new RectF(90, 80, 210, 260));
		android.graphics.Paint shirt = new android.graphics.Paint();
		shirt.setColor(Color.rgb(200, 30, 30));
		new android.graphics.Canvas(person).drawRect(40, 260, 260, 400, shirt);
		return photo("person.png", person);
	}

	@Test
	public void leavingWhileThePictureLoadsAddsNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicStickEditorActivity.class);
		intent.setData(Uri.fromFile(new File(person())));
		// Only create() is run, unlike open(), so the screen is never resumed and the "from_home"
		// extra is not set.
		ActivityController<MagicStickEditorActivity> editor = Robolectric.buildActivity(MagicStickEditorActivity.class, intent).create();
		// the picture is loaded and its view handed to the screen, which has closed meanwhile
		while (Ui.running("BackgroundJob")) {
			// Polls every 10 ms until Ui.running no longer reports the BackgroundJob.
			Thread.sleep(10);
		}
		editor.get().onDestroy();
		// Ui.settle lets the queued hand-off run after onDestroy, so the check below sees what it
		// did to the destroyed screen.
		Ui.settle();
		assertNull(cutView(editor.get()));
	}

	@Test
	public void aPhotoTooSmallSaysSoAndCloses() throws Exception {
		// A 150 x 150 picture must be refused on its size alone; its plain red fill holds no face.
		Bitmap small = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		small.eraseColor(Color.RED);
		MagicStickEditorActivity editor = open(photo("small.png", small)).get();
		Ui.settle();
		// The toast is read only once the editor is finishing, after the refusal has run to its
		// end.
		Ui.waitUntil(editor::isFinishing);
		assertEquals(editor.getString(R.string.photo_smaill), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFaceIsCutAtOnceAndConfirmSavesTheCutOutForTheComposer() throws Exception {
		MagicStickEditorActivity editor = open(person()).get();
		Ui.settle();
		ScaledSmartCutView view = cutView(editor);
		assertNotNull(view);
		// canUndo is already true with no touch, which shows the cut made on load was recorded as
		// an undoable step.
		assertTrue(view.canUndo());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.load_help_view).getVisibility());

		// getDatas can be null when no cut-out has been saved, and the starting count is then
		// taken as 0.
		int before = HistoryDataSource.getInstance().getDatas() == null ? 0 : HistoryDataSource.getInstance().getDatas().length;
		editor.findViewById(R.id.editor_button_confirm).performClick();
		Ui.settle();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take it.
		Ui.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent frame = shadowOf(editor).getNextStartedActivity();
		assertEquals(MagicStickFrameActivity.class.getName(), frame.getComponent().getClassName());
		// The extra named "bitmap_resoure" holds the path of the saved cut-out PNG.
		String path = frame.getStringExtra("bitmap_resoure");
		assertTrue(path.endsWith(".png") && new File(path).isFile());
		RectF place = frame.getParcelableExtra("pos");
		// the face and the shirt are kept, the wall above and beside them is left out
		assertEquals(80 / 400f, place.top, 0.02f);
		// A fully transparent corner shows the saved PNG keeps alpha where the figure was cut
		// away.
		assertEquals(0, Color.alpha(android.graphics.BitmapFactory.decodeFile(path).getPixel(0, 0)));
		HistoryDataSource history = HistoryDataSource.getInstance();
		history.initialize();
		// The count is read after initialize and must be exactly one more than the count taken
		// before confirm.
		assertEquals(before + 1, history.getDatas().length);
	}

	@Test
	public void strokesUndoRedoResetSmartAndTrimWork() throws Exception {
		ActivityController<MagicStickEditorActivity> controller = open(person());
		MagicStickEditorActivity editor = controller.get();
		Ui.settle();
		ScaledSmartCutView view = cutView(editor);
		// the first-use help is closed, then every button is tapped where it shows
		Ui.tap(editor.findViewById(R.id.help_close));
		// Reset removes the cut made on load, so both the view and the undo button must report
		// nothing to undo.
		Ui.tap(editor.findViewById(R.id.magicstick_btn_reset));
		assertFalse(view.canUndo());
		assertFalse(editor.findViewById(R.id.magicstick_btn_undo).isEnabled());

		// a pen stroke down the face
		Ui.tap(editor.findViewById(R.id.magicstick_btn_foreground));
		long t = SystemClock.uptimeMillis();
		// The pen stroke starts at (140, 100) and moves by (4, 10) ten times, 20 ms apart, ending
		// at (180, 200) after 300 ms, in view pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 100, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 140 + i * 4, 100 + i * 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 180, 200, 0));
		// The undo button is enabled only once the stroke has been recorded, so the test waits for
		// it before tapping.
		Ui.waitUntil(() -> editor.findViewById(R.id.magicstick_btn_undo).isEnabled());
		Ui.tap(editor.findViewById(R.id.magicstick_btn_undo));
		assertTrue(view.canRedo());
		Ui.tap(editor.findViewById(R.id.magicstick_btn_redo));
		assertTrue(view.canUndo());

		Ui.tap(editor.findViewById(R.id.magicstick_btn_reset));
		// After a reset, smart runs the automatic cut again, which must leave a step to undo.
		Ui.tap(editor.findViewById(R.id.magicstick_btn_smart));
		Ui.settle();
		assertTrue(view.canUndo());

		// an eraser stroke down the background beside the face is a step that undo takes back
		Ui.tap(editor.findViewById(R.id.magicstick_btn_background));
		t = SystemClock.uptimeMillis();
		// The eraser stroke runs down x 40 to 42 from y 60 to 260, left of the face box, which
		// starts at x 90.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 42, 60 + i * 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 42, 260, 0));
		// A new step clears the redo history and adds to the undo history, so the wait holds only
		// once the eraser stroke has been recorded.
		Ui.waitUntil(() -> !view.canRedo() && view.canUndo());
		Ui.tap(editor.findViewById(R.id.magicstick_btn_undo));
		assertTrue(view.canRedo());
		// Undo remains possible after undoing the eraser because the smart cut is still below it
		// in the history.
		assertTrue(view.canUndo());

		// move mode drags the picture instead of drawing
		Ui.tap(editor.findViewById(R.id.magicstick_btn_move));
		// Reads the private mMatCanvas matrix by reflection. Index 2 of Matrix.getValues is the x
		// translation, so dragging 20 pixels right, from 150 to 170, must raise it by 20; the
		// 10-pixel y move is not checked.
		java.lang.reflect.Field canvas = ScaledSmartCutView.class.getDeclaredField("mMatCanvas");
		canvas.setAccessible(true);
		float[] before = new float[9];
		((android.graphics.Matrix) canvas.get(view)).getValues(before);
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 170, 160, 0));
		float[] moved = new float[9];
		((android.graphics.Matrix) canvas.get(view)).getValues(moved);
		assertEquals(before[2] + 20, moved[2], 0.01);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 170, 160, 0));

		Ui.tap(editor.findViewById(R.id.magicstick_btn_trim));
		// Trim only starts SmartCutTrimActivity, so its result is imitated by placing a mask in
		// AppConfig with the changed flag set.
		assertEquals(SmartCutTrimActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// The mask is sized to the view's bitmap so that it matches the picture being cut.
		Bitmap mask = Bitmap.createBitmap(view.getBmpWidth(), view.getBmpHeight(), Bitmap.Config.ARGB_8888);
		AppConfig.getInstance().mMaskImage = mask;
		AppConfig.getInstance().mMaskImageChanged = true;
		// Pausing and resuming the editor makes it take the new mask, and the cleared flag shows
		// it did.
		controller.pause().resume();
		assertFalse(AppConfig.getInstance().mMaskImageChanged);
	}

	@Test
	public void confirmWithNothingCutSaysTheCutFailed() throws Exception {
		Bitmap plain = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A plain 300 x 300 blue picture holds no face or figure, so confirm finds nothing to
		// save.
		plain.eraseColor(Color.rgb(40, 80, 160));
		MagicStickEditorActivity editor = open(photo("plain.png", plain)).get();
		Ui.settle();
		editor.findViewById(R.id.editor_button_confirm).performClick();
		Ui.settle();
		// The toast is posted to the main looper, so the looper is idled before the toast text is
		// read.
		ShadowLooperIdle();
		assertEquals(editor.getString(R.string.magicstick_editor_cutfailed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs every task queued on the main looper that is due.
	 */
	private static void ShadowLooperIdle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}
}

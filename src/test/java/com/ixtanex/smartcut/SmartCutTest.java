/*
 * Exercises the cut-out engine on a picture that is red on the left and green on the right. It
 * first drives the engine directly (strokes, mask, contour, undo, redo, transparent save) and then
 * goes through the trim screen, whose confirm or cancel decides what goes back through AppConfig.
 * getInstance returns one shared engine, so trim loads and cuts again before each screen opens.
 */
package com.ixtanex.smartcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartCutTest {
	private static final int RED = Color.rgb(200, 40, 40);
	private static final int GREEN = Color.rgb(40, 180, 60);

	/** Left half red, right half green. */
	private static Bitmap twoColours() {
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(GREEN);
		Paint p = new Paint();
		p.setColor(RED);
		new Canvas(bmp).drawRect(0, 0, 200, 400, p);
		return bmp;
	}

	/** One foreground stroke on the red half and one background stroke on the green half. */
	private static Bitmap strokes() {
		// The 100 x 100 path is a quarter of the picture's size. Scaled up, the line at x 20 lies
		// over the red half and the line at x 80 over the green half; the two lines are drawn in
		// different paints.
		Bitmap path = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Paint add = new Paint();
		add.setColor(Color.argb(250, 250, 250, 250));
		add.setStrokeWidth(3);
		Paint del = new Paint();
		del.setColor(Color.argb(128, 128, 128, 128));
		del.setStrokeWidth(3);
		Canvas c = new Canvas(path);
		c.drawLine(20, 30, 20, 70, add);
		c.drawLine(80, 30, 80, 70, del);
		return path;
	}

	private static int alphaAt(Bitmap b, int x, int y) {
		return Color.alpha(b.getPixel(x, y));
	}

	@Test
	public void strokesSplitTheColoursWithUndoRedoAndATransparentSave() {
		Bitmap image = twoColours();
		SmartCutEngine engine = SmartCutEngine.getInstance();
		engine.loadImage(image);
		assertFalse(engine.canUndo());
		assertTrue(engine.doSmartCut(strokes(), image, SmartCutEngine.Mode.CUT_REGION_ADD, false));
		assertTrue(engine.canUndo());

		Bitmap mask = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// After the cut the mask is transparent over the red half and opaque, in the expected
		// colour, over the green half. The green half of the image itself is changed while the red
		// half is not.
		engine.getMask(mask);
		assertEquals(0, alphaAt(mask, 10, 390));
		assertEquals(0xFF93E9FF, mask.getPixel(390, 10));
		assertEquals(RED, image.getPixel(100, 100));
		assertNotEquals(GREEN, image.getPixel(300, 100));

		// There is one contour whose even entries are x values, all left of 200, so the outline
		// stays on the red half.
		int[][] contour = engine.getContour();
		assertEquals(1, contour.length);
		for (int i = 0; i < contour[0].length; i += 2) {
			assertTrue(contour[0][i] < 200);
		}

		// Undo restores the green in the picture and makes the mask opaque again at (10, 390);
		// redo brings back the cut mask.
		engine.undo(image);
		assertFalse(engine.canUndo());
		assertTrue(engine.canRedo());
		assertEquals(GREEN, image.getPixel(300, 100));
		engine.getMask(mask);
		assertEquals(255, alphaAt(mask, 10, 390));
		engine.redo(image);
		engine.getMask(mask);
		assertEquals(0, alphaAt(mask, 10, 390));

		Bitmap saved = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// With EFFECT_BACKGROUND the kept red part is copied and the green part comes out fully
		// transparent.
		engine.save(saved, SmartCutEngine.EFFECT_BACKGROUND);
		assertEquals(RED, saved.getPixel(50, 200));
		assertEquals(0, alphaAt(saved, 350, 200));
		SmartCutEngine.destroyInstance();
	}

	/**
	 * One gesture: a press, ten evenly spaced moves to the end point, then a release 200 ms after
	 * the press.
	 */
	private static void stroke(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * A confirmed trim leaves its mask for the cut-out editor that started it; no editor runs
	 * here, so the hand-off is cleared for the tests that open one.
	 */
	@After
	public void clearTheMaskHandOff() {
		AppConfig.getInstance().mMaskImageChanged = false;
		AppConfig.getInstance().mMaskImage = null;
	}

	/**
	 * Cuts first so the trim screen opens on an existing mask, then idles the main looper so that
	 * work posted during start-up has run.
	 */
	private ActivityController<SmartCutTrimActivity> trim() {
		Bitmap image = twoColours();
		SmartCutEngine.getInstance().loadImage(image);
		SmartCutEngine.getInstance().doSmartCut(strokes(), image,
				SmartCutEngine.Mode.CUT_REGION_ADD, false);
		ActivityController<SmartCutTrimActivity> c = Robolectric
				.buildActivity(SmartCutTrimActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void trimPenClearsEraserPaintsAndConfirmHandsTheMaskBack() {
		SmartCutTrimActivity activity = trim().get();
		RelativeLayout center = (RelativeLayout) activity.findViewById(R.id.viewcenter);
		SmartCutTrimView view = (SmartCutTrimView) center.getChildAt(0);
		Bitmap mask = view.getmMaskImage();
		// the 400 x 400 picture fits the view's width; image x = view x * scale
		float scale = view.getWidth() / 400f;
		float top = (view.getHeight() - 400 * scale) / 2;

		// The green half starts opaque in the mask; a pen stroke down image x 300, from y 150 to
		// 250, clears it at (300, 200).
		assertEquals(255, alphaAt(mask, 300, 200));
		stroke(view, 300 * scale, top + 150 * scale, 300 * scale, top + 250 * scale);
		assertEquals(0, alphaAt(mask, 300, 200));

		// The eraser works the other way over the red half, turning (100, 200) from transparent to
		// opaque.
		activity.findViewById(R.id.smartcut_bottom_ll_mainitem_2eraser).performClick();
		assertEquals(0, alphaAt(mask, 100, 200));
		stroke(view, 100 * scale, top + 150 * scale, 100 * scale, top + 250 * scale);
		assertEquals(255, alphaAt(mask, 100, 200));
		// the default brush is 42 wide on screen (70 at the last step): 30 to the side is outside
		int side = (int) (100 + 30 / scale);
		assertEquals(0, alphaAt(mask, side, 200));

		// Dragging the bar from its left edge to its right edge sets progress 100, the widest
		// brush: 70 wide, so 35 to each side, which reaches the pixel 30 screen px away.
		SeekBar brush = (SeekBar) activity.findViewById(R.id.editor_deblemish_seekbar);
		long t = SystemClock.uptimeMillis();
		float y = brush.getHeight() / 2f;
		brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				brush.getWidth() - 1, y, 0));
		brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP,
				brush.getWidth() - 1, y, 0));
		assertEquals(100, brush.getProgress());
		stroke(view, 100 * scale, top + 150 * scale, 100 * scale, top + 250 * scale);
		assertEquals(255, alphaAt(mask, side, 200));

		// Confirm finishes the screen and hands back the very bitmap the view edited, not a copy,
		// with the changed flag set.
		activity.findViewById(R.id.editor_button_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(AppConfig.getInstance().mMaskImageChanged);
		assertSame(mask, AppConfig.getInstance().mMaskImage);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "zh")
	public void inChineseTheTrimHelpPlaysByItselfAndCloses() throws Exception {
		// With the zh qualifier the help shows. Device.setUp gives the media player a 4 s clip
		// that is ready at once, so playback can start. The player and its MediaPlayer are
		// private, which is why they are read by reflection.
		host.Device.setUp();
		SmartCutTrimActivity activity = trim().get();
		View help = activity.findViewById(R.id.smartcut_help_view);
		assertEquals(View.VISIBLE, help.getVisibility());
		java.lang.reflect.Field player = SmartCutTrimActivity.class.getDeclaredField("mHelpPlayer");
		player.setAccessible(true);
		java.lang.reflect.Field media = com.ixtanex.hz.selfportrait.magicstick.MagicStickPlayer.class.getDeclaredField("mediaPlayer");
		media.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) media.get(player.get(activity))).isPlaying());
		activity.findViewById(R.id.tick_help_close).performClick();
		assertEquals(View.GONE, help.getVisibility());
	}

	@Test
	public void trimCancelHandsNothingBack() {
		SmartCutTrimActivity activity = trim().get();
		// Cancel also finishes the screen, but the AppConfig fields keep the values the @After
		// hook reset.
		activity.findViewById(R.id.editor_button_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(AppConfig.getInstance().mMaskImageChanged);
		assertEquals(null, AppConfig.getInstance().mMaskImage);
		assertNotNull(activity);
	}
}

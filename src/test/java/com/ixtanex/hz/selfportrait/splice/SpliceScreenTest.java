/*
 * Drives SplicePicActivity as the home screen opens it, with photos saved by Ui.savePhoto and
 * passed as the path list, and checks the pixels that its collage, free and strip views draw. A
 * save starts the share screen with a content URI, and the tests compare those URIs to tell
 * whether a save wrote a new picture or reused the last one. open keeps its controller in the
 * static opened so a test can end that screen's lifecycle. tearDown resets the AppConfig flags and
 * destroys the SpliceEngine singleton.
 */
package com.ixtanex.hz.selfportrait.splice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.splice.free.FreeView;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;
import com.ixtanex.hz.selfportrait.splice.mode.ModeView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SpliceScreenTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		AppConfig.getInstance().mIsFromWx = false;
		AppConfig.getInstance().mToDestroy = false;
		SpliceEngine.destroy();
	}

	/**
	 * Overwritten by every open, so it holds the controller of the latest screen.
	 */
	private static org.robolectric.android.controller.ActivityController<SplicePicActivity> opened;

	/** The splice screen as the home screen starts it, once its collage shows. */
	private static SplicePicActivity open(String... paths) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplicePicActivity.class);
		intent.putExtra("path", new ArrayList<String>(Arrays.asList(paths)));
		opened = Robolectric.buildActivity(SplicePicActivity.class, intent).setup();
		SplicePicActivity splice = opened.get();
		// A bad picture list closes the screen without adding the collage, so finishing also ends
		// the wait; callers check which of the two happened.
		Ui.waitUntil(() -> splice.isFinishing() || modeView(splice) != null);
		return splice;
	}

	private static SplicePicActivity redAndBlue() {
		return open(Ui.savePhoto("a.jpg", 120, 120, Color.RED), Ui.savePhoto("b.jpg", 160, 120, Color.BLUE));
	}

	private static ModeView modeView(SplicePicActivity splice) {
		ViewGroup draw = (ViewGroup) splice.findViewById(R.id.draw_view);
		// null until the collage view has been added as the first child of draw_view.
		return draw.getChildCount() > 0 ? (ModeView) draw.getChildAt(0) : null;
	}

	private static void assertColour(int expected, int actual) {
		// Ui.near allows some difference, since decoded JPEG colours need not come back exact; the
		// hex of the actual colour is the failure message.
		assertTrue(Integer.toHexString(actual), Ui.near(expected, actual));
	}

	private static Bitmap draw(View view) {
		// The view must be laid out, because createBitmap throws on a zero width or height.
		Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		return out;
	}

	private static int at(View view, float fx, float fy) {
		// fx and fy are fractions of the view, truncated to whole pixels: 0.25 of a 480-wide view
		// is x = 120.
		return draw(view).getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy));
	}

	/** The row item whose tag is tag. */
	private static View item(SplicePicActivity splice, int tag) {
		// Thumbnails in the row carry Integer tags; the frame test uses tag -1 as the entry that
		// takes the frame away.
		ViewGroup row = (ViewGroup) splice.findViewById(R.id.frame_thumb_list);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (Integer.valueOf(tag).equals(row.getChildAt(i).getTag())) {
				return row.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + tag);
	}

	private static void touch(View view, long down, int action, float x, float y) {
		// Every event of one gesture shares its down time and takes the current time as its event
		// time.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, down, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(view, down, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, down, MotionEvent.ACTION_UP, x1, y1);
	}

	private static FreeView free(SplicePicActivity splice) {
		// Clicking free_view_rl switches to the free style. The wait ends once the FreeView is
		// laid out and the pixel near its top middle is no longer transparent, that is, once its
		// background has been drawn.
		splice.findViewById(R.id.free_view_rl).performClick();
		FreeView free = (FreeView) ((ViewGroup) splice.findViewById(R.id.free_layout)).getChildAt(0);
		Ui.waitUntil(() -> free.getWidth() > 0 && at(free, 0.5f, 0.01f) != 0);
		return free;
	}

	@Test
	public void theCollageShowsThePicturesAndATemplateChangesIt() {
		SplicePicActivity splice = redAndBlue();
		assertEquals(splice.getString(R.string.template_name), ((TextView) splice.findViewById(R.id.num_info)).getText().toString());
		ModeView mode = modeView(splice);
		// The default template puts the pictures side by side, red in the left half and blue in
		// the right; template 1 stacks them.
		assertColour(Color.RED, at(mode, 0.25f, 0.5f));
		assertColour(Color.BLUE, at(mode, 0.75f, 0.5f));
		assertEquals(2, ((ViewGroup) splice.findViewById(R.id.frame_thumb_list)).getChildCount());

		item(splice, 1).performClick();
		assertColour(Color.RED, at(mode, 0.5f, 0.25f));
		assertColour(Color.BLUE, at(mode, 0.5f, 0.75f));
	}

	@Test
	public void aDragPansAPictureInItsCellAPinchZoomsItAndALongPressDragSwapsTwo() {
		// red with a green strip down its right eighth
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Canvas strip = new Canvas(picture);
		strip.clipRect(105, 0, 120, 120);
		strip.drawColor(Color.GREEN);
		SplicePicActivity splice = open(Ui.savePhoto(com.ixtanex.hz.selfportrait.util.StorageUtil.DIRECTORY, "strip.jpg", picture), Ui.savePhoto("b.jpg", 160, 120, Color.BLUE));
		ModeView mode = modeView(splice);
		// Centre of the left cell, where the drag and the long press both start.
		float cx = mode.getWidth() / 4f, cy = mode.getHeight() / 2f;
		// the left cell shows the red middle of the picture, the strip lies beyond its edge
		assertColour(Color.RED, at(mode, 0.48f, 0.5f));
		// 0.48 of the width lies just left of the border between the cells at 0.5. A 60 px drag to
		// the left pans the picture so the green strip comes into that spot.
		drag(mode, cx, cy, cx - 60, cy);
		assertColour(Color.GREEN, at(mode, 0.48f, 0.5f));
		assertColour(Color.BLUE, at(mode, 0.75f, 0.5f));

		// the cells of the two-row template are wide enough for two fingers: spread apart they
		// zoom the picture about their middle, pushing the strip out to the right
		item(splice, 1).performClick();
		float top = mode.getHeight() / 4f;
		// Baseline count of red pixels along the middle row of the upper cell.
		int before = reds(mode, top);
		long down = SystemClock.uptimeMillis();
		// The first finger stays at x 5, while the second starts at 175 and moves 13 px a step to
		// 175 + 6 x 13 = 253, spreading the pair apart.
		touch(mode, down, MotionEvent.ACTION_DOWN, 5, top);
		for (int step = 0; step <= 6; step++) {
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			mode.dispatchTouchEvent(Ui.twoFingers(down, action, 5, top, 175 + 13 * step, top));
		}
		mode.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, top, 253, top));
		touch(mode, down, MotionEvent.ACTION_UP, 5, top);
		assertTrue(reds(mode, top) > before + 10);

		item(splice, 0).performClick();
		draw(mode);
		down = SystemClock.uptimeMillis();
		touch(mode, down, MotionEvent.ACTION_DOWN, cx, cy);
		// Holding still for 1000 ms of main-looper time lets the long press fire before the move;
		// without it the move would pan instead.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		touch(mode, down, MotionEvent.ACTION_MOVE, cx * 2, cy);
		touch(mode, down, MotionEvent.ACTION_MOVE, cx * 3, cy);
		// The finger ends at cx x 3, the right cell's centre, so the pictures swap: blue on the
		// left, red on the right.
		touch(mode, down, MotionEvent.ACTION_UP, cx * 3, cy);
		assertColour(Color.BLUE, at(mode, 0.25f, 0.5f));
		assertColour(Color.RED, at(mode, 0.75f, 0.5f));

		// the strip shows them in the swapped order too, as it saves them
		splice.findViewById(R.id.link_view_rl).performClick();
		ImageView first = Ui.findAll(splice.findViewById(R.id.load_link_view), ImageView.class).get(0);
		assertColour(Color.BLUE, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5));
	}

	/** Red pixels along the row y. */
	private static int reds(ModeView mode, float y) {
		// Draws the view afresh and counts the pixels near red at each x of row y.
		Bitmap shot = draw(mode);
		int count = 0;
		for (int x = 0; x < mode.getWidth(); x++) {
			count += Ui.near(Color.RED, shot.getPixel(x, (int) y)) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void freePutsThePicturesAsStampsOnABackgroundThatAThumbnailChanges() {
		SplicePicActivity splice = redAndBlue();
		FreeView free = free(splice);
		assertEquals(splice.getString(R.string.splice_free), ((TextView) splice.findViewById(R.id.num_info)).getText().toString());
		// The top-middle sample stands for the background colour; choosing thumbnail 1 must change
		// it.
		int background = at(free, 0.5f, 0.01f);
		Bitmap shot = draw(free);
		boolean red = false, blue = false;
		// Every fourth pixel in both directions is sampled; finding both colours anywhere shows
		// that both pictures became stamps.
		for (int x = 0; x < shot.getWidth(); x += 4) {
			for (int y = 0; y < shot.getHeight(); y += 4) {
				red |= Ui.near(Color.RED, shot.getPixel(x, y));
				blue |= Ui.near(Color.BLUE, shot.getPixel(x, y));
			}
		}
		assertTrue(red && blue);

		item(splice, 1).performClick();
		Ui.waitUntil(() -> at(free, 0.5f, 0.01f) != background);
	}

	@Test
	public void linkStacksThePicturesInAStrip() {
		SplicePicActivity splice = redAndBlue();
		splice.findViewById(R.id.link_view_rl).performClick();
		assertEquals(View.VISIBLE, splice.findViewById(R.id.link_sl).getVisibility());
		assertEquals(View.GONE, splice.findViewById(R.id.frame_thumb_list).getVisibility());
		java.util.List<ImageView> images = Ui.findAll(splice.findViewById(R.id.load_link_view), ImageView.class);
		assertEquals(2, images.size());
		assertColour(Color.RED, ((BitmapDrawable) images.get(0).getDrawable()).getBitmap().getPixel(5, 5));
		assertColour(Color.BLUE, ((BitmapDrawable) images.get(1).getDrawable()).getBitmap().getPixel(5, 5));
		// The second picture sits below the first, either by its layout top or, when it is placed
		// by translation, by its Y.
		assertTrue(images.get(1).getTop() > images.get(0).getBottom() - 1 || images.get(1).getY() > images.get(0).getY());
	}

	@Test
	public void aFrameGoesOverTheCollageAndBehindTheStripAndNoneTakesItAway() {
		SplicePicActivity splice = redAndBlue();
		ModeView mode = modeView(splice);
		// Corner pixel before any frame; frame 0 must change it and item -1 must restore it
		// exactly.
		int corner = at(mode, 0.01f, 0.01f);
		splice.findViewById(R.id.frame_view_rl).performClick();
		item(splice, 0).performClick();
		assertNotEquals(corner, at(mode, 0.01f, 0.01f));
		item(splice, -1).performClick();
		assertEquals(corner, at(mode, 0.01f, 0.01f));

		splice.findViewById(R.id.link_view_rl).performClick();
		splice.findViewById(R.id.frame_view_rl).performClick();
		item(splice, 0).performClick();
		View strip = splice.findViewById(R.id.load_link_view);
		// In the strip, the frame is set as the background of the strip's last child.
		assertNotNull(((ViewGroup) strip).getChildAt(((ViewGroup) strip).getChildCount() - 1).getBackground());
		// the strip keeps its frame when its tab opens again
		splice.findViewById(R.id.mode_view_rl).performClick();
		splice.findViewById(R.id.link_view_rl).performClick();
		assertNotNull(((ViewGroup) strip).getChildAt(((ViewGroup) strip).getChildCount() - 1).getBackground());
	}

	@Test
	public void saveWritesThePictureAndOpensTheShareScreen() {
		SplicePicActivity splice = redAndBlue();
		splice.findViewById(R.id.save_splice).performClick();
		// Peeking waits without taking the intent; it is taken only once it is there.
		Ui.waitUntil(() -> shadowOf(splice).peekNextStartedActivity() != null);
		Intent share = shadowOf(splice).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent's data is a content URI whose _data column holds the saved file's path;
		// the saved picture must be 720 px wide.
		try (Cursor row = splice.getContentResolver().query(share.getData(), new String[] { "_data" }, null, null, null)) {
			assertTrue(row.moveToFirst());
			Bitmap saved = android.graphics.BitmapFactory.decodeFile(row.getString(0));
			assertEquals(720, saved.getWidth());
		}
	}

	private static Intent save(SplicePicActivity splice) {
		splice.findViewById(R.id.save_splice).performClick();
		Ui.waitUntil(() -> shadowOf(splice).peekNextStartedActivity() != null);
		// Takes the share intent, so each call returns the intent of its own save.
		return shadowOf(splice).getNextStartedActivity();
	}

	@Test
	public void movingAStampIsAChangeThatTheNextSaveWrites() {
		SplicePicActivity splice = redAndBlue();
		FreeView free = free(splice);
		android.net.Uri first = save(splice).getData();
		// A second save with no change returns the same URI, so nothing new was written.
		assertEquals(first, save(splice).getData());
		Bitmap shot = draw(free);
		int x = -1, y = -1;
		for (int i = 0; i < shot.getWidth() && x < 0; i += 2) {
			for (int j = 0; j < shot.getHeight(); j += 2) {
				if (Ui.near(Color.RED, shot.getPixel(i, j))) {
					// The columns are scanned with a step of 2, and the outer loop stops once x is
					// set; the 6 px offset moves the drag start from the stamp's first red pixel
					// to inside the stamp.
					x = i + 6;
					y = j + 6;
					break;
				}
			}
		}
		drag(free, x, y, x + 20, y + 20);
		assertNotEquals(first, save(splice).getData());
	}

	@Test
	public void eachStyleSharesItsOwnLastSaveAndAFrameIsAChange() {
		SplicePicActivity splice = redAndBlue();
		android.net.Uri collage = save(splice).getData();
		free(splice);
		// Switching style makes the next save write a new picture even without an edit, and going
		// back to the collage returns the URI saved for it.
		assertNotEquals(collage, save(splice).getData());
		splice.findViewById(R.id.mode_view_rl).performClick();
		assertEquals(collage, save(splice).getData());

		splice.findViewById(R.id.frame_view_rl).performClick();
		item(splice, 0).performClick();
		// Adding a frame counts as a change, so the save writes a new picture.
		assertNotEquals(collage, save(splice).getData());
	}

	@Test
	public void leavingWithoutTheDialogLeavesNoStampsForTheNextSplice() {
		SplicePicActivity splice = redAndBlue();
		save(splice);
		free(splice);
		save(splice);
		// With both styles saved, back finishes at once without the confirm dialog.
		splice.onBackPressed();
		assertTrue(splice.isFinishing());
		// The first screen is taken through destroy before the next open. A stamp count of exactly
		// 2 afterwards shows that none of its stamps remain in the shared SpliceEngine.
		opened.pause().stop().destroy();

		free(open(Ui.savePhoto("c.jpg", 120, 120, Color.GREEN), Ui.savePhoto("d.jpg", 120, 120, Color.YELLOW)));
		Ui.settle();
		ShadowLooper.idleMainLooper();
		assertEquals(2, SpliceEngine.getInstance().getStampCount());
	}

	@Test
	public void startedFromWeChatTheSavedPictureIsSentBack() {
		AppConfig.getInstance().mIsFromWx = true;
		// SENT is cleared so that its size counts only this save's send.
		WXAPIFactory.SENT.clear();
		SplicePicActivity splice = redAndBlue();
		splice.findViewById(R.id.save_splice).performClick();
		Ui.waitUntil(() -> shadowOf(splice).peekNextStartedActivity() != null);
		Intent home = shadowOf(splice).getNextStartedActivity();
		// Instead of opening the share screen, the save returns to MainActivity with CLEAR_TOP and
		// sends the picture through WXAPIFactory once.
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(1, WXAPIFactory.SENT.size());
	}

	@Test
	public void backWithChangesAsksFirst() {
		SplicePicActivity splice = redAndBlue();
		splice.onBackPressed();
		// Unsaved changes make back show the confirm dialog, and the screen stays open until
		// confirm is clicked.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(splice.isFinishing());
		assertEquals(splice.getString(R.string.common_cancel),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button_cancel)).getText().toString());
		assertEquals(splice.getString(R.string.common_confirm),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button_confirm)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button_confirm).performClick();
		assertTrue(splice.isFinishing());
	}

	@Test
	public void tooFewTooManyOrUnreadablePicturesCloseTheScreen() {
		String one = Ui.savePhoto("one.jpg", 120, 120, Color.RED);
		// One picture, ten pictures, and a readable picture paired with a missing one; each case
		// must close the screen with the edt_tst_load_failed toast.
		for (String[] paths : new String[][] { { one }, { one, one, one, one, one, one, one, one, one, one },
				{ one, one + ".missing" } }) {
			SplicePicActivity splice = open(paths);
			assertTrue(splice.isFinishing());
			assertEquals(splice.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
		}
	}
}

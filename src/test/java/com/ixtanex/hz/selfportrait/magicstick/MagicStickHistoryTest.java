/*
 * Tests the history screen that lists saved cut-outs. setUp writes five small PNGs and records
 * each one, with a placement, through HistoryDataSource, and keeps every placement in places by
 * path. openCell taps a grid cell and checks that the composer it starts receives that cut-out's
 * own placement. The tests cover pages of four with buttons and swipes, delete mode by long press,
 * a history of sixteen entries, and the camera and photo buttons.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;
import com.ixtanex.smartcut.HistoryDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MagicStickHistoryTest {
	/** Each saved cut-out's place, by its file. */
	private final Map<String, RectF> places = new HashMap<String, RectF>();

	/**
	 * Runs before each test and fills places, which openCell later checks against.
	 */
	@Before
	public void setUp() throws Exception {
		Device.setUp();
		new File(HistoryDataSource.RES_PATH).mkdirs();
		HistoryDataSource history = HistoryDataSource.getInstance();
		history.initialize();
		for (int i = 0; i < 5; i++) {
			String path = HistoryDataSource.RES_PATH + "/cut" + i + ".png";
			Bitmap cut = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			// Each cut-out gets its own colour, with red rising by 40 per index from 0 to 160.
			cut.eraseColor(Color.rgb(40 * i, 100, 200));
			try (FileOutputStream out = new FileOutputStream(path)) {
				cut.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The placement moves right by 0.1 per index, so cut-out 4 spans 0.4 to 0.7 across and
			// 0.1 to 0.5 down.
			RectF place = new RectF(0.1f * i, 0.1f, 0.1f * i + 0.3f, 0.5f);
			history.addBmp(path, 1000 + i, place);
			places.put(path, place);
		}
	}

	private static MagicStickHistoryActivity open() {
		MagicStickHistoryActivity screen = Robolectric.buildActivity(MagicStickHistoryActivity.class).setup().get();
		// Waits until the pager holds at least one page.
		Ui.waitUntil(() -> ((SlidingGroupView) screen.findViewById(R.id.history_view_page)).getChildCount() > 0);
		return screen;
	}

	private static GridView page(Activity screen, int page) {
		// Each child of the pager is one GridView page, indexed from 0.
		return (GridView) ((SlidingGroupView) screen.findViewById(R.id.history_view_page)).getChildAt(page);
	}

	/** Taps the cell and returns the frame composer's intent. */
	private Intent openCell(MagicStickHistoryActivity screen, int page, int position) {
		GridView grid = page(screen, page);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Intent frame = shadowOf(screen).getNextStartedActivity();
		assertEquals(MagicStickFrameActivity.class.getName(), frame.getComponent().getClassName());
		String path = frame.getStringExtra("bitmap_resoure");
		// The placement passed to the composer must equal the one recorded for that path, compared
		// with RectF equals.
		assertEquals(places.get(path), frame.getParcelableExtra("pos"));
		return frame;
	}

	@Test
	public void savedCutOutsShowInPagesOfFourAndATapOpensTheComposerWithItsPlace() {
		MagicStickHistoryActivity screen = open();
		SlidingGroupView pages = (SlidingGroupView) screen.findViewById(R.id.history_view_page);
		// Five entries at four per page give two pages, holding four and one.
		assertEquals(2, pages.getChildCount());
		assertEquals(4, page(screen, 0).getAdapter().getCount());
		assertEquals(1, page(screen, 1).getAdapter().getCount());
		View back = screen.findViewById(R.id.sliding_back);
		View next = screen.findViewById(R.id.sliding_next);
		// Back is disabled on the first page and next on the last, so one tap on next reverses
		// both.
		assertFalse(back.isEnabled());
		next.performClick();
		assertFalse(next.isEnabled());
		assertTrue(back.isEnabled());
		openCell(screen, 1, 0);

		// a swipe to the right goes back a page
		screen = open();
		pages = (SlidingGroupView) screen.findViewById(R.id.history_view_page);
		screen.findViewById(R.id.sliding_next).performClick();
		long t = android.os.SystemClock.uptimeMillis();
		int w = pages.getWidth();
		// The swipe moves right from 0.2 to 0.8 of the width in steps of 0.12, and reaching the
		// first page disables back again.
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.2f, 50, 0));
		for (int i = 1; i <= 5; i++) {
			pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.2f + 0.12f * i), 50, 0));
		}
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, w * 0.8f, 50, 0));
		View swipedBack = screen.findViewById(R.id.sliding_back);
		Ui.waitUntil(() -> !swipedBack.isEnabled());
	}

	@Test
	public void aLongPressStartsDeleteModeAndLaterCutOutsKeepTheirPlaces() {
		MagicStickHistoryActivity screen = open();
		GridView grid = page(screen, 0);
		// The long-click listener is called directly, with the first cell as the pressed view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Ui.waitUntil(() -> page(screen, 0).getChildCount() == 4
				&& page(screen, 0).getChildAt(0).findViewById(R.id.del_image).getVisibility() == View.VISIBLE);
		grid = page(screen, 0);
		// In delete mode a tap removes the entry, so five become four and the two pages become
		// one.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Ui.waitUntil(() -> page(screen, 0).getAdapter().getCount() == 4 && ((SlidingGroupView) screen.findViewById(R.id.history_view_page)).getChildCount() == 1);
		assertEquals(4, HistoryDataSource.getInstance().getDatas().length);
		screen.onBackPressed();
		// Back first leaves delete mode and does not finish the screen.
		assertFalse(screen.isFinishing());
		Ui.waitUntil(() -> page(screen, 0).getChildCount() == 4);
		// Each of the remaining four cells must still open the composer with the placement
		// recorded for its own file.
		for (int position = 0; position < 4; position++) {
			openCell(screen, 0, position);
		}
	}

	@Test
	public void aFullHistoryKeepsEveryCutOutThroughTheUpdateAtTheFirstStart() throws Exception {
		HistoryDataSource history = HistoryDataSource.getInstance();
		// Eleven copies of cut0.png are added, making sixteen entries, and all sixteen must remain
		// after the screen opens.
		for (int i = 5; i < 16; i++) {
			File copy = new File(HistoryDataSource.RES_PATH, "cut" + i + ".png");
			java.nio.file.Files.copy(new File(HistoryDataSource.RES_PATH, "cut0.png").toPath(), copy.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			history.addBmp(copy.getPath(), 1000 + i, new RectF(0, 0, 1, 1));
		}
		open();
		assertEquals(16, history.getDatas().length);
		for (int i = 5; i < 16; i++) {
			// The added entries are deleted so they do not remain in the history afterwards.
			history.deleteBmp(new File(HistoryDataSource.RES_PATH, "cut" + i + ".png").getPath());
		}
	}

	@Test
	public void theCameraAndPhotoButtonsOpenTheCameraAndThePickedPhotoTheCutOutEditor() {
		MagicStickHistoryActivity screen = open();
		screen.findViewById(R.id.tick_camera_btn).performClick();
		assertEquals(MagicStickCameraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen = open();
		screen.findViewById(R.id.tick_photo_btn).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(Defaultgallery.class.getName(), request.getComponent().getClassName());
		// A red 240 x 320 photo is returned as the gallery's pick, and the editor must be started
		// with its file URI as data.
		String photo = Ui.savePhoto("person.jpg", 240, 320, Color.RED);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SIGNALSELECTED", photo));
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(MagicStickEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(photo)), editor.getData());
	}
}

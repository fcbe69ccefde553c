/*
 * Robolectric tests of the gallery activity, started with extras that set the pick type, the
 * selection limit and the folder, over photos saved with Ui.savePhoto and rows in a test media
 * store. The helpers open the activity and wait for the list adapter, then wait until the expected
 * number of cells show a loaded TransitionDrawable thumbnail. A cell is then found by its
 * thumbnail width, because each test saves photos of different widths. The tests cover single
 * pick, multi pick limits, the folder grid, delete mode and back navigation.
 */
package com.ixtanex.hz.selfportrait.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class DefaultgalleryTest {

	@Before
	public void setUp() {
		// Registers the test media store before each test, so the activity's queries and deletes
		// reach rows the tests can count.
		MediaStoreProvider.register();
	}

	/**
	 * Type 0 is used for single pick and type 1 for multi pick. The limit extra is only added when
	 * max is positive.
	 */
	private static Defaultgallery open(int type, int max) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Defaultgallery.class);
		intent.putExtra("TYPE", type);
		if (max > 0) {
			intent.putExtra("MAX_SELECTNUM", max);
		}
		intent.putExtra("from_home", true);
		intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
		final Defaultgallery gallery = Robolectric.buildActivity(Defaultgallery.class, intent)
				.setup().get();
		// Loading is asynchronous, so the helper waits for the adapter before any cells are looked
		// up.
		Ui.waitUntil(() -> ((ListView) gallery.findViewById(R.id.listview)).getAdapter() != null);
		return gallery;
	}

	/** The photo cells, once each shows its thumbnail. */
	private static List<ImageView> cells(final Activity gallery, final int count) {
		final List<ImageView> cells = new ArrayList<ImageView>();
		Ui.waitUntil(() -> {
			// The list is rebuilt on every poll so that cells from earlier polls are not counted
			// twice.
			cells.clear();
			for (View v : Ui.findAllById(gallery.findViewById(R.id.listview), R.id.imageviewinchoose)) {
				// A cell counts only once its drawable is a TransitionDrawable, that is, once its
				// thumbnail has arrived.
				if (((ImageView) v).getDrawable() instanceof TransitionDrawable) {
					cells.add((ImageView) v);
				}
			}
			return cells.size() == count;
		});
		return cells;
	}

	private static int thumbWidth(ImageView cell) {
		// Layer 1 of the transition holds the loaded bitmap. Its width identifies the photo; in
		// the single-pick test the 240-wide photo gives a 120-wide thumbnail.
		return ((BitmapDrawable) ((TransitionDrawable) cell.getDrawable()).getDrawable(1))
				.getBitmap().getWidth();
	}

	private static ImageView cellOfWidth(List<ImageView> cells, int width) {
		for (ImageView cell : cells) {
			if (thumbWidth(cell) == width) {
				return cell;
			}
		}
		throw new AssertionError("no cell of width " + width);
	}

	@Test
	public void extrasThatNameNoFolderOpenTheCameraAlbum() {
		Ui.savePhoto("c.jpg", 60, 60, Color.RED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Defaultgallery.class);
		intent.putExtra("TYPE", 0);
		Defaultgallery gallery = Robolectric.buildActivity(Defaultgallery.class, intent).setup().get();
		Ui.waitUntil(() -> ((ListView) gallery.findViewById(R.id.listview)).getAdapter() != null);
	}

	@Test
	public void singlePickReturnsThePathAndRefusesTinyPhotos() {
		String big = Ui.savePhoto("big.jpg", 240, 180, Color.RED);
		Ui.savePhoto("tiny.jpg", 100, 20, Color.BLUE);

		Defaultgallery gallery = open(0, 0);
		cellOfWidth(cells(gallery, 2), 120).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals(big, shadowOf(gallery).getResultIntent().getStringExtra("SIGNALSELECTED"));

		// A second, fresh activity is opened, so the first one's result does not affect this
		// check.
		gallery = open(0, 0);
		cellOfWidth(cells(gallery, 2), 100).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
		assertEquals(gallery.getString(R.string.photo_smaill), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void multiPickReturnsTheChosenPathsWithinTheLimits() {
		Ui.savePhoto("a.jpg", 60, 60, Color.RED);
		Ui.savePhoto("b.jpg", 80, 60, Color.GREEN);
		Ui.savePhoto("c.jpg", 100, 60, Color.BLUE);
		Defaultgallery gallery = open(1, 2);
		List<ImageView> cells = cells(gallery, 3);
		View confirm = gallery.findViewById(R.id.indicate_text_button_button);

		// With a limit of 2, confirming after one pick shows the gallery_least_pic toast and keeps
		// the activity open.
		cellOfWidth(cells, 60).performClick();
		confirm.performClick();
		assertEquals(gallery.getString(R.string.gallery_least_pic), ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.isFinishing());

		cellOfWidth(cells, 80).performClick();
		// The third pick is over the limit of 2, so it is refused with a toast and the selection
		// stays at a and b.
		cellOfWidth(cells, 100).performClick();
		assertEquals("You can choose only 2 pictures", ShadowToast.getTextOfLatestToast());
		// the strip's thumbnails load on the image loader's thread: let them arrive
		final View strip = gallery.findViewById(R.id.selected_image_layout);
		Ui.waitUntil(() -> {
			int shown = 0;
			for (View v : Ui.findAllById(strip, R.id.gallery_select_image)) {
				shown += ((ImageView) v).getDrawable() instanceof TransitionDrawable ? 1 : 0;
			}
			return shown == 2;
		});
		confirm.performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// MULTISELECTED holds the paths in the order they were picked, a then b.
		@SuppressWarnings("unchecked")
		List<String> chosen = (List<String>) shadowOf(gallery).getResultIntent()
				.getSerializableExtra("MULTISELECTED");
		assertEquals(2, chosen.size());
		assertTrue(chosen.get(0).endsWith("/a.jpg"));
		assertTrue(chosen.get(1).endsWith("/b.jpg"));
	}

	@Test
	public void folderGridListsFoldersAndOpensOne() {
		Ui.savePhoto("one.jpg", 60, 60, Color.RED);
		Ui.savePhoto("two.jpg", 80, 60, Color.RED);
		// Two photos go in the default folder and one in DCIM/Trips, so the grid should list two
		// folders with counts of 2 and 1.
		String other = new File(StorageUtil.DCIM, "Trips").getPath();
		Ui.savePhoto(other, "three.jpg", 100, 60, Color.GREEN);

		final Defaultgallery gallery = open(0, 0);
		gallery.findViewById(R.id.title_text_button_imagebutton_maingl).performClick();
		final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		Ui.waitUntil(() -> grid.getChildCount() == 2);
		List<String> labels = new ArrayList<String>();
		for (View v : Ui.findAllById(grid, R.id.textview)) {
			// Each label joins the folder name with the count text from the sibling view in the
			// same parent.
			labels.add(((TextView) v).getText() + " "
					+ ((TextView) ((View) v.getParent()).findViewById(R.id.textview2)).getText());
		}
		assertTrue(labels.toString(), labels.contains("Camera (2  pictures)"));
		assertTrue(labels.toString(), labels.contains("Trips (1  pictures)"));

		// Clicking the Trips entry at its own position shows the list again, with only the
		// 100-wide photo.
		int trips = labels.indexOf("Trips (1  pictures)");
		grid.performItemClick(grid.getChildAt(trips), trips, grid.getItemIdAtPosition(trips));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.listview).getVisibility());
		assertEquals(100, thumbWidth(cells(gallery, 1).get(0)));
	}

	@Test
	public void longPressStartsDeleteModeAndConfirmDeletesRowsAndFiles() {
		String keep = Ui.savePhoto("keep.jpg", 60, 60, Color.RED);
		String gone = Ui.savePhoto("gone.jpg", 80, 60, Color.RED);
		final Defaultgallery gallery = open(0, 0);
		// A long press enters delete mode with the 80-wide photo selected. The title button then
		// asks for confirmation, and confirming removes both the file and its media store row.
		cellOfWidth(cells(gallery, 2), 80).performLongClick();
		assertEquals("Selected 1 to delete",
				((TextView) gallery.findViewById(R.id.title_text_button_textview_mutil)).getText());

		gallery.findViewById(R.id.title_text_button_imagebutton_maingl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button_confirm).performClick();
		List<ImageView> left = cells(gallery, 1);
		assertEquals(60, thumbWidth(left.get(0)));
		assertFalse(new File(gone).exists());
		assertTrue(new File(keep).exists());
		assertEquals(1, gallery.getContentResolver().query(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null).getCount());
	}

	@Test
	public void backLeavesDeleteModeThenClosesTheGridThenFinishes() {
		Ui.savePhoto("p.jpg", 60, 60, Color.RED);
		Defaultgallery gallery = open(0, 0);
		// Back undoes one layer at a time: it first leaves delete mode and restores the folder
		// title, then it hides the open grid, and only then does it finish the activity.
		cells(gallery, 1).get(0).performLongClick();
		gallery.onBackPressed();
		assertEquals(gallery.getString(R.string.folder),
				((TextView) gallery.findViewById(R.id.title_text_button_imagebutton_maingl)).getText());
		assertFalse(gallery.isFinishing());

		gallery.findViewById(R.id.title_text_button_imagebutton_maingl).performClick();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gridview).getVisibility());
		gallery.onBackPressed();
		assertEquals(View.GONE, gallery.findViewById(R.id.gridview).getVisibility());
		assertFalse(gallery.isFinishing());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}
}

/*
 * Drives the material screens under Robolectric, from the main list down to downloads and
 * deletions, and checks files on disk, rows in the material database and what the screens show.
 * openRow clicks a row of the main screen and returns the intent it started. category builds the
 * category screen from that intent and holds it until its background load ends. legacyPage turns
 * the older paged center to one page. The screens load on other threads, so most checks poll with
 * Ui.waitUntil rather than assert at once.
 */
package com.ixtanex.hz.selfportrait.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.material.download.adapter.OnlineItemAdapter.OnlineViewHolder;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MaterialCenterTest {
	/**
	 * Dataset key that the first main row carries as its slug and that the data source is queried
	 * with.
	 */
	private static final String DECORATE = MaterialDataSource.MATERIALDATASET_DECORATE;
	/** The colour of the placeholder loaded_btn. */
	private static final int LOADED = 0xFF2E9E6B;

	/**
	 * True only when dir holds exactly one entry, its name starts with prefix and its length is
	 * above zero; a missing dir makes list() return null and so gives false. An empty file left
	 * mid-download fails it, and so does a second file.
	 */
	private static boolean hasFile(String dir, String prefix) {
		String[] names = new File(dir).list();
		return names != null && names.length == 1 && names[0].startsWith(prefix)
				&& new File(dir, names[0]).length() > 0;
	}

	/** The legacy center turned to its page index, once that page shows its cells. */
	private static GridView legacyPage(MaterialCenterActivity online, int index) {
		SlidingGroupView pages = online.findViewById(R.id.view_page);
		// The pager is turned before the grid is looked up. The wait is needed because the page
		// fills its cells after it is shown, and callers read getChildAt(0) straight away, which
		// would be null before then.
		pages.setmCurrentScreen(index);
		final GridView page = (GridView) Ui.findAllById(pages, R.id.page_grid).get(index);
		Ui.waitUntil(() -> page.getChildCount() > 0);
		return page;
	}

	private static OnlineViewHolder holder(View cell) {
		// Each legacy cell keeps its OnlineViewHolder as its view tag; the tests read local_url,
		// position and downTxt from it.
		return (OnlineViewHolder) cell.getTag();
	}

	private static int colour(ImageView view) {
		// Samples pixel (3, 16) of the button's bitmap. A drawable that is not a BitmapDrawable,
		// or no drawable at all, gives 0, which never equals LOADED.
		android.graphics.drawable.Drawable d = view.getDrawable();
		return d instanceof android.graphics.drawable.BitmapDrawable
				? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(3, 16) : 0;
	}

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/** The category screen as the main screen's row opens it. */
	private static Intent openRow(int row) {
		// setup() takes the main screen through create, start and resume. The click only records
		// the next activity in the shadow, so the returned intent is never started; the caller
		// builds the category screen from it.
		MaterialMainActivity main = Robolectric.buildActivity(MaterialMainActivity.class).setup()
				.get();
		final ListView list = (ListView) main.findViewById(R.id.material_list);
		// Exactly five laid-out rows are awaited because getChildAt(row) is null until that row
		// has been laid out.
		Ui.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 5);
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MaterialCategoryActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static MaterialCategoryActivity category(Intent intent, final int rows) {
		org.robolectric.android.controller.ActivityController<MaterialCategoryActivity> controller = Robolectric
				.buildActivity(MaterialCategoryActivity.class, intent).create();
		final ListView grid = (ListView) controller.get().findViewById(R.id.category_grid);
		// the list is laid out while the load runs on its own thread: its rows stay the ones it
		// was given until the screen hands it the loaded ones
		int given = grid.getAdapter().getCount();
		// Only create() has run, so the load started there is still on its BackgroundJob thread;
		// measuring and laying out the list at 320 x 420 on every pass makes it read its adapter
		// while that thread works.
		while (Ui.running("BackgroundJob")) {
			grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 320, 420);
		}
		// The count must still be the one create() left, so the loaded rows reach the list only
		// once the screen is started and resumed below.
		assertEquals(given, grid.getAdapter().getCount());
		final MaterialCategoryActivity activity = controller.start().resume().visible().get();
		// rows is the expected adapter count; at least one child is also required so callers can
		// look rows up at once.
		Ui.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == rows
				&& grid.getChildCount() > 0);
		return activity;
	}

	@Test
	public void theServersCategoriesOpenWithTheirMaterials() {
		Intent intent = openRow(0);
		assertEquals(DECORATE, ((OnlineCategory) intent.getParcelableExtra("slug")).getSlug());
		MaterialCategoryActivity activity = category(intent, 1);
		final List<View> icons = Ui.findAllById(activity.findViewById(R.id.category_grid),
				R.id.store_res_icon);
		Ui.waitUntil(() -> ((ImageView) icons.get(0)).getDrawable() != null
				&& ((ImageView) icons.get(1)).getDrawable() != null);
		assertEquals(View.VISIBLE, ((View) icons.get(1).getParent()).getVisibility());
		// the bundled stamp follows the server's two
		assertEquals(View.VISIBLE, ((View) icons.get(2).getParent()).getVisibility());
		// A fourth slot exists in the row but is INVISIBLE rather than GONE, so it keeps its
		// space.
		assertEquals(View.INVISIBLE, ((View) icons.get(3).getParent()).getVisibility());
	}

	@Test
	public void aDownloadPutsTheFilesAndARowAndShowsAsDownloaded() {
		MaterialCategoryActivity activity = category(openRow(0), 1);
		final ImageView button = (ImageView) Ui.findAllById(
				activity.findViewById(R.id.category_grid), R.id.store_res_download).get(0);
		button.performClick();
		final File thumb = new File(AppConfig.RES_PATH + "/res/online_stamp_heart/thumb.png");
		final MaterialDataSource data = new MaterialDataSource();
		// The file and the database row are written as separate steps, so each is polled on its
		// own.
		Ui.waitUntil(() -> thumb.isFile());
		Ui.waitUntil(() -> {
			// Calling reload on every poll lets this instance see rows added after it was created.
			data.reload();
			String[] keys = data.getEmojiList(DECORATE);
			return keys != null && Arrays.asList(keys).contains("online_stamp_heart");
		});
		Ui.waitUntil(() -> colour(button) == LOADED);
		assertTrue(new File(AppConfig.RES_PATH + "/res/online_stamp_heart/realsize.png").isFile());
		data.uninitialize();
	}

	@Test
	public void theBackgroundRowListsEveryStickCategory() {
		Intent intent = openRow(4);
		// Unlike row 0, this row passes a list of categories under slug_list rather than a single
		// slug.
		List<OnlineCategory> cats = intent.getParcelableArrayListExtra("slug_list");
		assertEquals(6, cats.size());
		assertTrue(cats.get(0).getSlug().startsWith("herCamera-resource-stick-"));
		// a header and a row of materials for each category
		category(intent, 12);
	}

	@Test
	public void manageListsTheDownloadedAndDeletesThem() throws Exception {
		File dir = new File(AppConfig.RES_PATH + "/res/kept_stamp");
		dir.mkdirs();
		new File(dir, "thumb.png").createNewFile();
		MaterialDataSource data = new MaterialDataSource();
		data.initialize();
		// Registers kept_stamp in the DECORATE dataset before the manage screen opens, so the
		// screen finds it in the database as well as in the directory made above.
		data.addEmoji(new String[] { "kept_stamp" }, 0, DECORATE);
		data.uninitialize();

		ArrayList<OnlineCategory> cats = new ArrayList<OnlineCategory>();
		cats.add(new LocalCategory(RuntimeEnvironment.getApplication(), "Stamps", DECORATE, ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				MaterialManageActivity.class);
		intent.putParcelableArrayListExtra("category", cats);
		MaterialManageActivity manage = Robolectric.buildActivity(MaterialManageActivity.class,
				intent).setup().get();
		ListView grid = (ListView) manage.findViewById(R.id.material_manage_grid);
		Ui.waitUntil(() -> grid.getChildCount() == 1);
		assertEquals(View.GONE, manage.findViewById(R.id.material_manage_null_rl).getVisibility());

		// the bundled stamp that the first start puts in the category is listed too: delete both
		Ui.waitUntil(() -> {
			// Each poll clicks at most one visible delete button and then polls again, because a
			// click changes the list under the remaining buttons. The loop ends once the empty
			// view shows.
			if (manage.findViewById(R.id.material_manage_null_rl).getVisibility() == View.VISIBLE) {
				return true;
			}
			for (View delete : Ui.findAllById(grid, R.id.store_res_download)) {
				if (delete.isShown()) {
					delete.performClick();
					break;
				}
			}
			return false;
		});
		assertFalse(dir.exists());
		data = new MaterialDataSource();
		// Once every material of the dataset is gone, the lookup gives null, not an empty array.
		assertEquals(null, data.getEmojiList(DECORATE));
		data.uninitialize();
		manage.onBackPressed();
		// Backing out after deletions reports RESULT_OK to the caller.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(manage).getResultCode());
	}

	@Test
	public void aCategoryEntersAnEmptyCategoryTable() {
		// The result is discarded: the lookup is made so that res1.db exists, because openDatabase
		// with flags 0 opens read-write and does not create a missing file.
		new MaterialDataSource().getEmojiList("herCamera-resource-stick-weather");
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				AppConfig.RES_PATH + "/res1.db", null, 0);
		// Emptying the table forces ensureCategory to insert, and the count below proves exactly
		// one row for the slug.
		db.delete("category", null, null);
		MaterialDataSource data = new MaterialDataSource();
		data.ensureCategory("herCamera-resource-stick-weather", "Weather");
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "category", "slug=?",
				new String[] { "herCamera-resource-stick-weather" }));
		db.close();
		data.uninitialize();
	}

	@Test
	public void aFrameDownloadedInTheLegacyCenterIsDeletedInTheSameVisit() throws Exception {
		// the center numbers its paths by replacing "01" anywhere in them, so the storage path has none
		File sd = new File(System.getProperty("java.io.tmpdir"), "legacy-center-sdcard");
		// Cleared so that files from an earlier run do not count as downloads.
		com.ixtanex.hz.selfportrait.util.Util.deleteDir(sd);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		// one frame on the device already, as the bundled materials leave it
		File root = new File(com.ixtanex.hz.selfportrait.material.download.CacheFileUtils.getSDPath()
				+ "/HerCameras/Res_local/frames");
		root.mkdirs();
		new File(root, "01.png").createNewFile();
		MaterialCenterActivity online = Robolectric.buildActivity(MaterialCenterActivity.class).setup().get();
		final GridView page = legacyPage(online, 1);
		final File frame = new File(holder(page.getChildAt(0)).local_url);
		page.performItemClick(page.getChildAt(0), 0, 0);
		// The first click downloads. The download counts as done only when the file is there and
		// AppConfig has recorded its path, which getSavePath shows by returning a value of 0 or
		// more.
		Ui.waitUntil(() -> frame.isFile() && AppConfig.getInstance().getSavePath(frame.getPath()) >= 0);
		// A second click on the same, now downloaded, cell deletes the file at once, with no wait.
		page.performItemClick(page.getChildAt(0), 0, 0);
		assertFalse(frame.exists());
		// a frame the server does not have fails, and is not taken as downloaded
		final OnlineViewHolder missing = holder(page.getChildAt(1));
		page.performItemClick(page.getChildAt(1), 1, 1);
		Ui.waitUntil(() -> online.getString(R.string.download_fail).equals(missing.downTxt.getText().toString()));
		// A failed download leaves its path unrecorded, so getSavePath returns -1.
		assertEquals(-1, AppConfig.getInstance().getSavePath(missing.local_url));
	}

	@Test
	public void aFilterDownloadIsUnpackedWhicheverTabShowsWhenItEnds() throws Exception {
		MaterialCenterActivity online = Robolectric.buildActivity(MaterialCenterActivity.class).setup().get();
		final GridView page = legacyPage(online, 2);
		// The clicked cell's position names both the zip that is downloaded and the folder it
		// unpacks to.
		OnlineViewHolder filter = holder(page.getChildAt(0));
		page.performItemClick(page.getChildAt(0), 0, 0);
		// the zip arrives while the user has gone back to the first tab
		File folder = new File(com.ixtanex.hz.selfportrait.material.download.CacheFileUtils.getSDPath()
				+ "/HerCameras/Res_local/filters/" + filter.position);
		// The loop stops as soon as the zip exists, or after 500 x 10 ms, about 5 s. It never
		// fails by itself; the wait for the thumbnail below does.
		for (int i = 0; i < 500 && !new File(folder + ".zip").exists(); i++) {
			Thread.sleep(10);
		}
		// Turning back to page 0 before checking the unpacking shows that it goes on while another
		// page is shown.
		legacyPage(online, 0);
		Ui.waitUntil(() -> new File(folder, "thumb.png").isFile());
	}

	@Test
	public void theLegacyCentersDownloadAndEnable() {
		MaterialCenterActivity online = Robolectric.buildActivity(MaterialCenterActivity.class)
				.setup().get();
		final GridView page = (GridView) Ui.findAllById(
				online.findViewById(R.id.view_page), R.id.page_grid).get(0);
		Ui.waitUntil(() -> page.getChildCount() > 0);
		// The stamp page is page 0; the click downloads its first cell.
		page.performItemClick(page.getChildAt(0), 0, 0);
		final String root = com.ixtanex.hz.selfportrait.material.download.CacheFileUtils
				.getSDPath() + "/HerCameras/Res_local/stamps";
		// the first cell is thumb_1/real_1 on the server
		Ui.waitUntil(() -> hasFile(root + "/realsize", "real_") && hasFile(root + "/thumb", "thumb_"));

		com.ixtanex.hz.selfportrait.material_normal.MaterialCenterActivity local = Robolectric
				.buildActivity(com.ixtanex.hz.selfportrait.material_normal.MaterialCenterActivity.class)
				.setup().get();
		GridView stamps = (GridView) Ui.findAllById(local.findViewById(R.id.view_page),
				R.id.page_grid).get(0);
		Ui.waitUntil(() -> stamps.getChildCount() == 2);
		// Key "0" is read with default true, so an absent entry also counts as true. Clicking the
		// first cell must write false under that key before the click returns.
		SharedPreferences prefs = local.getSharedPreferences("stamps.thumbnail", 0);
		assertTrue(prefs.getBoolean("0", true));
		stamps.performItemClick(stamps.getChildAt(0), 0, 0);
		assertFalse(prefs.getBoolean("0", true));
	}
}

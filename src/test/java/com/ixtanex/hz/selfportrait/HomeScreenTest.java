/*
 * Robolectric tests for the home screen buttons, each checked by the activity its tap starts. The
 * photo flows go through the real gallery screen, whose result is fed back with receiveResult as
 * the system would deliver it. Photos are saved first with Ui.savePhoto so the gallery has
 * something to list. One test writes an update offer into the "umeng.settings" property, and
 * tearDown clears it.
 */
package com.ixtanex.hz.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtanex.hz.selfportrait.camera.FilterCameraActivity;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickCameraActivity;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickHistoryActivity;
import com.ixtanex.hz.selfportrait.material.MaterialDataSource;
import com.ixtanex.hz.selfportrait.splice.SplicePicActivity;
import com.ixtanex.hz.selfportrait.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import host.Device;
import host.Start;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		System.clearProperty("umeng.settings");
	}

	/**
	 * Fails at once if the tap started nothing, so callers can read the component without null
	 * checks.
	 */
	private static Intent tap(Activity home, int id) {
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Opens the gallery as the home screen asked, taps photos in it and hands back its answer. */
	private static Intent pick(MainActivity home, Intent request, int photos, boolean confirm) {
		// Built from the home screen's own request, so the gallery sees the same extras, such as
		// TYPE.
		Defaultgallery gallery = Robolectric.buildActivity(Defaultgallery.class, request).setup().get();
		Ui.waitUntil(() -> ((ListView) gallery.findViewById(R.id.listview)).getAdapter() != null);
		// A cell counts as loaded once its drawable is a TransitionDrawable; the wait needs
		// exactly `photos` of them, so an extra photo on the device makes it fail.
		Ui.waitUntil(() -> {
			int shown = 0;
			for (View v : Ui.findAllById(gallery.findViewById(R.id.listview), R.id.imageviewinchoose)) {
				shown += ((ImageView) v).getDrawable() instanceof TransitionDrawable ? 1 : 0;
			}
			return shown == photos;
		});
		// Every listed cell is clicked, which selects all saved photos.
		for (View cell : Ui.findAllById(gallery.findViewById(R.id.listview), R.id.imageviewinchoose)) {
			cell.performClick();
		}
		// Single-photo picks end with the tap; multi-photo picks need the confirm button.
		if (confirm) {
			gallery.findViewById(R.id.indicate_text_button_button).performClick();
		}
		assertTrue(gallery.isFinishing());
		// Hands the gallery's result code and intent to the home screen under the original
		// request, which decides the next screen.
		shadowOf(home).receiveResult(request, shadowOf(gallery).getResultCode(),
				shadowOf(gallery).getResultIntent());
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void theStartReachesTheHomeScreen() throws Exception {
		// Runs the whole start sequence through host.Start; the test passes if it returns without
		// throwing.
		new Start().start();
	}

	@Test
	public void cameraOpensTheFilterCamera() {
		assertEquals(FilterCameraActivity.class.getName(), tap(Ui.home(), R.id.home_camera).getComponent().getClassName());
	}

	@Test
	public void beautifyPicksAPhotoAndOpensTheEditorWithIt() {
		String photo = Ui.savePhoto("face.jpg", 240, 180, Color.RED);
		MainActivity home = Ui.home();
		Intent request = tap(home, R.id.home_beautify);
		assertEquals(Defaultgallery.class.getName(), request.getComponent().getClassName());
		// One photo and no confirm: for beautify the single tap is the choice.
		Intent editor = pick(home, request, 1, false);
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		// The editor gets the picked photo as a file Uri and the from_home flag set.
		assertEquals(Uri.fromFile(new File(photo)), editor.getData());
		assertTrue(editor.getBooleanExtra("from_home", false));
	}

	@Test
	public void splicePicksPhotosAndOpensTheSpliceScreenWithThem() {
		String a = Ui.savePhoto("a.jpg", 120, 120, Color.RED);
		String b = Ui.savePhoto("b.jpg", 160, 120, Color.BLUE);
		MainActivity home = Ui.home();
		Intent request = tap(home, R.id.home_splice);
		// TYPE 1 asks the gallery for several photos.
		assertEquals(1, request.getIntExtra("TYPE", 0));
		Intent splice = pick(home, request, 2, true);
		assertEquals(SplicePicActivity.class.getName(), splice.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<String> paths = (List<String>) splice.getSerializableExtra("path");
		assertEquals(2, paths.size());
		// Both paths must be present; their order is not checked.
		assertTrue(paths.containsAll(Arrays.asList(a, b)));
	}

	@Test
	public void magicStickOpensTheCameraOutsideChinese() {
		// The same button opens the camera under the default locale and the history under zh.
		assertEquals(MagicStickCameraActivity.class.getName(), tap(Ui.home(), R.id.home_material).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "zh")
	public void magicStickOpensTheHistoryInChinese() {
		assertEquals(MagicStickHistoryActivity.class.getName(), tap(Ui.home(), R.id.home_material).getComponent().getClassName());
	}

	@Test
	public void theFirstStartUnpacksTheBundledMaterialsIntoTheDatabase() {
		// After one tap on the material button, the bundled files must be on disk under
		// RES_PATH/res and their names listed by category in the database.
		Ui.home().findViewById(R.id.home_material).performClick();
		assertTrue(new File(AppConfig.RES_PATH, "res/bundled_weather_1/image.jpg").isFile());
		assertTrue(new File(AppConfig.RES_PATH, "res/bundled_stamp_heart/realsize.png").isFile());
		MaterialDataSource data = new MaterialDataSource();
		// initialize and uninitialize bracket the lookups.
		data.initialize();
		assertTrue(Arrays.asList(data.getEmojiList("herCamera-resource-stick-weather")).contains("bundled_weather_1"));
		assertTrue(Arrays.asList(data.getEmojiList("herCamera-resource-material-filter-center")).contains("bundled_filter_grey"));
		data.uninitialize();
	}

	@Test
	public void backWithAnUpdateOfferedShowsTheDialogAndDownloadsIt() throws Exception {
		// Same settings format as HomeJobsTest.offer: version 9.9 of 5 MB from the given path.
		File settings = File.createTempFile("umeng", ".properties");
		try (FileWriter out = new FileWriter(settings)) {
			out.write("update.version=9.9\nupdate.size=5242880\nupdate.log=Faster\n"
					+ "update.path=http://www.appvendor.example/resource/download/nfjKnlhLe29\n");
		}
		System.setProperty("umeng.settings", settings.getPath());
		MainActivity home = Ui.home();
		// Back with an update offered shows the update dialog instead of simply leaving.
		home.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_rightbutton).performClick();
		// Confirming finishes the home screen while the download goes on and writes update_9.9.apk
		// to the cache.
		assertTrue(home.isFinishing());
		File apk = new File(home.getCacheDir(), "umeng_update/update_9.9.apk");
		Ui.waitUntil(apk::isFile);
	}
}

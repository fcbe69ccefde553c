/*
 * Drives the share screen against StubServer and WXAPIFactory's SENT list. It covers the list of
 * targets, the sign-in, place and post from row 0, the touch points of a row, and the picture
 * message from row 3. setUp gives every test the same red photo with GPS tags and a cleared
 * request log.
 */
package com.ixvovo.ucomm.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Uri mPhoto;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// The log is cleared so that the last request seen belongs to this test.
		StubServer.requests().clear();
		String path = Ui.savePhoto("share.jpg", 120, 90, Color.RED);
		ExifInterface exif = new ExifInterface(path);
		// 31 deg 14 min N and 121 deg 28 min E, which come out as 31 + 14/60 = 31.2333 and 121 +
		// 28/60 = 121.4667 in the place box.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		mPhoto = Uri.fromFile(new java.io.File(path));
	}

	private ShareActivity share() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.setData(mPhoto);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	@Test
	public void theShareScreenListsItsTargets() {
		ListView list = (ListView) share().findViewById(R.id.share_list);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void sinaSignsInAddsThePlaceAndPostsTextAndPicture() {
		ShareActivity activity = share();
		// Row 0 is opened directly, with an empty two-slot points array.
		activity.onClick(0, new Point[2]);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final CheckBox place = (CheckBox) dialog.findViewById(R.id.place_check);
		place.setChecked(true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// The place is filled in asynchronously, so the test waits for the text to appear.
		Ui.waitUntil(() -> place.getText().toString().equals("31.2333, 121.4667"));
		((EditText) dialog.findViewById(R.id.edit_share)).setText("Hello");
		dialog.findViewById(R.id.dialog_send).performClick();
		Ui.waitUntil(() -> activity.getString(R.string.share_succ)
				.equals(ShadowToast.getTextOfLatestToast()));
		StubServer.Request post = StubServer.requests().get(StubServer.requests().size() - 1);
		assertEquals("POST", post.method);
		assertTrue(post.path, post.path.startsWith("/sns/sina/share?text=Hello"));
		assertTrue(post.path, post.path.contains("&lat=31.23"));
		// The body starts with 0xFF, the first byte of a JPEG marker, so the picture is sent as
		// raw image bytes.
		assertEquals((byte) 0xFF, post.body[0]);
	}

	@Test
	public void aRowTapHandsOnWhereItWasPressedAndReleased() {
		// A one-slot array lets the lambda pass the points out of the listener.
		final Point[][] got = new Point[1][];
		MainShareItemAdapter adapter = new MainShareItemAdapter(share(), (which, points) -> got[0] = points);
		android.view.View row = adapter.getView(1, null, null);
		long t = android.os.SystemClock.uptimeMillis();
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 4, 6, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 8, 9, 0));
		// points[0] is where the press landed and points[1] is where it was released.
		assertEquals(new Point(4, 6), got[0][0]);
		assertEquals(new Point(8, 9), got[0][1]);
	}

	@Test
	public void aWeChatRowSendsThePicture() {
		WXAPIFactory.SENT.clear();
		// Row 3 sends a Req to the timeline scene carrying non-empty image bytes.
		share().onClick(3, new Point[2]);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertTrue(sent.message.mediaObject.imageData.length > 0);
	}
}

/*
 * Shows the picture from the intent's data and a list of share targets, and routes each list click
 * by position. Positions 0 and 1 open a ShareDialogActivity for that target, and 2 and 3 send
 * through WXUtil. Any other position opens the system chooser for ACTION_SEND. onCreate also hands
 * ShareDialogActivity a new PermissionNotice and decodes the picture for the preview in an
 * AsyncTask.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.wxapi.WXUtil;

/**
 * The share screen for a saved picture (the intent's data): Sina and Renren open the share
 * dialog, WeChat sends the picture to a chat or to Moments, More offers the system's share
 * choice. Home goes back to the home screen.
 */
public class ShareActivity extends BaseActivity implements MainShareItemAdapter.ItemClickListener {
	public static final String EXTRA_FROM_MAGICSTICK = "from_magicstick";

	/** Asks once before the photo's place is shared. */
	public static class PermissionNotice {
		private static final String PREFS = "sns_permission";

		/** True when it showed its question; the callback then gets BUTTON1 or BUTTON2. */
		public boolean showDialogIfNeeded(Activity activity,
				final DialogInterface.OnClickListener callback) {
			final android.content.SharedPreferences prefs = activity.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			// Only OK sets the flag, so after Cancel the question is asked again the next time.
			if (prefs.getBoolean("asked", false)) {
				return false;
			}
			new AlertDialog.Builder(activity).setTitle(R.string.sns_location_title)
					.setMessage(R.string.sns_location_question)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("asked", true).commit();
							callback.onClick(dialog, DialogInterface.BUTTON1);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.onClick(dialog, DialogInterface.BUTTON2);
						}
					}).show();
			return true;
		}
	}

	private Uri mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main);
		mUri = getIntent().getData();
		// Set here, before the list exists, so it is in place for any dialog opened from a click.
		ShareDialogActivity.setPermissionNotice(new PermissionNotice());
		((ListView) findViewById(R.id.share_list)).setAdapter(new MainShareItemAdapter(this, this));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent home = new Intent().setClassName(ShareActivity.this,
						"com.ixtanex.hz.selfportrait.MainActivity");
				// CLEAR_TOP removes the activities above an existing home screen in the task, and
				// finish closes this one as well.
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				finish();
			}
		});
		final ImageView photo = (ImageView) findViewById(R.id.share_photo);
		new AsyncTask<Void, Void, android.graphics.Bitmap>() {
			@Override
			protected android.graphics.Bitmap doInBackground(Void... params) {
				// The picture is decoded off the UI thread within 1024 pixels a side; a null URI
				// or a failed load leaves the view unchanged.
				return mUri == null ? null : BitmapUtil.create(ShareActivity.this).createBitmap(mUri);
			}

			@Override
			protected void onPostExecute(android.graphics.Bitmap bmp) {
				if (bmp != null) {
					photo.setImageBitmap(bmp);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(int which, Point[] points) {
		switch (which) {
		case 0:
		case 1:
			new ShareDialogActivity(this, R.style.Theme_dialog, which, mUri).show();
			break;
		case 2:
		case 3:
			// Position 3 goes to Moments, 2 to a chat.
			WXUtil.sharePic(this, mUri, which == 3);
			break;
		default:
			Intent send = new Intent(Intent.ACTION_SEND);
			// Offers the URI as a JPEG stream to any app that accepts image/jpeg.
			send.setType("image/jpeg");
			send.putExtra(Intent.EXTRA_STREAM, mUri);
			startActivity(Intent.createChooser(send, getString(R.string.sns_title_share)));
			break;
		}
	}
}

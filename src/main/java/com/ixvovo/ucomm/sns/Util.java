/*
 * Shows a simple alert with a title, a message and an OK button that only dismisses it.
 */
package com.ixvovo.ucomm.sns;

import android.app.AlertDialog;
import android.content.Context;

public class Util {
	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}

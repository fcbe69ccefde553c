package com.ixtanex.hz.selfportrait.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

/**
 * A question with cancel and confirm buttons; the caller's listener gets the button clicked.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int msgRes) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.confirm_message)).setText(msgRes);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.confirm_button_cancel).setOnClickListener(listener);
		findViewById(R.id.confirm_button_confirm).setOnClickListener(listener);
	}
}

/*
 * Builds a dialog from dialog_common, fills its texts, buttons and listeners from the params,
 * shows it and returns it. Type 7 replaces the header with setting_check_info. Types 5 and 6 show
 * only the left button.
 */
package com.ixtanex.hz.selfportrait.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

/**
 * Shows the notice that a NoticeParams describes and gives back the shown dialog.
 */
public class NoticeBox {

	public static Dialog showDialog(NoticeParams params) {
		Dialog dialog = new Dialog(params.mContext, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_common);
		boolean update = params.mType == 7;
		setText(dialog, R.id.dialog_header, update
				? params.mContext.getString(R.string.setting_check_info) : params.mHeaderText);
		setText(dialog, R.id.dialog_message, params.mMessage);
		setText(dialog, R.id.dialog_item_id, params.mItemId);
		setText(dialog, R.id.dialog_nick_name, params.mNickName);
		dialog.findViewById(R.id.dialog_phone).setVisibility(
				params.mPhoneVisible ? View.VISIBLE : View.GONE);

		TextView left = (TextView) dialog.findViewById(R.id.dialog_leftbutton);
		TextView right = (TextView) dialog.findViewById(R.id.dialog_rightbutton);
		// With one button, the left button's default text becomes confirm instead of cancel, and
		// the right button is hidden.
		boolean oneButton = params.mType == 5 || params.mType == 6;
		left.setText(params.mLeftText != null ? params.mLeftText : params.mContext
				.getString(oneButton ? R.string.common_confirm : R.string.common_cancel));
		right.setText(params.mRightText != null ? params.mRightText
				: params.mContext.getString(R.string.common_confirm));
		right.setVisibility(oneButton ? View.GONE : View.VISIBLE);
		left.setOnClickListener(params.mLeftListener);
		right.setOnClickListener(params.mRightListener);

		View close = dialog.findViewById(R.id.dialog_close);
		// The close view appears only when mImageClick is set; its clicks go to mCommonListener.
		close.setVisibility(params.mImageClick ? View.VISIBLE : View.GONE);
		close.setOnClickListener(params.mCommonListener);
		dialog.setOnDismissListener(params.mDismissListener);
		dialog.show();
		return dialog;
	}

	private static void setText(Dialog dialog, int id, String text) {
		TextView view = (TextView) dialog.findViewById(id);
		view.setText(text);
		// A null text hides its view so that the field takes no room; an empty string still shows.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}

package com.ixtanex.hz.selfportrait.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * What a NoticeBox shows. The type picks the buttons: 5 and 6 have one button, the others two;
 * 7 is the update notice, with the version (item id), size (message) and log (nick name).
 */
public class NoticeParams {
	final Context mContext;
	final int mType;
	String mHeaderText;
	String mMessage;
	String mItemId;
	String mNickName;
	String mLeftText;
	String mRightText;
	boolean mPhoneVisible = false;
	boolean mImageClick = false;
	View.OnClickListener mLeftListener;
	View.OnClickListener mRightListener;
	View.OnClickListener mCommonListener;
	DialogInterface.OnDismissListener mDismissListener;

	public NoticeParams(Context context, int type) {
		mContext = context;
		mType = type;
	}

	public void setHeaderText(String text) {
		mHeaderText = text;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public void setLeftButtonText(String text) {
		mLeftText = text;
	}

	public void setRightButtonText(String text) {
		mRightText = text;
	}

	public void setPhoneVisible(boolean visible) {
		mPhoneVisible = visible;
	}

	/** With true, the close image answers taps through the common listener. */
	public void setImageClick(boolean clickable) {
		mImageClick = clickable;
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		mLeftListener = listener;
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		mRightListener = listener;
	}

	public void setCommonListener(View.OnClickListener listener) {
		mCommonListener = listener;
	}

	public void setDialogDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}
}

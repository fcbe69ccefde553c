/*
 * Wraps a ShareItem so the share task can read the chosen target; create keeps only the item.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A target chosen for a share task.
 */
public class ShareItemView {
	private final ShareItem mItem;

	private ShareItemView(ShareItem item) {
		mItem = item;
	}

	public static ShareItemView create(Activity activity, ShareItem item, ViewGroup parent) {
		return new ShareItemView(item);
	}

	public ShareItem getItem() {
		return mItem;
	}
}

/*
 * A full-size clickable frame that inflates guide_page_enter into itself. A tap opens
 * StartActivity in a new task with a fromGuide extra, sends message 4098 to the view's handler and
 * finishes the hosting activity. The view's context must be an Activity, because onClick casts it
 * to one.
 */
package com.ixtanex.hz.selfportrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GuidePageEnter extends FrameLayout implements View.OnClickListener {

	private Context mContext = null;

	public GuidePageEnter(Context context) {
		super(context);
		initControls();
	}

	public GuidePageEnter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	private void initControls() {
		mContext = getContext();
		inflate(mContext, R.layout.guide_page_enter, this);
		// The whole frame is the tap target, not any child view.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		jumpToMain();
		((Activity) mContext).finish();
	}

	private void jumpToMain() {
		Intent intent = new Intent();
		intent.setClass(mContext, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromGuide", true);
		mContext.startActivity(intent);
		getHandler().sendEmptyMessage(4098);
	}
}

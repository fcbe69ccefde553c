/*
 * Builds the filter panel as a horizontal row. Its first cell opens the material download screen,
 * and the remaining cells come from FilterAdapter items that are enabled. Tapping a filter sends a
 * Runnable to mHandler that applies the filter through mEngine, redraws, and moves the selection
 * highlight to that cell. The row is rebuilt on resume. Saving with a filter chosen, or pressing
 * back, releases the adapter and ends the analytics event begun at setup.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.material.LocalCategory;
import com.ixtanex.hz.selfportrait.material.MaterialCategoryActivity;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 相片滤镜
 */
public class EditorViewFilter extends EditorViewBase implements
		View.OnClickListener {

	private LinearLayout mFilters = null;
	/**
	 * Frame of the currently highlighted cell; it stays null until the first filter tap.
	 */
	private FrameLayout mCurrView;
	private FilterAdapter.FilterItem mSelectedItem = null;
	private FilterAdapter adapter;
	private TextView nullFilterTxt = null;

	public EditorViewFilter(Context context) {
		super(context);
		initControls();
	}

	public EditorViewFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	private void initControls() {
		this.setTitle(R.string.edt_lbl_filter);

		View view = inflate(getContext(),
				R.layout.editor_panel_roundframe_bottom, mPanelBottom);
		mFilters = (LinearLayout) view.findViewById(R.id.frame_thumb_list);
		nullFilterTxt = (TextView) view.findViewById(R.id.null_msg_txt);
		nullFilterTxt.setText(mConfig.appContext
				.getString(R.string.null_filter_msg));
		view.setBackgroundDrawable(null);
		bindAdapter();
		MobclickAgent.onEventBegin(getContext(), "Begin to filterMakeUp");
	}

	@SuppressWarnings("deprecation")
	private void bindAdapter() {
		// Clears the old cells so that a rebuild on resume does not duplicate them.
		mFilters.removeAllViews();

		adapter = new FilterAdapter(mConfig.appContext);
		// 添加更多按钮
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.editor_filter_item, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.filter_image);
		ImageView imageNew = (ImageView) v.findViewById(R.id.filter_new_icon);
		TextView txtView = (TextView) v.findViewById(R.id.filter_txt);
		imageView.setImageResource(R.drawable.download_normal100);
		txtView.setText(getResources().getText(R.string.res_down_more));
		imageNew.setImageResource(R.drawable.down_free);
		imageNew.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category slug and the slug_index extra select what the material screen
				// shows.
				LocalCategory cate = new LocalCategory(mConfig.appContext, "",
						"herCamera-resource-material-filter-center", "");

				Intent intent = new Intent(getContext(),
						MaterialCategoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("slug_index", 2);
				intent.putExtra("slug", cate);
				getContext().startActivity(intent);
			}
		});
		// The width is 75dp, or 65dp when the screen width is 480 or less; a 480-wide screen gets
		// 65dp, which is then converted to pixels.
		int screenW = 75;
		if (mConfig.getScreenW() <= 480)
			screenW = 65;
		screenW = DensityUtil.dip2px(getContext(), screenW);
		// One params object is reused for every cell, so all cells share this width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenW,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mFilters.addView(v, params);

		for (int i = 0; i < adapter.getCount(); ++i) {
			// Disabled items get no cell.
			if (adapter.isEnable(i)) {
				v = adapter.getView(i, null, mFilters);
				v.setOnClickListener(this);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				mFilters.addView(v, params);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// The tap is not applied here. The Runnable is sent as the obj of a 4102 message to
		// mHandler, and its body does the work when that message is handled.
		Message.obtain(mHandler, 4102, new Runnable() {
			@Override
			public void run() {
				// The cell's tag is read as its FilterItem.
				FilterAdapter.FilterItem item = (FilterAdapter.FilterItem) v
						.getTag();
				mEngine.setFilter(item.mMode, item.getBitmapRes(),
						item.needResScale());
				mDispView.invalidate();
				// Removes the previous highlight before moving it to this cell; there is none on
				// the first pick.
				if (mCurrView != null) {
					mCurrView.setBackgroundDrawable(null);
				}

				mCurrView = (FrameLayout) v.findViewById(R.id.filter_frame_fl);
				mCurrView
						.setBackgroundResource(R.drawable.filter_thumb_selected);
				mSelectedItem = item;
			}
		}).sendToTarget();
	}

	@Override
	protected void onSave() {
		// Without a chosen filter, nothing is reported and the adapter is not destroyed here.
		if (mSelectedItem != null) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("FrameName", mSelectedItem.getName());
			MobclickAgent.onEvent(mConfig.appContext, "UseFilter", args);
			MobclickAgent.onEventEnd(getContext(), "End to filterMakeUp");

			if (adapter != null) {
				adapter.onDestroy();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (adapter != null) {
			adapter.onDestroy();
		}
		MobclickAgent.onEventEnd(getContext(), "End to filterMakeUp");
		return super.onBackPressed();
	}

	@Override
	public void onResume() {
		// Rebuilds the row before the base resume so that the cells reflect the current adapter
		// contents.
		bindAdapter();
		super.onResume();
	}

}

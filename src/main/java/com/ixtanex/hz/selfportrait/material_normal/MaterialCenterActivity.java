/*
 * Hosts four grid pages (decorate, frame, filter, writing) inside a SlidingGroupView, with four
 * title tabs and four cursor images above them. The index of the shown page is kept in currIndex,
 * and both a tab click and the end of a swipe write it. After each write, getScreenSignImage moves
 * the cursor mark to that index. Each grid's adapter comes from a static getInstance. All grids
 * share one item-click listener, which flips the tapped item's enabled flag on the adapter it
 * finds and then redraws the grid.
 */
package com.ixtanex.hz.selfportrait.material_normal;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.widget.SlidingEvent;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;

public class MaterialCenterActivity extends BaseActivity {

	private int currIndex = 0;
	/**
	 * Tab layouts, cursor images and their id arrays are parallel arrays of length four; index i
	 * in each refers to the same tab and to the i-th page added to the pager.
	 */
	private RelativeLayout[] titleLayouts = new RelativeLayout[4];
	private int[] layoutResId = { R.id.txt1_rl, R.id.txt2_rl, R.id.txt3_rl,
			R.id.txt4_rl };

	private ImageView[] cursonImage = new ImageView[4];
	private int[] cursionResId = { R.id.page_cursor1, R.id.page_cursor2,
			R.id.page_cursor3, R.id.page_cursor4 };

	private View decorateView;
	private View frameView;
	private View filterView;
	private View writingView;

	private SlidingGroupView vPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_main);

		findViewById(R.id.btn_home).setOnClickListener(listener);

		for (int i = 0; i < titleLayouts.length; i++) {
			titleLayouts[i] = (RelativeLayout) findViewById(layoutResId[i]);
			titleLayouts[i].setOnClickListener(new TagClickListener(i));
			cursonImage[i] = (ImageView) findViewById(cursionResId[i]);
		}

		// Page views must exist before initViewPager adds them to the pager, so this order
		// matters.
		this.initPageItemView();
		this.initViewPager();

	}

	private void initPageItemView() {

		// Screen width goes only to the frame and filter adapters, which derive their thumbnail
		// width from it.
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		decorateView = getLayoutInflater().inflate(R.layout.material_page_grid,
				null);
		GridView decorateGridView = (GridView) decorateView
				.findViewById(R.id.page_grid);
		// getInstance hands back the same adapter object each time this activity is created, so
		// any state an adapter holds, such as enabled flags, carries over between visits.
		PageDecorateItemAdpater decItemAdpater = PageDecorateItemAdpater
				.getInstance();
		decorateGridView.setAdapter(decItemAdpater);
		decorateGridView.setOnItemClickListener(itemClickListener);

		frameView = getLayoutInflater().inflate(R.layout.material_page_grid,
				null);
		GridView frameGridView = (GridView) frameView
				.findViewById(R.id.page_grid);
		PageFrameItemAdpater frameItemAdpater = PageFrameItemAdpater
				.getInstance(screenW);
		frameGridView.setAdapter(frameItemAdpater);
		frameGridView.setOnItemClickListener(itemClickListener);

		filterView = getLayoutInflater().inflate(R.layout.material_page_grid,
				null);
		GridView filterGridView = (GridView) filterView
				.findViewById(R.id.page_grid);
		PageFilterItemAdapter filterItemAdpater = PageFilterItemAdapter
				.getInstance(screenW);
		filterGridView.setAdapter(filterItemAdpater);
		filterGridView.setOnItemClickListener(itemClickListener);

		writingView = getLayoutInflater().inflate(R.layout.material_page_grid,
				null);
		GridView writingGridView = (GridView) writingView
				.findViewById(R.id.page_grid);
		PageWritingItemAdapter writingItemAdpater = PageWritingItemAdapter
				.getInstance();
		writingGridView.setAdapter(writingItemAdpater);
		writingGridView.setOnItemClickListener(itemClickListener);
	}

	private void initViewPager() {

		vPager = (SlidingGroupView) findViewById(R.id.view_page);

		// Add order fixes the page index: 0 decorate, 1 frame, 2 filter, 3 writing, matching the
		// tab and cursor order.
		vPager.addView(decorateView);
		vPager.addView(frameView);
		vPager.addView(filterView);
		vPager.addView(writingView);

		vPager.registerDragEvent(new SlidingEvent() {
			@Override
			public void onSlidingStart() {
			}

			@Override
			public void onSlidingEnd(SlidingEvent.SlidingMotionEvent event) {

				// The pager reports the page it settled on in intParam, which is used directly as
				// an index into cursonImage, so it must lie in 0..3.
				currIndex = event.intParam;
				getScreenSignImage();

			}
		});
	}

	public class TagClickListener implements View.OnClickListener {

		int mIndex = 0;

		public TagClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Tab i selects page i because titles and pages share one index order.
			currIndex = mIndex;
			getScreenSignImage();
			vPager.setmCurrentScreen(currIndex);
		}

	}

	private void getScreenSignImage() {
		// Every cursor is cleared first so that exactly one tab shows the mark; a currIndex
		// outside 0..3 would throw here.
		for (int i = 0; i < cursonImage.length; i++) {
			cursonImage[i].setImageDrawable(null);
		}
		cursonImage[currIndex].setImageResource(R.drawable.tab_select);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_home:
				finish();
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Branches on the adapter's concrete class because one listener serves all grids; each
			// branch flips the tapped position's flag and calls notifyDataSetChanged so getView
			// redraws the check mark, and tapping twice restores the original state.
			Adapter adpterObject = parent.getAdapter();
			if (adpterObject instanceof PageDecorateItemAdpater) {
				PageDecorateItemAdpater adpater = (PageDecorateItemAdpater) adpterObject;
				if (adpater.isEnable(position)) {
					adpater.setEnable(position, false);
				} else {
					adpater.setEnable(position, true);
				}
				adpater.notifyDataSetChanged();
			} else if (adpterObject instanceof PageFrameItemAdpater) {
				PageFrameItemAdpater adpater = (PageFrameItemAdpater) adpterObject;
				if (adpater.isEnable(position)) {
					adpater.setEnable(position, false);
				} else {
					adpater.setEnable(position, true);
				}
				adpater.notifyDataSetChanged();

			} else if (adpterObject instanceof PageFilterItemAdapter) {
				PageFilterItemAdapter adpater = (PageFilterItemAdapter) adpterObject;
				if (adpater.isEnable(position)) {
					adpater.setEnable(position, false);
				} else {
					adpater.setEnable(position, true);
				}
				adpater.notifyDataSetChanged();

			} else if (adpterObject instanceof PageFilterItemAdapter) {
				PageSpliceItemAdpater adpater = (PageSpliceItemAdpater) adpterObject;
				if (adpater.isEnable(position)) {
					adpater.setEnable(position, false);
				} else {
					adpater.setEnable(position, true);
				}
				adpater.notifyDataSetChanged();
			} else if (adpterObject instanceof PageWritingItemAdapter) {
				PageWritingItemAdapter adpater = (PageWritingItemAdapter) adpterObject;
				if (adpater.isEnable(position)) {
					adpater.setEnable(position, false);
				} else {
					adpater.setEnable(position, true);
				}
				adpater.notifyDataSetChanged();
			}

		}
	};

}

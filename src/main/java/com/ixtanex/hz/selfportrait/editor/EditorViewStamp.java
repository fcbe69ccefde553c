/*
 * Lets the user place stamp or handwriting stickers on the photo. Two bar buttons choose the
 * category and open, close or refill a sliding drawer. The drawer holds a paged view of
 * five-column grids with ten tiles per page, at most eight pages, and a row of page dots. Tile 0
 * on the first page opens the material download screen for the current category. Any other tile
 * maps back through resIndex to an adapter position, whose real-size bitmap is added to the engine
 * as a stamp. The analytics event started in initControls ends on save or back, and both release
 * the latest material data source.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.material.LocalCategory;
import com.ixtanex.hz.selfportrait.material.MaterialCategoryActivity;
import com.ixtanex.hz.selfportrait.material.MaterialDataSource;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.widget.SlidingEvent;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorViewStamp extends EditorViewBase implements View.OnClickListener
{
	private static final String STAMP_DIR = "stamps/thumbnail";
	private static final String STAMP_REAL = "stamps/realsize";
	private static final String WRITING_DIR = "writing/thumbnail";
	private static final String WRITING_REAL = "writing/realsize";
	private SlidingGroupView mStamps = null;
	/**
	 * View ids of the eight page-indicator dots, looked up in the same order into screenSign.
	 */
	private int screenTagRes[] = new int[] { R.id.main_first_tag, R.id.main_second_tag, R.id.main_third_tag,
			R.id.main_four_tag, R.id.main_five_tag, R.id.main_six_tag, R.id.main_seven_tag, R.id.main_eight_tag };
	StampItemAdapter mAdapter;

	private ImageView screenSign[] = new ImageView[8];
	private StampAdapter adapter;
	private int currIndex = 0;
	/**
	 * Maps each flat tile slot (page * 10 + position) to the adapter position it shows; 80 slots
	 * match 8 pages of 10 tiles, with slot 0 kept for the download tile.
	 */
	private int resIndex[] = new int[80];

	private RelativeLayout stampBarLayout;
	private RelativeLayout writingBarLayout;

	private SlidingDrawer slDrawer;
	private RelativeLayout stampLayout;
	private RelativeLayout nullStampLayout;

	private ImageView iconImage;
	/**
	 * True shows the stamp category and false the writing category; it is read when the drawer
	 * content is rebuilt.
	 */
	private boolean isStamp = true;
	/**
	 * Number of pages minus one, so 0 means a single page.
	 */
	private int count;
	/**
	 * Holds the data source created most recently by the adapter, so save and back can
	 * uninitialize it.
	 */
	private MaterialDataSource mData = null;

	public EditorViewStamp(Context context)
	{
		super(context);
		initControls();
	}

	public EditorViewStamp(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControls();
	}

	private void initControls()
	{
		setTitle(R.string.edt_lbl_stamp);
		inflate(getContext(), R.layout.editor_panel_stamp_bar_bottom, mPanelBottom);
		View view1 = inflate(getContext(), R.layout.editor_panel_stamp_bottom, null);

		stampBarLayout = (RelativeLayout) findViewById(R.id.stamp_button_soften);
		stampBarLayout.setOnClickListener(this);
		writingBarLayout = (RelativeLayout) findViewById(R.id.writing_button_color);
		writingBarLayout.setOnClickListener(this);

		slDrawer = (SlidingDrawer) view1.findViewById(R.id.sliding_view);
		stampLayout = (RelativeLayout) view1.findViewById(R.id.stamp_grid_rl);
		nullStampLayout = (RelativeLayout) view1.findViewById(R.id.null_stamp_rl);
		iconImage = (ImageView) view1.findViewById(R.id.imageViewIcon);
		// The drawer layout is 210dp high and placed directly above the bottom button panel.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getContext(), 210.0F));
		params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		addView(view1, params);
		for (int i = 0; i < screenSign.length; i++)
		{
			screenSign[i] = (ImageView) findViewById(screenTagRes[i]);
		}
		mStamps = (SlidingGroupView) findViewById(R.id.stamp_thumb_list);
		initSlDrawnView();

		mStamps.registerDragEvent(new SlidingEvent() {
			@Override
			public void onSlidingStart()
			{
			}

			@Override
			public void onSlidingEnd(SlidingEvent.SlidingMotionEvent event)
			{
				// intParam carries the page the sliding view landed on, and the dots are redrawn
				// to mark it.
				currIndex = event.intParam;
				getScreenSignImage(event.intParam, count);
			}
		});
		MobclickAgent.onEventBegin(getContext(), "Begin to stampMakeUp");
	}

	private void getScreenSignImage(int curScreen, int count)
	{
		for (int i = 0; i < screenSign.length; i++)
		{
			screenSign[i].setImageResource(R.drawable.paging_normal);
			screenSign[i].setVisibility(View.VISIBLE);
		}
		// A single page hides every dot. Otherwise dots 0 to count stay visible, so count 2 leaves
		// dots 0, 1 and 2 shown and hides 3 to 7.
		if (count == 0)
		{
			for (int i = 0; i < screenSign.length; i++)
			{
				screenSign[i].setVisibility(View.GONE);
			}
		} else
		{
			for (int i = count + 1; i < screenSign.length; i++)
			{
				screenSign[i].setVisibility(View.GONE);
			}
		}

		// curScreen must be 0 to 7 because it indexes the eight-element dot array.
		screenSign[curScreen].setImageResource(R.drawable.paging_select);
	}

	@Override
	protected void onSave()
	{
		MobclickAgent.onEventEnd(getContext(), "End to stampMakeUp");
		if (mData != null)
		{
			mData.uninitialize();
		}
		super.onSave();
	}

	@Override
	public boolean onBackPressed()
	{
		MobclickAgent.onEventEnd(getContext(), "End to stampMakeUp");
		if (mData != null)
		{
			mData.uninitialize();
		}
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons are first reset to their unpressed background, so only the tapped one ends
		// up pressed.
		stampBarLayout.setBackgroundResource(R.drawable.edit_face_soften_select);
		writingBarLayout.setBackgroundResource(R.drawable.edit_face_color_select);
		switch (v.getId())
		{
		case R.id.stamp_button_soften:
			operateSlDrawn(true);
			stampBarLayout.setBackgroundResource(R.drawable.but_bg_left_pressed);
			break;
		case R.id.writing_button_color:
			operateSlDrawn(false);
			writingBarLayout.setBackgroundResource(R.drawable.but_bg_right_pressed);
			break;
		}
	}

	private void operateSlDrawn(boolean flag)
	{
		// With the drawer open, tapping the button of the category already shown closes it, and
		// tapping the other button switches category and refills it. With the drawer closed, the
		// tapped category is loaded and the rebuild opens the drawer.
		if (slDrawer.isOpened())
		{
			if (isStamp)
			{
				if (flag)
				{
					slDrawer.close();
				} else
				{
					isStamp = flag;
					initSlDrawnView();
				}
			} else
			{
				if (flag)
				{
					isStamp = flag;
					initSlDrawnView();
				} else
				{
					slDrawer.close();
				}
			}
		} else
		{
			isStamp = flag;
			initSlDrawnView();
		}
	}

	private void initSlDrawnView()
	{
		mStamps.removeAllViews();
		mAdapter = null;
		mAdapter = new StampItemAdapter(getContext()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Tile views come from StampAdapter below, so this adapter serves only as the
				// source of bitmaps and positions.
				return null;
			}

			@Override
			protected String[] getStampNames()
			{
				// Each call makes and initializes a new data source and overwrites mData, so only
				// the latest one is released later.
				mData = new MaterialDataSource();
				mData.initialize();
				return isStamp ? mData.getEmojiList("herCamera-resource-material-decorate-center") : mData
						.getEmojiList("herCamera-resource-material-writing-center");
			}
		};
		// Slot 0 is the download entry; the rest map to adapter positions via resIndex
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.download_normal100);
		bmpList.add(bmp);
		// the drawer holds 8 pages of 10 tiles, as many as resIndex has slots
		for (int i = 0; i < mAdapter.getCount() && bmpList.size() < resIndex.length; i++)
		{
			if (mAdapter.isEnable(i))
			{
				bmpList.add((Bitmap) mAdapter.getItem(i));
				resIndex[bmpList.size() - 1] = i;
			}
		}
		// count is the page count minus one. For example, 23 entries give count 2, so three grids
		// hold entries 0–9, 10–19 and 20–22.
		if (bmpList.size() <= 10)
		{
			count = 0;
		} else if (bmpList.size() <= 20)
		{
			count = 1;
		} else if (bmpList.size() <= 30)
		{
			count = 2;
		} else if (bmpList.size() <= 40)
		{
			count = 3;
		} else if (bmpList.size() <= 50)
		{
			count = 4;
		} else if (bmpList.size() <= 60)
		{
			count = 5;
		} else if (bmpList.size() <= 70)
		{
			count = 6;
		} else if (bmpList.size() <= 80)
		{
			count = 7;
		}

		if (bmpList.size() > 0)
		{
			stampLayout.setVisibility(View.VISIBLE);
			nullStampLayout.setVisibility(View.GONE);
			// One GridView is built per page, each filled with up to ten bitmaps from its slice of
			// bmpList.
			for (int i = 0; i < count + 1; i++)
			{
				GridView gridView = new GridView(getContext());

				gridView.setNumColumns(5);
				gridView.setSelector(new ColorDrawable(0));
				List<Bitmap> bmps = new ArrayList<Bitmap>();
				for (int j = 0; j < 10; j++)
				{
					if ((i * 10 + j) >= bmpList.size())
					{
						break;
					} else
					{
						bmps.add(bmpList.get(i * 10 + j));
					}
				}
				adapter = new StampAdapter(getContext(), bmps);

				adapter.setSelection(i);
				gridView.setAdapter(adapter);
				// The page number is copied to a final local so each grid's click listener keeps
				// its own page.
				final int pos = i;
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3)
					{
						// Only the first tile of the first page is the download entry; its
						// matching slot 0 in resIndex is never read.
						if (pos == 0 && position == 0)
						{
							if (isStamp)
							{
								LocalCategory cate = new LocalCategory(mConfig.appContext, "",
										"herCamera-resource-material-decorate-center", "");
								Intent intent = new Intent(getContext(), MaterialCategoryActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("slug_index", 0);
								intent.putExtra("slug", cate);
								getContext().startActivity(intent);
							} else
							{
								LocalCategory cate = new LocalCategory(mConfig.appContext, "",
										"herCamera-resource-material-writing-center", "");
								Intent intent = new Intent(getContext(), MaterialCategoryActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The writing category opens the material screen with slug_index
								// 3, and stamps use 0.
								intent.putExtra("slug_index", 3);
								intent.putExtra("slug", cate);
								getContext().startActivity(intent);
							}
						} else
						{
							// The page is this grid's own pos.
							Bitmap bmp = mAdapter.getRealsizeBitmap(resIndex[pos * 10 + position]);
							// Page 1, position 3 is slot 13, and resIndex[13] gives the adapter
							// position. A null real-size bitmap leaves the drawer open and adds
							// nothing.
							if (bmp != null)
							{
								slDrawer.close();
								// The stamp control is hidden before the stamp is added and shown
								// again after it.
								mEngine.showStampCtrl(false);
								mEngine.addStamp(bmp);
								mEngine.showStampCtrl(true);
								mDispView.invalidate();
								HashMap<String, String> args = new HashMap<String, String>();
								// The logged StampId is the adapter position, not the tile slot.
								args.put("StampId", String.valueOf(resIndex[pos * 10 + position]));
								MobclickAgent.onEvent(mConfig.appContext, "UseStamp", args);
							}
						}
					}
				});

				RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mStamps.addView(gridView, pams);
			}

			// Every rebuild returns the paged view to its first page, matching the dot reset at
			// the end of this method.
			mStamps.setmCurrentScreen(0);
			slDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened()
				{
					iconImage.setImageResource(R.drawable.handle_down);
				}
			});
			slDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed()
				{
					iconImage.setImageResource(R.drawable.handle_up);
				}
			});

		} else
		{
			stampLayout.setVisibility(View.GONE);
			nullStampLayout.setVisibility(View.VISIBLE);
		}
		// Rebuilding always leaves the drawer open, which is how a closed drawer reopens when a
		// bar button is tapped.
		if (!slDrawer.isOpened())
		{
			slDrawer.open();
		}
		getScreenSignImage(0, count);
	}

	@Override
	public void onResume()
	{
		// Rebuilding on resume shows material downloaded from the category screen.
		initSlDrawnView();
		super.onResume();
	}

}

/*
 * Serves ViewPager pages made on demand: a fitted ImageView for each guide picture, then one
 * GuidePageEnter at the end.
 */
package com.ixtanex.hz.selfportrait;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;

/**
 * The guide's pages: one picture a page, the filter camera's page only where it is used, and the
 * enter page last.
 */
public class GuidePageAdapter extends PagerAdapter {
	private static final int[] PAGES = { R.drawable.guide_info_0, R.drawable.guide_info_1,
			R.drawable.guide_info_2, R.drawable.guide_info_3, R.drawable.guide_info_4,
			R.drawable.guide_info_5 };

	private final Context mContext;
	private final int mPictures;

	public GuidePageAdapter(Context context) {
		mContext = context;
		// Without the filter camera the last picture, guide_info_5, is left out, which gives five
		// pictures instead of six.
		mPictures = CompatibilityUtil.useFilterCamera() ? PAGES.length : PAGES.length - 1;
	}

	@Override
	public int getCount() {
		// One more than the pictures, for the enter page. With five pictures, positions 0 to 4 are
		// pictures and 5 is the enter page.
		return mPictures + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		if (position < mPictures) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(PAGES[position]);
			page = image;
		} else {
			page = new GuidePageEnter(mContext);
		}
		// The page itself is returned as the key object. That is why isViewFromObject compares by
		// identity and destroyItem casts the key back to a View.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

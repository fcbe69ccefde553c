/*
 * Serves the frame grid from the "simple_frames" root, which is handed to ResourceAdapter through
 * getRootDir, using a lazily created singleton. getInstance recomputes a static thumbnail width
 * from the screen width on every call. getView inflates a new row, sizes the image to that width
 * and a 68.34 dp height, shows the base class's thumbnail for the position and adds a check mark
 * when the position is enabled.
 */
package com.ixtanex.hz.selfportrait.material_normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ResourceAdapter;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class PageFrameItemAdpater extends ResourceAdapter {

	private static final String FRAME_DIR = "simple_frames";
	private static PageFrameItemAdpater sInstance = null;
	static int mScreenW = 0;

	public static PageFrameItemAdpater getInstance(int screenW) {
		if (sInstance == null) {
			sInstance = new PageFrameItemAdpater(
					AppConfig.getInstance().appContext);
		}
		// Subtracts five 6.66 dp gaps: if dip2px returns 10, a 1080 px screen gives 1080 - 50 =
		// 1030 px for every row.
		mScreenW = screenW
				- DensityUtil.dip2px(AppConfig.getInstance().appContext,
						6.66f) * 5;
		return sInstance;
	}

	protected PageFrameItemAdpater(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(AppConfig.getInstance().appContext)
				.inflate(R.layout.page_grid_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
				mScreenW, DensityUtil.dip2px(
						AppConfig.getInstance().appContext, 68.34f));
		pam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The last row gets no right margin, leaving no gap after the final frame.
		if (position != getCount() - 1) {
			pam.rightMargin = DensityUtil.dip2px(
					AppConfig.getInstance().appContext, 6.66f);
		}
		imageView.setLayoutParams(pam);

		imageView.setImageBitmap(this.getThumbnail(position));

		final ImageView checkImage = (ImageView) view
				.findViewById(R.id.check_item);

		if (this.isEnable(position)) {
			checkImage.setImageResource(R.drawable.check);
		} else {
			checkImage.setBackgroundDrawable(null);
		}

		return view;
	}

	@Override
	protected String getRootDir() {
		return FRAME_DIR;
	}

}

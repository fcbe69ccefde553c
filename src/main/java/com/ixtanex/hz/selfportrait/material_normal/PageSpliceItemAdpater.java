/*
 * Serves thumbnails from the asset directory "frame_style/02", supplied to ThumbnailAdapter
 * through getAssertThumbnailDir; one instance is created lazily on the application context and
 * then reused. Each row shows the bitmap that getItem returns and a check mark when its position
 * is enabled.
 */
package com.ixtanex.hz.selfportrait.material_normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ThumbnailAdapter;

public class PageSpliceItemAdpater extends ThumbnailAdapter {

	private static final String FRAME_DIR = "frame_style/02";
	private static PageSpliceItemAdpater sInstance = null;

	public static PageSpliceItemAdpater getInstance() {
		if (sInstance == null) {
			sInstance = new PageSpliceItemAdpater(
					AppConfig.getInstance().appContext);
		}
		return sInstance;
	}

	protected PageSpliceItemAdpater(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows for disabled
		// positions just keep the layout's default check image.
		View view = LayoutInflater.from(AppConfig.getInstance().appContext)
				.inflate(R.layout.page_grid_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

		Bitmap bmp = (Bitmap) this.getItem(position);
		imageView.setImageBitmap(bmp);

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
	protected String getAssertThumbnailDir() {
		return FRAME_DIR;
	}

}

/*
 * Serves the decorate grid through a lazily created singleton built on the application context.
 * Each row shows the bitmap from the base class's getItem and a check mark when its position is
 * enabled. The directory "stamps/thumbnail" is supplied through getAssertThumbnailDir.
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

public class PageDecorateItemAdpater extends ThumbnailAdapter {

	private static final String FRAME_DIR = "stamps/thumbnail";
	private static PageDecorateItemAdpater sInstance = null;

	public static PageDecorateItemAdpater getInstance() {
		if (sInstance == null) {
			sInstance = new PageDecorateItemAdpater(
					AppConfig.getInstance().appContext);
		}
		return sInstance;
	}

	protected PageDecorateItemAdpater(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the disabled branch starts from
		// the layout's default and never has to undo an earlier check mark.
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

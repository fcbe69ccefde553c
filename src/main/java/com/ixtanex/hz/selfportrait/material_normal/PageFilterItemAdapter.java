/*
 * Serves the filter grid from assets: the constructor lists the subfolders of "filters" and wraps
 * each one in a FilterItem. A FilterItem lazily reads its localized name from name.txt and its
 * thumbnail from thumb.png, and can decode every image in its res folder. getInstance keeps one
 * adapter but recomputes the shared thumbnail width from the screen width on every call. getView
 * lays out each row with that width and shows the item's thumbnail, name and check mark.
 */
package com.ixtanex.hz.selfportrait.material_normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ThumbnailAdapter;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class PageFilterItemAdapter extends ThumbnailAdapter {

	private static final String FILTER_DIR = "filters";
	private static PageFilterItemAdapter sInstance = null;
	private FilterItem[] mFilterItems = null;
	static int mScreenW = 0;

	public static class FilterItem {

		private Context mContext = null;
		private String mFilterFolder = null;
		public int positon = -1;
		public int mode = 0;
		private String mName = null;
		private String mEnglisthName = null;
		/**
		 * A weak cache, so the thumbnail can be reclaimed and is decoded again on the next
		 * request.
		 */
		private WeakReference<Bitmap> mThumb = null;

		public FilterItem(Context c, String folder) {
			mContext = c;
			mFilterFolder = folder;
			// The folder name must be a decimal integer: "03" gives mode 3, and a non-numeric name
			// makes parseInt throw NumberFormatException out of the adapter's constructor.
			mode = Integer.parseInt(mFilterFolder);
		}

		public String getName() {
			if (mName == null) {
				String namePath = FILTER_DIR + "/" + mFilterFolder
						+ "/name.txt";
				this.parseStyleData(namePath);
			}

			// Locale country "CN" selects the first name, any other country the second; if
			// name.txt could not be read, both are null.
			return mContext.getResources().getConfiguration().locale
					.getCountry().equals("CN") ? mName : mEnglisthName;
		}

		public Bitmap getThumbnail() {
			Bitmap resBmp = null;
			// If decoding fails, a reference to null is stored, so get() stays null and the asset
			// is tried again on the next call.
			if (mThumb == null || mThumb.get() == null) {
				String thumbPath = FILTER_DIR + "/" + mFilterFolder
						+ "/thumb.png";
				try {
					resBmp = BitmapFactory.decodeStream(mContext.getAssets()
							.open(thumbPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				mThumb = new WeakReference<Bitmap>(resBmp);
			}

			return mThumb.get();
		}

		private void parseStyleData(String info) {
			try {
				InputStream steam = mContext.getAssets().open(info);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						steam, "UTF-8"));
				StringBuffer buffer = new StringBuffer();

				// first line is skipped, then Chinese name, then English name
				in.readLine();
				String line = in.readLine();
				buffer.append(line + "\r\n");
				mName = line;
				line = in.readLine();
				buffer.append(line + "\r\n");
				mEnglisthName = line;
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Bitmap[] getBitmapRes() {
			Bitmap[] res = null;
			String assertPath = FILTER_DIR + "/" + mFilterFolder + "/res";
			try {
				String[] resNames = mContext.getAssets().list(assertPath);
				res = new Bitmap[resNames.length];
				for (int i = 0; i < resNames.length; i++) {
					InputStream is = mContext.getAssets().open(
							assertPath + "/" + resNames[i]);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Decodes in the order list returns the names; if opening a file fails, the
					// catch returns the array with that slot and all later slots null, and if
					// listing fails the result is null.
					res[i] = BitmapFactory.decodeStream(is, null, options);
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return res;
		}

	}

	public static PageFilterItemAdapter getInstance(int screenW) {
		if (sInstance == null) {
			sInstance = new PageFilterItemAdapter(
					AppConfig.getInstance().appContext);
		}
		// Reserves five 6.66 dp gaps: if dip2px returns 10, a 720 px screen gives 720 - 50 = 670
		// px. The field is static and shared by every row.
		mScreenW = screenW
				- DensityUtil.dip2px(AppConfig.getInstance().appContext,
						6.66f) * 5;
		return sInstance;
	}

	protected PageFilterItemAdapter(Context c) {
		super(c);

		try {
			String[] filterFolders = c.getAssets().list(FILTER_DIR);
			mFilterItems = new FilterItem[filterFolders.length];
			for (int i = 0; i < filterFolders.length; i++) {
				mFilterItems[i] = new FilterItem(c, filterFolders[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mFilterItems.length;
	}

	@Override
	public Object getItem(int position) {

		return mFilterItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		// Every row except the last gets a 6.66 dp right margin, so no gap follows the final item.
		if (position != getCount() - 1) {
			pam.rightMargin = DensityUtil.dip2px(
					AppConfig.getInstance().appContext, 6.66f);
		}
		imageView.setLayoutParams(pam);
		TextView txtView = (TextView) view.findViewById(R.id.txt_item);
		txtView.setVisibility(View.VISIBLE);

		final FilterItem item = mFilterItems[position];
		imageView.setImageBitmap(item.getThumbnail());
		txtView.setText(item.getName());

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

		return FILTER_DIR;

	}

}

/*
 * Builds a grid of downloadable online materials of one type, deriving each item's remote
 * thumbnail URL and full-resource URL from its 1-based index and pairing the item with a local
 * path counted from the end of the caller's array. Each row loads its thumbnail through
 * FinalBitmap and shows a delete or a download marker, depending on what AppConfig reports for the
 * local path. When the row's button is tapped, the row's view holder goes to the listener.
 */
package com.ixtanex.hz.selfportrait.material.download.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;

import net.tsz.afinal.FinalBitmap;

public class OnlineItemAdapter extends BaseAdapter {

	// 外链图片地址及名称
	private static final String ADDRESS = "http://www.media-host.example/res/";
	private String name = "";
	private String mType;
	private String[] URLS;
	/**
	 * Full-resource URLs; for types other than "decorate" and "filter", every entry stays null.
	 */
	private String[] EXIT_URLS;
	private String[] mLocalPath;

	private Context mContext;
	LayoutInflater inflater;
	private FinalBitmap finalBitmap;
	int mWidth;
	private downLoadListener mListener;

	public interface downLoadListener {
		public void down(OnlineViewHolder holder);
	}

	public OnlineItemAdapter(String type, FinalBitmap bitmap,
			downLoadListener l, String[] localpath, int width) {
		mContext = AppConfig.getInstance().appContext;
		inflater = LayoutInflater.from(mContext);
		finalBitmap = bitmap;
		int length = localpath.length;
		mType = type;
		URLS = new String[length];
		EXIT_URLS = new String[length];
		mLocalPath = new String[length];
		mListener = l;
		mWidth = width;
		// Holds a reference to the caller's array, not a copy, so its length fixes the item count.
		mLocalPath = localpath;

		initData(type, length);

	}

	private void initData(String type, int length) {
		String str;
		for (int i = 0; i < length; i++) {
			// Default form is ADDRESS + type + "/N.png". For "decorate" with i = 0, the next lines
			// change this to ".../decorate/thumb_1.png" and set the full URL to
			// ".../decorate/real_1.png". For "filter" with i = 2, the thumbnail stays
			// ".../filter/3.png" and the full URL becomes ".../filter/3.zip".
			URLS[i] = ADDRESS + type + "/" + (i + 1) + ".png";
			if ("decorate".equals(type)) {
				str = ADDRESS + type + "/thumb" + "_" + (i + 1) + ".png";
				URLS[i] = str;
				str = ADDRESS + type + "/real" + "_" + (i + 1) + ".png";
				EXIT_URLS[i] = str;
			} else if ("filter".equals(type)) {
				str = ADDRESS + type + "/" + (i + 1) + ".zip";
				EXIT_URLS[i] = str;
			}
		}
	}

	@Override
	public int getCount() {
		return URLS.length > 0 ? URLS.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and a newly inflated row are made on every call and convertView is ignored,
		// so nothing from an earlier row carries over.
		final OnlineViewHolder holder = new OnlineViewHolder();
		View view = inflater.inflate(R.layout.online_item, null);
		holder.checkImage = (ImageView) view.findViewById(R.id.check_item);
		holder.iconImage = (ImageView) view.findViewById(R.id.item_icon);
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
				mWidth, mWidth);
		holder.iconImage.setLayoutParams(pam);
		holder.iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.btn = (Button) view.findViewById(R.id.btn);
		holder.btn.setTextColor(Color.parseColor("#666666"));
		holder.downLayout = (RelativeLayout) view
				.findViewById(R.id.progress_rl);
		holder.downTxt = (TextView) view.findViewById(R.id.down_txt);
		holder.type = mType;
		view.setTag(holder);
		holder.url = URLS[position];
		holder.exit_url = EXIT_URLS[position];
		// local paths are stored in reverse order of the online items
		holder.local_url = mLocalPath[mLocalPath.length - 1 - position];
		holder.name = name;
		// The holder's position is the reversed index too: with five local paths, row 0 gets 4 and
		// row 4 gets 0.
		holder.position = mLocalPath.length - 1 - position;
		finalBitmap.display(holder.iconImage, URLS[position],
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icn_image_normal),
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icn_image_normal));
		// A result above -1 is taken to mean the file is saved; only the other branch restyles the
		// button, so saved rows keep the layout's default button.
		if (AppConfig.getInstance()
				.getSavePath(holder.local_url) > -1) {
			holder.checkImage.setImageResource(R.drawable.mat_del);
		} else {
			holder.checkImage.setImageResource(R.drawable.mat_down);
			holder.btn.setBackgroundResource(R.drawable.mat_down);
			holder.btn.setText(mContext.getText(R.string.download));
			holder.btn.setEnabled(true);
		}
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing without a listener; otherwise the listener receives this row's
				// views, URLs, type and reversed position.
				if (mListener != null) {
					mListener.down(holder);
				}
			}
		});
		return view;
	}

	public class OnlineViewHolder {
		public ImageView iconImage;
		public ImageView checkImage;
		public Button btn;
		public RelativeLayout downLayout;
		public TextView downTxt;
		public String url;
		public String exit_url;
		public String local_url;
		public String name;
		public int position;
		public String type;
	}

}

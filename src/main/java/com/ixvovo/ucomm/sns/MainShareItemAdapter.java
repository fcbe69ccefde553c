/*
 * Supplies the rows of a share list: a fixed set of icon and name pairs, plus one extra row
 * showing a bitmap and title whenever a bitmap has been set. getView inflates each row anew and
 * attaches a touch listener. The listener highlights the row on touch down with a background
 * picked by its position, and clears it on up or cancel. On up it passes the row index and the
 * down and up points to the ItemClickListener. setYouDaoImage adds the extra row, and
 * destoryYouDaoImage recycles its bitmap and removes it.
 */
package com.ixvovo.ucomm.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

public class MainShareItemAdapter extends BaseAdapter {

	/**
	 * imageRes and nameRes are parallel arrays: index i of each describes the same row, so both
	 * must keep the same length and order.
	 */
	public int[] imageRes = { R.drawable.sina,
			R.drawable.renren_new, R.drawable.weixin,
			R.drawable.weixin_friend, R.drawable.gengduo };
	private int[] nameRes = { R.string.share_sina, R.string.share_renren,
			R.string.share_weixin, R.string.share_weixin_friend,
			R.string.share_more };

	private LayoutInflater inflater;
	private ItemClickListener mClickListener;
	private Context mContext;
	private Bitmap mYouDaoBmp;
	private String mYouDaoTitle;

	public interface ItemClickListener {
		void onClick(int which, Point[] points);
	}

	public MainShareItemAdapter(Context c, ItemClickListener listener) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		mClickListener = listener;
		mYouDaoBmp = null;
	}

	/**
	 * The extra row exists only while mYouDaoBmp is non-null; with the five resources shown, the
	 * count is 6 with a bitmap and 5 without.
	 */
	public int getCount() {
		if (mYouDaoBmp != null) {
			return (imageRes.length + 1);
		} else {
			return (imageRes.length);
		}
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.share_item, null);
		final RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.item_ll);
		final TextView nameTxtView = (TextView) v.findViewById(R.id.name_share);
		final ImageView iconImage = (ImageView) v.findViewById(R.id.icon_share);
		
		// Index imageRes.length is the extra row, which is reachable only when getCount has added
		// it.
		if (position == imageRes.length) {
			// you dao image
			nameTxtView.setText(mYouDaoTitle);
			iconImage.setImageBitmap(mYouDaoBmp);
		} else {
			nameTxtView.setText(mContext.getText(nameRes[position]));
			iconImage.setImageResource(imageRes[position]);
		}

		v.setOnTouchListener(new View.OnTouchListener() {
			// kept across the events, so on ACTION_UP the listener gets the down point too
			Point[] points = new Point[2];

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					points[0] = new Point((int) event.getX(),
							(int) event.getY());
					// The first row gets the top background and the last row gets the bottom one,
					// judged by the current getCount; every other row gets the middle background.
					if (position == 0) {
						layout.setBackgroundResource(R.drawable.title_bg);
					} else if (position == getCount() - 1) {
						layout.setBackgroundResource(R.drawable.bottom_bg);
					} else {
						layout.setBackgroundResource(R.drawable.middle_bg);
					}
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					layout.setBackgroundDrawable(null);
					if (action == MotionEvent.ACTION_UP) {
						points[1] = new Point((int) event.getX(),
								(int) event.getY());
						if (mClickListener != null) {
							mClickListener.onClick(position, points);
						}
					}
				}
				// Returning true consumes every event, so the row keeps receiving the gesture
				// through ACTION_UP or ACTION_CANCEL.
				return true;
			}
		});

		return v;
	}

	/**
	 * A non-null bitmap adds the extra row, and notifyDataSetChanged makes the list query getCount
	 * again and redraw.
	 */
	public void setYouDaoImage(Bitmap bmp, String msg) {
		mYouDaoBmp = bmp;
		mYouDaoTitle = msg;
		this.notifyDataSetChanged();
	}

	/**
	 * recycle frees the bitmap's pixels, and nulling the field drops the extra row from later
	 * getCount results.
	 */
	public void destoryYouDaoImage() {
		if (mYouDaoBmp != null) {
			mYouDaoBmp.recycle();
			mYouDaoBmp = null;
		}
	}
}

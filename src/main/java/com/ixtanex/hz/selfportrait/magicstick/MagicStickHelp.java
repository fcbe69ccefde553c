/*
 * Builds the help overlay for the cut-out editor and plays two looping frame animations in it, one
 * for selecting and one for deleting. playAnim sends messages 1 and 3 to mHandler. Each message
 * shows the next frame, advances its index and resends itself every 200 ms until its frames run
 * out. It then resets its index and, after 500 ms, hands over to its partner message, which later
 * hands back the same way. Both loops keep running until the close button removes messages 1 to 4.
 * The owner supplies the close listener, which hides the overlay.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.R;

public class MagicStickHelp {
	private View mSelfView;

	public View getmSelfView() {
		return mSelfView;
	}

	/**
	 * Messages are removed only inside the listener check, so with a null listener the close
	 * button does nothing.
	 */
	public MagicStickHelp(Context context, CloseClickListeren clickListeren) {
		mCloseClickListeren = clickListeren;
		mSelfView = LayoutInflater.from(context).inflate(
				R.layout.magic_stick_help, null);
		mSelectBackImage = (ImageView) mSelfView
				.findViewById(R.id.background_select_image);
		mSelectMiddleImage = (ImageView) mSelfView
				.findViewById(R.id.middle_select_image);
		mDelectBackImage = (ImageView) mSelfView
				.findViewById(R.id.background_delect_image);
		mDelectMiddleImage = (ImageView) mSelfView
				.findViewById(R.id.middle_delect_image);

		mSelfView.findViewById(R.id.help_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (mCloseClickListeren != null) {
							mCloseClickListeren.onCloseListeren();
							mHandler.removeMessages(1);
							mHandler.removeMessages(2);
							mHandler.removeMessages(3);
							mHandler.removeMessages(4);
						}
					}

				});
	}

	/**
	 * Eight middle frames for the select loop, indexed 0 to 7 by message 1.
	 */
	private int[] mSelectRes = { R.drawable.help_select_line1,
			R.drawable.help_select_line2, R.drawable.help_select_line3,
			R.drawable.help_select_line4, R.drawable.help_select_line5,
			R.drawable.help_select_line6, R.drawable.help_select_line7,
			R.drawable.help_select_line8, };

	/**
	 * The background arrays alternate two images over four steps. Messages 2 and 4 index them 0 to
	 * 3, and the delete middle frames likewise hold four.
	 */
	private int[] mSelectBackRes = { R.drawable.help_select_back1,
			R.drawable.help_select_back2, R.drawable.help_select_back1,
			R.drawable.help_select_back2, };

	private int[] mDelectRes = { R.drawable.help_delect_line1,
			R.drawable.help_delect_line2, R.drawable.help_delect_line3,
			R.drawable.help_delect_line4, };

	private int[] mDelectBackRes = { R.drawable.help_delect_back1,
			R.drawable.help_delect_back2, R.drawable.help_delect_back1,
			R.drawable.help_delect_back2, };

	private ImageView mSelectMiddleImage;

	private ImageView mSelectBackImage;

	private ImageView mDelectMiddleImage;

	private ImageView mDelectBackImage;

	// Messages 1/2 loop the select animation, 3/4 loop the delete animation
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Worked example: indices 0 to 7 show eight frames 200 ms apart, about 1.6 s in
				// all. The ninth call hides the image and starts the background loop 500 ms later.
				if (mSelectMiddleIndex <= 7) {
					mSelectMiddleImage.setVisibility(View.VISIBLE);
					mSelectMiddleImage
							.setImageResource(mSelectRes[mSelectMiddleIndex]);
					mHandler.sendEmptyMessageDelayed(1, 200);
					mSelectMiddleIndex++;
				} else {
					mSelectMiddleImage.setVisibility(View.GONE);
					mSelectMiddleIndex = 0;
					mHandler.sendEmptyMessageDelayed(2, 500);
				}
				break;
			}
			case 2: {
				if (mSelectIndex <= 3) {
					mSelectBackImage.setVisibility(View.VISIBLE);
					mSelectBackImage
							.setImageResource(mSelectBackRes[mSelectIndex]);
					mSelectIndex++;
					mHandler.sendEmptyMessageDelayed(2, 200);
				} else {
					mSelectIndex = 0;
					mSelectBackImage.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(1, 500);
				}
				break;
			}
			case 3: {
				if (mDelectMiddleIndex <= 3) {
					// Each delete frame first resets the background to the first select
					// background, which message 4 later replaces.
					mDelectBackImage
							.setImageResource(R.drawable.help_select_back1);
					mDelectMiddleImage.setVisibility(View.VISIBLE);
					mDelectMiddleImage
							.setImageResource(mDelectRes[mDelectMiddleIndex]);
					mHandler.sendEmptyMessageDelayed(3, 200);
					mDelectMiddleIndex++;
				} else {
					mDelectMiddleImage.setVisibility(View.GONE);
					mDelectMiddleIndex = 0;
					mHandler.sendEmptyMessageDelayed(4, 500);
				}
				break;
			}
			case 4: {
				if (mDelectIndex <= 3) {
					mDelectBackImage
							.setImageResource(mDelectBackRes[mDelectIndex]);
					mDelectIndex++;
					mHandler.sendEmptyMessageDelayed(4, 200);
				} else {
					mDelectIndex = 0;
					mHandler.sendEmptyMessageDelayed(3, 500);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	public interface CloseClickListeren {
		public void onCloseListeren();
	}

	private CloseClickListeren mCloseClickListeren;

	private int mSelectMiddleIndex;

	private int mSelectIndex;

	private int mDelectMiddleIndex;

	private int mDelectIndex;

	/**
	 * Both loops resume from the index where they stopped, because closing removes messages but
	 * does not reset the indices.
	 */
	public void playAnim() {
		mHandler.sendEmptyMessage(1);
		mHandler.sendEmptyMessage(3);
	}
}

/*
 * Lets the user pick a photo frame from a strip of thumbnail tiles and applies it through the
 * shared editing engine. Tiles are built only for enabled adapter items, and a placeholder message
 * replaces the strip when none are enabled. Tapping a tile puts that frame bitmap on the engine,
 * resets its border and redraws the display. Seek-bar drags change border thickness and rounding.
 * An analytics event starts when the panel is built and ends on save (only if a tile is selected)
 * or on back.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EditorViewRoundFrame extends EditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private LinearLayout			mFrames 		  = null;
	private ThumbnailAdapter		mAdapter 		  = null;
	private SeekBar					mSeekFrameTick 	  = null;
	private SeekBar					mSeekFrameRound   = null;
	private FrameLayout				mFrameControl	  = null;
	private TextView				nullFrameTxt	  	  = null;
	private View 					mSelectedView 	  = null;
	public EditorViewRoundFrame(Context context)
	{
		super(context);
		initControls();
	}

	public EditorViewRoundFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControls();
	}
	
	private void initControls()
	{
		setTitle(R.string.edt_lbl_frame);
		inflate(getContext(), R.layout.editor_panel_roundframe_bottom, mPanelBottom);
		mFrames = (LinearLayout)findViewById(R.id.frame_thumb_list);
		nullFrameTxt = (TextView) findViewById(R.id.null_msg_txt);
		mDispView.enableHWAccelerated(false);
		bindAdapter();
		MobclickAgent.onEventBegin(getContext(), "Begin to frameMakeUp");
	}
	
	private void bindAdapter()
	{
		mAdapter	  = RoundFrameAdapter.getInstance();
		mFrames.removeAllViews();

		boolean isHave = false;
		Bitmap selectedFrame = mEngine.getFrame();
		if(selectedFrame == null)
		{
			// With no frame on the engine, the adapter selection is cleared with -1, so no tile
			// starts out highlighted.
			mAdapter.select(-1);
		}
		// This first pass only decides whether any item is enabled, which chooses between the tile
		// strip and the empty-list message.
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			if (mAdapter.isEnable(i))
			{
				isHave = true;
			}
		}
		if(isHave)
		{
			mFrames.setVisibility(View.VISIBLE);
			nullFrameTxt.setVisibility(View.GONE);
			for (int i = 0; i < mAdapter.getCount(); i++)
			{
				if (mAdapter.isEnable(i))
				{
					View v = mAdapter.getView(i, null, mFrames);
					mFrames.addView(v);
					v.setOnClickListener(this);
					Object frame = mAdapter.getItem(i);
					// Reference comparison: a tile is marked only when the engine holds the very
					// Bitmap object the adapter returns for that position.
					if(selectedFrame == frame)
					{
						mAdapter.select(i);
						select(v);
					}
				}
			}
		}
		else
		{
			mFrames.setVisibility(View.GONE);
			nullFrameTxt.setVisibility(View.VISIBLE);
		}
	}
	
	private void select(View v)
	{
		// Un-highlights the previous tile so that exactly one tile appears selected after each
		// call.
		if (mSelectedView != null)
		{
			mSelectedView.setSelected(false);
		}
		mSelectedView = v;
		mSelectedView.setSelected(true);
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The tag holds the adapter index; a negative index leaves bmp null, which removes the
		// frame from the engine.
		int index = (Integer)v.getTag();
		Bitmap bmp = null;
		if(index >= 0)
		{
			bmp = (Bitmap)mAdapter.getItem(index);
		}
		mEngine.setFrame(bmp);
		// Each tap resets the border to thickness 6 and rounding 5, in the same thick, round
		// argument order used by onProgressChanged.
		mEngine.setFrameBorder(6, 5);
		mDispView.invalidate();
		select(v);
		mAdapter.select(index);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags apply; both bars are read, so moving either one sends the current
		// thickness and rounding pair together.
		if (fromUser)
		{
			int round  = mSeekFrameRound.getProgress();
			int thick  = mSeekFrameTick.getProgress();
			mEngine.setFrameBorder(thick, round);
			mDispView.invalidate();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	protected void onSave()
	{
		// The FrameId report and the end event are sent only when a tile has been selected.
		if(mSelectedView != null)
		{
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("FrameId", mSelectedView.getTag().toString());
			MobclickAgent.onEvent(mConfig.appContext, "UseRoundFrame", args);
		  MobclickAgent.onEventEnd(getContext(), "End to frameMakeUp");
		}
	}
	
	@Override
	public boolean onBackPressed() {
		MobclickAgent.onEventEnd(getContext(), "End to frameMakeUp");
		return super.onBackPressed();
	}
}

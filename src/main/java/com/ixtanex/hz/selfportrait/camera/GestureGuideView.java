/*
 * A FrameLayout that inflates a gesture guide made of a text, an image and a button. Clicking the
 * button toggles the guide image between shown and gone and swaps the text between the hide and
 * show prompts, with mIsHide tracking the current state. showButton controls whether the button is
 * visible, and setRotation turns only the image.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

public class GestureGuideView extends FrameLayout implements View.OnClickListener {
	private TextView mGestureText = null;
	private ImageView mGestureImage = null;
	private View mGestureButton = null;
	
	/**
	 * This starts as false, so the first click calls showGuide(false), which hides the image and
	 * sets this to true.
	 */
	private boolean mIsHide = false;
	private boolean mIsHideBtn = false;
	
	public GestureGuideView(Context context) {
		super(context);

		initControls();
	}

	public GestureGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initControls();
	}
	
	private void initControls() {
		inflate(getContext(), R.layout.camera_guide_gesture, this);
		findViewById(R.id.camera_gesture_button).setOnClickListener(this);
		mGestureText = (TextView) findViewById(R.id.camera_gesture_text);
		mGestureImage = (ImageView) findViewById(R.id.camera_gesture_image);
		mGestureButton = findViewById(R.id.camera_gesture_button) ;
	}
	
	@Override
	public void onClick(View v) {
		// Passing the current hidden state flips it: when the guide is hidden it is shown, and
		// otherwise it is hidden.
		showGuide(mIsHide);
	}
	
	private void showGuide(boolean isShow) {
		if (isShow) {
			mGestureText.setText(R.string.camera_guide_hide);
			mGestureImage.setVisibility(View.VISIBLE);
			mIsHide = false;
		} else {
			mGestureText.setText(R.string.camera_guide_show);
			mGestureImage.setVisibility(View.GONE);
			mIsHide = true;
		}
		
		
	}
	
	/**
	 * Passing true makes the button visible, and passing false removes it from the layout.
	 */
	public void showButton(boolean isHide) {
		if (isHide) {
			mGestureButton.setVisibility(View.VISIBLE);
		} else {
			mGestureButton.setVisibility(View.GONE);
		}
		mIsHideBtn=!isHide;	
	}
	
	/**
	 * Overrides View.setRotation so only the guide image turns, while the frame, text and button
	 * keep their orientation.
	 */
	@Override
	public void setRotation(float rotation) {
		mGestureImage.setRotation(rotation);
	}
}

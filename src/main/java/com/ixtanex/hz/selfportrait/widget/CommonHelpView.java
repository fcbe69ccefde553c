/*
 * A TextView styled in code as white centered text on translucent black, with padding scaled by
 * density.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short help text on a dark bubble, shown over a screen.
 */
public class CommonHelpView extends TextView {

	public CommonHelpView(Context context) {
		this(context, null);
	}

	public CommonHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xAA000000);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// 8 dp in pixels, with half of it above and below: at density 2 that is 16 px at the sides
		// and 8 px top and bottom.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
	}
}

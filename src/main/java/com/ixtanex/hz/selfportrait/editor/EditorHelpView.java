package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtanex.hz.selfportrait.R;

/**
 * The editor's first-use help over the whole screen; a tap puts it away.
 */
public class EditorHelpView extends FrameLayout {

	public EditorHelpView(Context context) {
		super(context);
		inflate(context, R.layout.editor_help_main, this);
		setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(EditorHelpView.this);
			}
		});
	}
}

/*
 * Callback carrying a clicked ToggleButton with its position, a tag and a checked flag.
 */
package com.ixtanex.hz.selfportrait.gallery;

import android.widget.ToggleButton;

public interface ToggleButtonItemClickListener {
	void onItemClick(ToggleButton button, int position, String tag, boolean checked);
}

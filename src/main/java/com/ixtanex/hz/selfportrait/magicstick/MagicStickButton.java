/*
 * Menu item whose label switches between two opaque ARGB text colors as it is selected or
 * deselected.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanex.hz.selfportrait.editor.MainItem;

public class MagicStickButton extends MainItem{
    private final static int COLOR_SELECTED = 0xfffff3a5;
    private final static int COLOR_NORMAL = 0xffffffff;

    public MagicStickButton(Context context) {
        super(context);
    }

    public MagicStickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean b) {
        // Base selection state is updated first, then the label color follows b.
        super.setSelected(b);

        if (b) {
            mText.setTextColor(COLOR_SELECTED);
        } else {
            mText.setTextColor(COLOR_NORMAL);
        }
    }
}

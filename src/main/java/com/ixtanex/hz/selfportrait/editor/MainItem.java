/*
 * A tool button built from the item layout, with its image and word taken from the image and text
 * attributes; built without attributes, both stay empty.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

/**
 * A tool button: an image over a word, from the attributes image and text, with a "new" badge.
 */
public class MainItem extends LinearLayout {
	protected ImageView mImage;
	protected ImageView mNewIcon;
	protected TextView mText;

	public MainItem(Context context) {
		this(context, null);
	}

	public MainItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.editor_item_main, this);
		mImage = (ImageView) findViewById(R.id.editor_main_btn_image);
		mNewIcon = (ImageView) findViewById(R.id.editor_image_new_icon);
		mText = (TextView) findViewById(R.id.editor_main_btn_text);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
			mImage.setImageDrawable(a.getDrawable(R.styleable.Item_image));
			mText.setText(a.getText(R.styleable.Item_text));
			a.recycle();
		}
		setClickable(true);
	}

	/**
	 * The badge is shown here and no code here hides it again.
	 */
	public void setNewImageVisible() {
		mNewIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The selected state is passed on to the image, so its drawable can show the choice.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		mImage.setSelected(selected);
	}
}

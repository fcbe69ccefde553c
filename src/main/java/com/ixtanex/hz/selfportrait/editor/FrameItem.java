/*
 * A compound grid cell that inflates editor_item_frame into itself and exposes its background
 * view, image and label. The selected state is shown by swapping the background view's drawable
 * between the pressed and normal thumbnail backgrounds.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

public class FrameItem extends FrameLayout {
    
    private View mImageBg = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;

    public FrameItem(Context context) {
        super(context);
        initControls();
    }
    public FrameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }
    
    private void initControls() {
        inflate(getContext(), R.layout.editor_item_frame, this);
        mImageBg = findViewById(R.id.editor_frame_bg);
        mImageView = (ImageView) findViewById(R.id.editor_frame_img);
        mTextView = (TextView) findViewById(R.id.editor_frame_lable);
        
        // FIT_CENTER keeps the whole thumbnail visible at its own aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    @Override
    public void setSelected(boolean bSelected) {
        // Calling super first keeps the view's own selected state in step with the background
        // shown.
        super.setSelected(bSelected);
        if (bSelected) {
            mImageBg.setBackgroundResource(R.drawable.thumb_bg_pressed);
        } else {
            mImageBg.setBackgroundResource(R.drawable.thumb_bg_normal);
        }
    }
    
    public void setImage(int resId) {
        mImageView.setImageResource(resId);
    }
    
    public void setImage(Bitmap bmp) {
        mImageView.setImageBitmap(bmp);
    }
    
    public void setImage(Drawable drawable) {
        // Unlike the other overloads, this sets the image view's background, so a bitmap set
        // earlier through setImage(Bitmap) stays drawn on top of it.
        mImageView.setBackgroundDrawable(drawable);
    }
    
    public void setText(String label) {
        mTextView.setText(label);
    }
    
    public void setText(int resId) {
        mTextView.setText(resId);
    }
}

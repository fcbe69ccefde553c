/*
 * A singleton thumbnail adapter for round frames, with thumbnails from the round_frames asset
 * folder. getView reuses a recycled FrameItem, sets its selection highlight and wraps the
 * position's bitmap in a BitmapDrawable that repeats in both directions.
 * FrameItem.setImage(Drawable) applies that drawable as the image view's background, so the
 * pattern tiles across the view instead of being scaled.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.AppConfig;

public class RoundFrameAdapter extends ThumbnailAdapter {

    private static final String FRAME_DIR = "round_frames";

    private static final int ITEM_WIDTH = 150;
    private static final int ITEM_HEIGHT = 150;
    
    private static RoundFrameAdapter sInstance = null;

    public static RoundFrameAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new RoundFrameAdapter(AppConfig.getInstance().appContext);
        }
        return sInstance;
    }

    private RoundFrameAdapter(Context c) {
        super(c);
    }

    @Override
    protected String getAssertThumbnailDir() {
        return FRAME_DIR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameItem view = (FrameItem) convertView;
        if (view == null) {
            view = new FrameItem(mContext);
        }
        if (mSelectedPos == position) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        view.setTag(position);
        Bitmap bmp = (Bitmap) getItem(position);
        Resources r = mContext.getResources();
        // Passing Resources lets the drawable size its bitmap for the display density.
        BitmapDrawable d = new BitmapDrawable(r, bmp);
        // REPEAT on both axes tiles the bitmap to fill the view rather than stretching it.
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setImage(d);
        view.setText("Frame:" + position);
        
        return view;
    }
}

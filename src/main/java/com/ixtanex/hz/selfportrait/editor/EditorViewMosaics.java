/*
 * Presents a mosaic brush panel: a copy of the current edit bitmap is shown in a SketchView scaled
 * to fit the space left between two 55.5dp bars, and strokes drawn on it are painted with the
 * chosen mosaic pattern. A strip of thumbnails picks the pattern, a seek bar snaps the brush width
 * to five steps, and an undo button removes the last stroke. On save the sketch bitmap is scaled
 * back to the original size, centred, loaded into the edit engine and reported to analytics. Both
 * save and back recycle the working bitmaps, so the panel cannot be used again afterwards.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class EditorViewMosaics extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {

    /**
     * Row holding one inflated thumbnail view per adapter item, built in initControls.
     */
    private LinearLayout mosaicItemView;
    private ColorItemAdapter colorItemAdapter;
    /**
     * Focus indicator of the currently selected thumbnail; swapped by getChangeLayout on each new
     * pick.
     */
    private ImageView selectView;
    private SketchView sketchView;
    private ImageButton undoBtn;
    private SeekBar paintWidthSeekBar;
    private View mosaicView;
    /**
     * Position of the selected thumbnail. 0 means no pattern; it also picks the realsize bitmap at
     * index mosaicType - 1.
     */
    private int mosaicType;

    /**
     * Mutable ARGB_8888 copy of the engine's bitmap. It is drawn into the sketch view and gives
     * the target size in onSave.
     */
    private Bitmap orginBmp;
    /**
     * Realsize pattern bitmap handed to the sketch view. It is recycled before being replaced and
     * again in cleanBitmap.
     */
    private Bitmap mPaintBmp;
    private static final String MOSAIC_DIR = "mosaic/thumbnail";
    private static final String MOSAIC_REAL = "mosaic/realsize";
    private int mWidth;
    private int mHeight;

    public EditorViewMosaics(Context context, int w, int h) {
        super(context);
        mWidth = w;
        // Usable drawing height is the view height minus twice the pixel value of 55.5dp. This
        // leaves room for a bar above and below the drawing area.
        mHeight = h - DensityUtil.dip2px(getContext(), 55.5f) * 2;
        initControls();
    }

    public EditorViewMosaics(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This path leaves mWidth and mHeight at 0, so the fit rate computed in initControls comes
        // out as 0.
        initControls();
    }


    private void initControls() {
        setTitle(R.string.edt_lbl_mosaic);
        // Reuses the deblemish bottom layout, so its text, undo button and seek bar are looked up
        // by the deblemish ids.
        inflate(getContext(), R.layout.editor_panel_deblemish_bottom, mPanelBottom);


        isMosaic = true;
        mMosaicView.setVisibility(View.VISIBLE);
        mPanelOverlay.setGravity(Gravity.BOTTOM);

        TextView msgTxt = (TextView) findViewById(R.id.editor_deblemish_text);
        msgTxt.setText(getContext().getString(R.string.paint_size_hint));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Invisible anchor pinned to the bottom of the overlay. Its hash code serves as its id so
        // that the thumbnail strip can be laid out ABOVE it.
        FrameLayout dummyView = new FrameLayout(mConfig.appContext);
        dummyView.setId(dummyView.hashCode());
        mPanelOverlay.addView(dummyView, params);

        undoBtn = (ImageButton) findViewById(R.id.editor_deblemish_undobn);
        undoBtn.setOnClickListener(undodeblemish);
        // Stays disabled until the first stroke, because there is nothing to undo yet.
        undoBtn.setEnabled(false);

        paintWidthSeekBar = (SeekBar) findViewById(R.id.editor_deblemish_seekbar);
        paintWidthSeekBar.setOnSeekBarChangeListener(this);

        List<UmFunc.DrawPath> drawPaths = UmFunc.getIns().getDrawPath(); // recover
        // Builds the sketch view only once; the check only skips this block if a view already
        // exists.
        if (sketchView == null) {

            orginBmp = mEngine.getEditBitmap().getBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true);

            // Fit scale that keeps the whole bitmap inside the drawing area. For a 1080x1500 area
            // and a 2000x2000 bitmap, rate = min(0.54, 0.75) = 0.54, and the scaled height 1080 is
            // less than 1500, so the view becomes 1080x1080.
            float rate = Math.min(((float) mWidth)
                            / orginBmp.getWidth(),
                    ((float) mHeight) / orginBmp.getHeight());

            int w = mWidth;
            int h = mHeight;

            // Only the axis that falls short of the area is shrunk. The other axis keeps the full
            // area size, so the view matches the scaled bitmap.
            if (orginBmp.getHeight() * rate < mHeight) {
                w = mWidth;
                h = (int) (orginBmp.getHeight() * rate);

            } else if (orginBmp.getWidth() * rate < mWidth) {
                w = (int) (orginBmp.getWidth() * rate);
                h = mHeight;
            }
            sketchView = new SketchView(getContext(), w, h, orginBmp, rate);
            sketchView.setThumb(null, null);
            sketchView.setOnTouchListener(new SketchView.OnSketchTouchListener() {
                @Override
                public void onTouch(float x, float y) {
                    // The first stroke enables undo; later strokes leave the button as it is.
                    if (!undoBtn.isEnabled()) {
                        undoBtn.setEnabled(true);
                    }

                    int[] paintAreaLocW = new int[2];
                    sketchView.getLocationInWindow(paintAreaLocW);
                }
            });

            // Restored strokes are applied only when the shared store returned a list.
            if (drawPaths != null) {
                sketchView.setPathList(drawPaths);
            }
            RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(
                    w, h);
            pams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pams.addRule(RelativeLayout.CENTER_VERTICAL);

            mMosaicView.addView(sketchView, pams);
            sketchView.setBackgroundColor(Color.BLUE);
        }

        mosaicView = inflate(getContext(), R.layout.mosaic_scoll_view, null);
        mosaicItemView = (LinearLayout) mosaicView
                .findViewById(R.id.mosaic_thumb_list);
        colorItemAdapter = new ColorItemAdapter(getContext());

        // Each thumbnail carries its position as its tag, which the click handler reads back as
        // the new mosaicType.
        for (int i = 0; i < colorItemAdapter.getCount(); i++) {
            View view1 = colorItemAdapter
                    .getView(i, null, mosaicItemView);
            view1.setTag(i);

            // mosaicType is still 0 here, so item 0 starts out showing the focus indicator and
            // every other item has it hidden.
            if (i == 0) {
                selectView = (ImageView) view1
                        .findViewById(R.id.color_item_image_focus);
                selectView.setVisibility(View.VISIBLE);
            }
            if (mosaicType == (Integer) view1.getTag()) {

                selectView = (ImageView) view1
                        .findViewById(R.id.color_item_image_focus);

                selectView.setVisibility(View.VISIBLE);
            } else {
                view1.findViewById(R.id.color_item_image_focus).setVisibility(
                        View.GONE);
            }
            view1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail that is already selected does nothing.
                    if (mosaicType != (Integer) v.getTag()) {
                        if (mPaintBmp != null) {
                            mPaintBmp.recycle();
                        }
                        mosaicType = (Integer) v.getTag();

                        // Middle positions pass the pattern as the first setThumb argument. The
                        // last two positions pass it as the second, and position 0 clears both.
                        // With 6 items, positions 1 to 3 use the first argument and positions 4
                        // and 5 use the second.
                        if (mosaicType != 0
                                && mosaicType != colorItemAdapter.getCount() - 1
                                && mosaicType != colorItemAdapter
                                        .getCount() - 2) {

                            mPaintBmp = colorItemAdapter.getRealsizeBitmap(mosaicType
                                    - 1);
                            sketchView.setThumb(mPaintBmp, null);
                        } else {
                            if (mosaicType == 0) {
                                sketchView.setThumb(null, null);
                            } else {
                                mPaintBmp = colorItemAdapter.getRealsizeBitmap(mosaicType
                                        - 1);
                                sketchView.setThumb(null, mPaintBmp);
                            }
                        }
                        selectView = getChangeLayout(selectView, v);
                    }
                }
            });
            mosaicItemView.addView(view1);
        }

        RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        colorParams.addRule(RelativeLayout.ABOVE, dummyView.getId());
        mPanelOverlay.addView(mosaicView, colorParams);
    }

    /**
     * Hides the previous focus indicator, if there is one, and shows the one inside v. It returns
     * the new indicator so the caller can keep it in selectView.
     */
    private ImageView getChangeLayout(ImageView imageView, View v) {
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        imageView = (ImageView) v.findViewById(R.id.color_item_image_focus);

        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    private OnClickListener undodeblemish = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Undo runs only when strokes exist, and the button is disabled once the list becomes
            // empty.
            if (sketchView.getmPathList() != null
                    && sketchView.getmPathList().size() > 0) {
                sketchView.undo();
                if (sketchView.getmPathList().size() == 0) {
                    undoBtn.setEnabled(false);
                } else {
                    undoBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Loads mosaic thumbnails and realsize bitmaps from the two asset folders named by the
     * overrides below, and inflates a fresh item view for each position.
     */
    private class ColorItemAdapter extends ThumbnailAdapter {

        private LayoutInflater inflater;

        protected ColorItemAdapter(Context c) {
            super(c);
            inflater = LayoutInflater.from(c);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new view is inflated on every call; the caller always
            // passes null anyway.
            View view = inflater.inflate(R.layout.face_edit_color_item, null);

            ImageView image = (ImageView) view
                    .findViewById(R.id.color_item_image);
            image.setImageBitmap((Bitmap) getItem(position));

            return view;
        }

        @Override
        protected String getAssertRealsizeDir() {
            return MOSAIC_REAL;
        }

        @Override
        protected String getAssertThumbnailDir() {
            return MOSAIC_DIR;
        }

    }

    /**
     * Brush width step from 0 to 4. The starting value 2 matches a progress of 50.
     */
    int mSeekbarValue = 2;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Rounds progress to the nearest quarter of 100. For example, progress 60 gives 2.4 + 0.5
        // = 2.9, which truncates to 2.
        mSeekbarValue = (int) ((progress * 4 / 100.0f) + 0.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the bar to the chosen step, so 60 jumps to 50. The resulting progress callback
        // gives the same step back.
        paintWidthSeekBar.setProgress(mSeekbarValue * 25);
        if (mSeekbarValue == 0) {
            // Step 0 gives width 24. Steps 1 to 4 give (step + 5) * 6, which is 36, 42, 48 or 54.
            sketchView.setPaintWidth(4 * 6f);
        } else {
            sketchView.setPaintWidth((mSeekbarValue + 5) * 6f);
        }

    }

    @Override
    protected void onSave() {
        Bitmap saveBmp = Bitmap.createBitmap(orginBmp.getWidth(),
                orginBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saveBmp);
        Matrix matrix = new Matrix();
        // Scale that maps the sketch bitmap back onto the original. A 1080x1080 sketch bitmap on a
        // 2000x3000 original gives rate = min(1.85, 2.78) = 1.85. The scaled height of 2000 is
        // under 3000, so the drawing is shifted down by 500.
        float rate = Math.min(
                (float) orginBmp.getWidth()
                        / sketchView.getmBitmap().getWidth(),
                (float) orginBmp.getHeight()
                        / sketchView.getmBitmap().getHeight());
        matrix.setScale(rate, rate);
        if (sketchView.getmBitmap().getHeight() * rate < orginBmp.getHeight()) {
            matrix.postTranslate(
                    0,
                    (orginBmp.getHeight() - sketchView.getmBitmap().getHeight()
                            * rate) / 2);
        } else if (sketchView.getmBitmap().getWidth() * rate < orginBmp
                .getWidth()) {
            matrix.postTranslate(
                    (orginBmp.getWidth() - sketchView.getmBitmap().getWidth()
                            * rate) / 2, 0);
        }
        // Drawing must happen before cleanBitmap, which recycles the sketch bitmap.
        canvas.drawBitmap(sketchView.getmBitmap(), matrix, null);
        mEngine.loadImage(saveBmp);
        mMosaicView.setVisibility(View.GONE);

        // Recycles the working bitmaps once the result has been drawn into saveBmp, which the
        // engine now holds.
        cleanBitmap();

        HashMap<String, String> args= new HashMap<String,String>();
        // Analytics records the final pattern position and the brush width step.
        args.put("type",String.valueOf(mosaicType));
        args.put("area",String.valueOf(mSeekbarValue));
        MobclickAgent.onEvent(mConfig.appContext,"UseMosaic",args);
    }

    @Override
    public boolean onBackPressed() {
        mMosaicView.setVisibility(View.GONE);
        cleanBitmap();
        return super.onBackPressed();
    }

    /**
     * Each bitmap is checked for null before it is recycled.
     */
    private void cleanBitmap() {
        if (orginBmp != null) {
            orginBmp.recycle();
        }
        if (mPaintBmp != null) {
            mPaintBmp.recycle();
        }
        if (sketchView.getmBitmap() != null) {
            sketchView.getmBitmap().recycle();
        }
    }
}

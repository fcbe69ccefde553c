/*
 * Help overlay that inflates the camera_help_main layout into itself. When the filter camera is in
 * use, it adds two views to the layout's viewfinder panel. One is a makeup button image pinned to
 * the panel's top-right corner. The other is a frame with the help_viewfinder background, placed
 * to the left of that button. The whole layout is built once, from either constructor, and nothing
 * changes it afterwards.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class CameraHelpView extends FrameLayout {
    private int     mLeft;

    private int     mTop;

    public CameraHelpView(Context context, int left, int top) {
        super(context);

        mLeft = left;
        mTop = top;
        initControls(context);
    }

    /**
     * This constructor leaves mLeft and mTop at 0; only the other constructor assigns them.
     */
    public CameraHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initControls(context);
    }

    /**
     * 初始化控件
     *
     * @param context 上下文环境
     */
    private void initControls(Context context) {
        // With this view passed as the root, the inflated layout is attached here and the returned
        // view is this view itself, so the lookup below searches the inflated children.
        View view = inflate(getContext(), R.layout.camera_help_main, this);

        if (CompatibilityUtil.useFilterCamera()) {
            RelativeLayout panel_viewfinder = (RelativeLayout) view.findViewById(R.id.help_panel_viewfinder);

            ImageView mBtnMakeup = new ImageView(context);
            // A fixed id is needed because the frame added below is placed with a LEFT_OF rule
            // that refers to this id.
            mBtnMakeup.setId(1);
            RelativeLayout.LayoutParams param_makeup = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param_makeup.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param_makeup.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // One unit of 7.5 dp converted to pixels: the button gets a 22.5 dp top margin and 7.5
            // dp padding on every side, and the frame a 15 dp top margin.
            int unitPx = DensityUtil.dip2px(context, 7.5f);
            param_makeup.topMargin = unitPx * 3;
            mBtnMakeup.setPadding(unitPx, unitPx, unitPx, unitPx);
            mBtnMakeup.setImageResource(R.drawable.realtime_makup_on);
            mBtnMakeup.setBackgroundResource(R.drawable.help_for_camera_mode_1);
            mBtnMakeup.setScaleType(ImageView.ScaleType.CENTER_CROP);
            panel_viewfinder.addView(mBtnMakeup, param_makeup);

            FrameLayout rl = new FrameLayout(context);
            RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchors the frame to the button's left edge, so the frame moves with the button when
            // the button's size or margins change.
            pam.addRule(RelativeLayout.LEFT_OF, mBtnMakeup.getId());
            pam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pam.topMargin = unitPx * 2;
            rl.setBackgroundResource(R.drawable.help_viewfinder);
            panel_viewfinder.addView(rl, pam);
        }
    }
}

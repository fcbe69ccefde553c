/*
 * Keeps the stamps as an ordered list whose last element is the top. Drawing runs in list order so
 * later stamps cover earlier ones, and hit-testing runs in reverse. A single-pointer touch goes to
 * the topmost stamp that consumes it; on ACTION_DOWN that stamp moves to the end and shows its
 * controls while all others hide theirs. Multi-pointer events go only to the top stamp, and the
 * image and control rectangles from the engine are stored and pushed to every existing and newly
 * added stamp.
 */
package com.ixtanex.hz.selfportrait.splice.free.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 多Stamp之间的管理控制
 */
public class SpliceTransListWidget implements SpliceWidget,
        SpliceTransWidget.OnSpliceDeleteClickListener {
    // 可移动的控件列表
    private List<SpliceTransWidget> mListWidget = null;
    // 控制图标（一般为旋转角标图）
    private Bitmap mBmpCtrl = null;
    //删除图标
    private Bitmap mBmpDel = null;
    private RectF mRectImagCanv = null;// 贴纸作用于原图区域
    private RectF mRectCtrlCanv = null;// 控制控件显示区域

    public SpliceTransListWidget(Bitmap bmpCtrl, Bitmap bmpDel) {
        mBmpCtrl = bmpCtrl;
        mBmpDel = bmpDel;
        mListWidget = new ArrayList<SpliceTransWidget>();// 初始化列表
    }

    /**
     * 设置作用于原图区域
     *
     * @param rect 原图区域
     */
    public void setImageDispRect(RectF rect) {
        mRectImagCanv = rect;
        for (SpliceTransWidget w : mListWidget) {
            w.setImagDispRect(mRectImagCanv);
        }
    }

    /**
     * 设置掉锚点控制的区域
     *
     * @param rect 控制控件区域
     */
    public void setCtrlDispRect(RectF rect) {
        mRectCtrlCanv = rect;
        for (SpliceTransWidget w : mListWidget) {
            w.setDisplayRect(mRectCtrlCanv);
        }
    }

    /**
     * 添加贴纸
     *
     * @param point 初始位置，为空时居中加载
     */
    public void addWidget(Bitmap bmp, RectF point, int p) {
        mBmpDel=null;
        SpliceTransWidget w = new SpliceTransWidget(bmp, mBmpCtrl, mBmpDel);
        w.setImagDispRect(mRectImagCanv);
        //没有指定位置时居中加载贴纸
        if (point == null) {
            w.mCenterLoad = true;
        }
        w.setDisplayRect(mRectCtrlCanv);
        // mCenterLoad is set before this call, so a null point loads the stamp centered.
        w.setInitPosition(point, p);
        w.setOnDeleteClickListener(this);
        mListWidget.add(w);
    }

    public void addWidget(Bitmap bitmap, RectF pos) {
        mBmpDel=null;
        SpliceTransWidget w = new SpliceTransWidget(bitmap, mBmpCtrl, mBmpDel);
        w.setImagDispRect(mRectImagCanv);
        w.setDisplayRect(mRectCtrlCanv);

        // pos gives the stamp's place as fractions of the picture, so dividing the stamp's pixel
        // size by them recovers the picture size it was made for: a 200x100 stamp with pos
        // (0.5,0.25,0.75,0.5) implies an 800x400 picture.
        RectF origImgRect = new RectF(0, 0, bitmap.getWidth() / pos.width(), bitmap.getHeight() / pos.height());
        Matrix matrix = new Matrix();
        // That picture size is fitted centered into the image rectangle; with (0,690,1080,1230)
        // the scale is 1.35, so the stamp box (400,100,600,200) maps to (540,825,810,960).
        matrix.setRectToRect(origImgRect, mRectImagCanv, Matrix.ScaleToFit.CENTER);
        RectF origStampRect = new RectF(pos.left * origImgRect.width(), pos.top * origImgRect.height(), pos.right * origImgRect.width(), pos.bottom * origImgRect.height());
        RectF dstStampRect = new RectF();
        matrix.mapRect(dstStampRect, origStampRect);
        // 270/200 = 1.35, so the stamp bitmap fills the mapped box's width.
        float scale = dstStampRect.width() / bitmap.getWidth();


        // Moves the stamp's center to the origin and scales it there, then shifts it by half the
        // box size and by the box's top-left so it ends up centered in the box.
        w.move(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        w.scale(scale, scale);
        w.move(dstStampRect.width() / 2f, dstStampRect.height() / 2f);
        w.move(dstStampRect.left, dstStampRect.top);


        w.setOnDeleteClickListener(this);
        mListWidget.add(w);

    }

    /**
     * Only the top stamp's controls change.
     */
    public void showCtrl(boolean bShow) {
        int count = mListWidget.size();
        if (count >= 1) {
            SpliceTransWidget w = mListWidget.get(count - 1);
            w.showCtrl(bShow, bShow);
        }
    }

    /**
     * Does nothing when the list is empty.
     */
    public void removeTopWidget() {
        int count = mListWidget.size();
        if (count >= 1) {
            mListWidget.remove(count - 1);
        }
    }

    public int getCount() {
        return null == mListWidget ? 0 : mListWidget.size();
    }

    /**
     * 重置所有操作
     */
    public void reset() {
        // Each stamp's bitmap is cleared before the list is emptied.
        for (int i = 0; i < mListWidget.size(); i++) {
            mListWidget.get(i).clearStampBmp();
            mListWidget.set(i, null);
        }
        mListWidget.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        for (SpliceTransWidget w : mListWidget) {
            w.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bHandled = false;
        int count = mListWidget.size();
        if (count >= 1) {
            if (event.getPointerCount() == 1) {
                // Walks from the top down and stops at the first stamp that consumes the event, so
                // stamps below it never see it; the loop breaks right after showCtrl reorders the
                // list.
                for (int i = count - 1; i >= 0; i--) {
                    SpliceTransWidget w = mListWidget.get(i);
                    if (w.dispatchTouchEvent(event)) {
                        bHandled = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                showCtrl(w, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
            } else {
                // With two or more pointers only the top stamp is offered the event.
                SpliceTransWidget w = mListWidget.get(count - 1);
                if (w.dispatchTouchEvent(event)) {
                    w.showCtrl(false, true);
                    bHandled = true;
                }
            }
        }
        return bHandled;
    }

    //将点击的贴纸设置为选中状态，其他设置为没被选中
    private void showCtrl(SpliceTransWidget w, boolean bShow) {
        if (bShow) {
            // Removing and re-adding moves w to the end, which makes it the top for drawing,
            // hit-testing, the public showCtrl and removeTopWidget.
            mListWidget.remove(w);
            for (SpliceTransWidget wgt : mListWidget) {
                wgt.showCtrl(false, false);
            }
            mListWidget.add(w);
            w.showCtrl(bShow, bShow);
        } else {
            w.showCtrl(false, false);
        }
    }

    @Override
    public void onDeleteClick(SpliceTransWidget w) {
        // Called from a stamp's delete control; removes that exact stamp wherever it sits in the
        // list.
        mListWidget.remove(w);
    }
}

/*
 * Adds pan and pinch-zoom to SmartCutView by concatenating mMatCanvas before the parent draws.
 * onTouchEvent sends one-finger events to handleSingleTouhEvent and two-finger events to
 * handleMultiTouchEvent. With one finger, MODE_MOVE pans. The foreground and background modes map
 * the touch back through mMatInverse into unzoomed coordinates and drive the parent's touch_start,
 * touch_move and touch_up while the point is inside the image. Two fingers pan and zoom up to
 * MAX_ZOOM, and when a finger lifts, ensureTransform pulls the view back into range. mLastX0 and
 * mLastY0 serve both one-finger panning and the pinch.
 */
package com.ixtanex.smartcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.Util;

public class ScaledSmartCutView extends SmartCutView {

    /**
     * View transform for zoom and pan, applied in onDraw; only translations and uniform scales are
     * ever posted to it.
     */
    private Matrix mMatCanvas = null;
    /**
     * Inverse of mMatCanvas, taken once at each one-finger touch-down and used for the whole
     * stroke.
     */
    private Matrix mMatInverse = null;
    private float[] mPosBuffer = null;
    /**
     * True from a one-finger down until a second finger lands; after that, one-finger events are
     * ignored until the next down.
     */
    private boolean mIsSingleTouch = false;
    private float mLastX0, mLastY0, mLastX1, mLastY1;

    /**
     * Largest gap allowed between a view edge and the content edge, as a fraction of the view
     * width.
     */
    private static final float MAX_PADDING = 0.1f;
    private static final float MAX_ZOOM = 4.0f;

    public static final int MODE_FOREGROUND = 0;
    public static final int MODE_BACKGROUND = 1;
    public static final int MODE_MOVE = 2;
    private int mMode = MODE_FOREGROUND;

    float mScale = 1.0f;

    public ScaledSmartCutView(Context c, Bitmap image) {
        super(c, image);
        mMatCanvas = new Matrix();
        mMatInverse = new Matrix();
        mPosBuffer = new float[2];
    }

    /**
     * MODE_FOREGROUND and MODE_BACKGROUND forward true and false to the parent's setMode.
     * MODE_MOVE keeps the parent's mode and changes only how one-finger touches are used. An
     * unknown value fails the assertion but is still stored.
     */
    public void setMode(int mode) {
        switch (mode) {
        case MODE_FOREGROUND:
            setMode(true);
            break;
        case MODE_BACKGROUND:
            setMode(false);
            break;
        case MODE_MOVE:
            break;
        default:
            Util.Assert(false);
            break;
        }

        mMode = mode;
    }

    @Override
    public void reset() {
        super.reset();

        mMode = MODE_FOREGROUND;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws in untransformed coordinates, and this matrix zooms and pans all of it.
        canvas.concat(mMatCanvas);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bHandled = false;

        // check pointer count
        int pCount = event.getPointerCount();

        switch (pCount) {
        case 1:
            // process swipe event
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsSingleTouch = true;

                // Freeze the inverse for this stroke; later moves map through it.
                mMatCanvas.invert(mMatInverse);
            } else if (!mIsSingleTouch) {
                break;
            }

            bHandled = handleSingleTouhEvent(event);
            break;

        case 2:
            // A second finger calls touch_reset and clears the move flag, ending one-finger
            // handling until the next down.
            if (mIsSingleTouch) {
                touch_reset();
                mHasFirstMoved = false;
                mIsSingleTouch = false;
            }

            bHandled = handleMultiTouchEvent(event);
            break;

        default:
            break;
        }

        // Redraws only when the event was used.
        if (bHandled) {
            invalidate();
        }

        return bHandled;
    }

    /**
     * Image rectangle mapped by the parent's image matrix, in unzoomed view coordinates; computed
     * on first use and kept afterward.
     */
    private float mImageEdges[] = null;
    private boolean mHasFirstMoved = false;

    private boolean handleSingleTouhEvent(MotionEvent event) {

        // Panning: each move shifts the view by the finger's travel since the last event, and
        // lifting calls ensureTransform.
        if (mMode == MODE_MOVE) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastX0 = x;
                mLastY0 = y;
            }
                return true;
            case MotionEvent.ACTION_UP:
                ensureTransform();
                return true;
            case MotionEvent.ACTION_MOVE:
                mMatCanvas.postTranslate(x - mLastX0, y - mLastY0);

                mLastX0 = x;
                mLastY0 = y;

                return true;
            }
        } else {
            // Map the screen point through the inverse so strokes land on the same image pixel at
            // any zoom.
            mPosBuffer[0] = event.getX();
            mPosBuffer[1] = event.getY();
            mMatInverse.mapPoints(mPosBuffer);
            float x = mPosBuffer[0];
            float y = mPosBuffer[1];

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mImageEdges == null) {
                    mImageEdges = new float[] { 0, 0, super.getBmpWidth(), super.getBmpHeight() };
                    super.getmMatImage().mapPoints(mImageEdges);
                }
                // A down starts a stroke only strictly inside the image; a down outside waits for
                // a move that enters it.
                if (x > mImageEdges[0] && x < mImageEdges[2] && y > mImageEdges[1] && y < mImageEdges[3]) {
                    touch_start(x, y);
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mImageEdges == null) {
                    mImageEdges = new float[] { 0, 0, super.getBmpWidth(), super.getBmpHeight() };
                    super.getmMatImage().mapPoints(mImageEdges);
                }
                // Lifting outside the image skips touch_up; a move that crossed the edge has
                // already ended the stroke.
                if (x < mImageEdges[0] || x > mImageEdges[2] || y < mImageEdges[1] || y > mImageEdges[3]) {
                    return true;
                }
                touch_up(x, y);
                if (mHasFirstMoved) {
                    mHasFirstMoved = false;
                    return true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // process move event
                LogUtil.logV("xuan", "move");
                if (mImageEdges == null) {
                    mImageEdges = new float[] { 0, 0, super.getBmpWidth(), super.getBmpHeight() };
                    super.getmMatImage().mapPoints(mImageEdges);
                }
                // The first in-bounds move calls touch_start, even after a down that already did;
                // later moves extend the stroke, and leaving the image ends it with touch_up.
                if (x >= mImageEdges[0] && x <= mImageEdges[2] && y >= mImageEdges[1] && y <= mImageEdges[3]) {
                    if (!mHasFirstMoved) {
                        mHasFirstMoved = true;
                        touch_start(x, y);
                        return true;
                    }
                    touch_move(x, y);
                } else {
                    if (mHasFirstMoved) {
                        touch_up(x, y);
                        mHasFirstMoved = false;
                    }
                }
                return true;
            }
        }

        // Reached for other actions, such as cancel, which go unhandled.
        return false;
    }

    private boolean handleMultiTouchEvent(MotionEvent event) {
        // Get the action code of event.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // the current action is moving.
        case MotionEvent.ACTION_MOVE: {
            // Pan by the average travel of the two fingers, then zoom about their midpoint by the
            // ratio of their distances; fingers 100 px apart moving to 150 px give a scale of 1.5.
            float newX0 = event.getX(0);
            float newY0 = event.getY(0);
            float newX1 = event.getX(1);
            float newY1 = event.getY(1);

            // get current move distance.
            float moveX = (newX0 - mLastX0 + newX1 - mLastX1) / 2;
            float moveY = (newY0 - mLastY0 + newY1 - mLastY1) / 2;

            // add the distance to current bitmap position.
            mMatCanvas.postTranslate(moveX, moveY);

            // get the scale change between the two pointers.
            float scale = getScale(newX0, newY0, newX1, newY1);

            // set the zoom position, and do zoom operation.
            mMatCanvas.postScale(scale, scale, (newX0 + newX1) / 2, (newY0 + newY1) / 2);

            // MSCALE_X equals the zoom here because no rotation or skew is ever applied; a zoom of
            // 5 gives s = 0.8, bringing it back to 4 about the same midpoint.
            float fCurrentZoom = getScale(mMatCanvas);
            if (fCurrentZoom > MAX_ZOOM) {
                float s = MAX_ZOOM / fCurrentZoom;
                mMatCanvas.postScale(s, s, (newX0 + newX1) / 2, (newY0 + newY1) / 2);
            }

            mLastX0 = newX0;
            mLastY0 = newY0;
            mLastX1 = newX1;
            mLastY1 = newY1;
            break;
        }

        // second pointer goes down.
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Record both fingers so the first move measures its travel and distance ratio from
            // here.
            mLastX0 = event.getX(0);
            mLastY0 = event.getY(0);
            mLastX1 = event.getX(1);
            mLastY1 = event.getY(1);
            break;
        }

        // Lifting either finger pulls the transform back into range.
        case MotionEvent.ACTION_POINTER_UP: {
            ensureTransform();
            break;
        }

        default:
            break;
        }

        return true;
    }

    /**
     * Maps the view rectangle through mMatCanvas to get the content's on-screen edges. Content
     * narrower than the view, i.e. zoomed below 1, resets to identity. Otherwise an edge that has
     * moved more than padding inside the view is pulled back to exactly padding; with width 1000
     * the padding is 100, so a left edge at 250 moves by -150. The vertical padding is also based
     * on the width.
     */
    private void ensureTransform() {
        float[] canvasEdges = new float[] { 0, 0, getWidth(), getHeight() };

        mMatCanvas.mapPoints(canvasEdges);

        System.out.println("l=" + canvasEdges[0] + " t=" + canvasEdges[1] + " r=" + canvasEdges[2] + " b=" + canvasEdges[3]);
        if (getWidth() > canvasEdges[2] - canvasEdges[0]) {
            mMatCanvas.reset();
        } else {
            float _dx = 0;
            float _dy = 0;

            float padding = getWidth() * MAX_PADDING;

            if (canvasEdges[0] > padding) {
                _dx = padding - canvasEdges[0];
            } else if (canvasEdges[2] < getWidth() - padding) {
                _dx = getWidth() - padding - canvasEdges[2];
            }

            if (canvasEdges[1] > padding) {
                _dy = padding - canvasEdges[1];
            } else if (canvasEdges[3] < getHeight() - padding) {
                _dy = getHeight() - padding - canvasEdges[3];
            }

            mMatCanvas.postTranslate(_dx, _dy);
        }
    }

    // ratio of the current to the last distance between the two pointers.
    private float getScale(float x0, float y0, float x1, float y1) {
        double distanceBeforeScale = Math
            .sqrt((mLastX0 - mLastX1) * (mLastX0 - mLastX1) + (mLastY0 - mLastY1) * (mLastY0 - mLastY1));
        double distanceAfterScale = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        // A ratio above 1 zooms in and one below 1 zooms out.
        return (float) (distanceAfterScale / distanceBeforeScale);
    }

    @Override
    public boolean onBackPressed() {
        boolean bReset = false;

        // Back first undoes any zoom or pan; only at identity does it fall through to the parent.
        if (!mMatCanvas.isIdentity()) {
            mMatCanvas.reset();
            invalidate();

            bReset = true;
        } else {
            bReset = super.onBackPressed();
        }

        return bReset;
    }

    // Gets the current zoom ratio
    private float getScale(Matrix matrix) {
        float[] nine_element = new float[9];
        matrix.getValues(nine_element);
        return nine_element[Matrix.MSCALE_X];
    }
}

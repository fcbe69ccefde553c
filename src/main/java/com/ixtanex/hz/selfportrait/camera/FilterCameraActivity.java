/*
 * Camera screen that adds live makeup filtering on top of CameraActivity, through a GL filter
 * surface laid over the viewfinder. Preview frames arrive in a ring of three NV21 callback
 * buffers, and each frame is handed to the detection engine. When makeup is on and no earlier
 * frame is still pending, the frame is also queued to the GL thread for the renderer. Detected
 * faces come in view coordinates. They are mapped back through the inverse of the matrix built in
 * setDisplayOrientation, then converted to preview pixels and passed to the renderer with the last
 * frame. addViewfinder creates the filter view, the button and the matrix, so it must run before
 * setDisplayOrientation, the makeup toggle and face callbacks use them.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.OnDetectListener;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;

/**
 * 具有滤镜与磨皮功能的拍照界面
 */
@TargetApi(14)
public class FilterCameraActivity extends CameraActivity implements OnDetectListener, Camera.PreviewCallback {
    /** log标签 */
    private static final String     TAG                 = "FilterCameraActivity";

    /** 滤镜绘图程序 */
    private GLRenderer              mRenderer           = null;

    /** 滤镜渲染控件 */
    private FilterSurfaceView       mFilterView         = null;

    /** 取景框到预览的坐标变换的映射 */
    private Matrix                  mMatViewfinderToPreview = null;

    /** 真人妆控制按钮 */
    private ImageView               mBtnMakeup          = null;

    /** 预览缓冲 */
    private byte[][]                mPreviewBuffer      = null;

    /** 上一次Preview的数据 */
    private byte[]                  mLastPreview        = null;

    /** 当前使用的缓冲索引 */
    private int                     mBufIndex           = 0;

    /** 正在交给GPU处理的预览缓冲 */
    private volatile byte[]         mWorkingBuf         = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The single renderer is shared by the filter surface, the display orientation setup, the
        // face callback and the queued preview frames.
        mRenderer = new GLRenderer();
    }

    /**
     * 增加取景框
     */
    @Override
    protected void addViewfinder() {
        Rect vfRect = calcViewfinderRect();

        // Sized to the viewfinder rectangle and centred, so the filter surface covers exactly the
        // viewfinder area.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(vfRect.width(), vfRect.height());
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The base views are added first, so the filter surface added next sits above them until
        // the bringToFront calls below reorder the overlays.
        super.addViewfinder();

        // FilterView滤镜显示控件
        mFilterView = new FilterSurfaceView(mConfig.appContext, mRenderer);
        mFilterView.setOnTouchListener(this);
        // Media-overlay Z order lets this surface be drawn above another SurfaceView in the same
        // window.
        mFilterView.setZOrderMediaOverlay(true);
        mPanelViewfinder.addView(mFilterView, param);

        // 真人妆控制按钮
        mBtnMakeup = new ImageView(mConfig.appContext);
        RelativeLayout.LayoutParams param_makeup = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_makeup.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int marginPix = DensityUtil.dip2px(mConfig.appContext, 7.5f);
        // Because the viewfinder is centred horizontally, its right gap equals vfRect.left, so
        // these margins put the button 7.5 dp inside the viewfinder's top-right corner.
        param_makeup.rightMargin = vfRect.left + marginPix;
        param_makeup.topMargin = vfRect.top + marginPix;
        mBtnMakeup.setOnClickListener(this);
        mPanelViewfinder.addView(mBtnMakeup, param_makeup);
        // Called only after both mBtnMakeup and mFilterView exist, because enableRealtimeMakeup
        // touches both of them.
        enableRealtimeMakeup(mConfig.makeupOn);
        mBtnMakeup.bringToFront();

        // 增加识别引擎的回调函数
        mDetectEngine.addOnDetectListener(this);

        // Raises each overlay above the filter surface; the view raised last ends up on top.
        mDetectView.bringToFront();
        mOverlayView.bringToFront();
        mGridView.bringToFront();
        mTimerView.bringToFront();
        mSliderView.bringToFront();

        mMatViewfinderToPreview = new Matrix();
        // Marks frames as supplied from outside, which this class does by calling
        // mDetectEngine.onPreviewFrame in its own onPreviewFrame.
        mDetectEngine.setFrameCallbackExternal(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnMakeup) {
            enableRealtimeMakeup(!mConfig.makeupOn);
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * 是否开启真人妆功能
     * @param bEnable 是否开真人妆
     */
    private void enableRealtimeMakeup(boolean bEnable) {
        if (bEnable) {
            mBtnMakeup.setImageResource(R.drawable.realtime_makup_on);
            mDetectView.setFaceRectResource(R.drawable.camera_face_rect_makeup);
            mFilterView.setVisibility(View.VISIBLE);
        }
        else {
            mBtnMakeup.setImageResource(R.drawable.realtime_makup_off);
            mDetectView.setFaceRectResource(R.drawable.camera_face_rect_normal);
            mFilterView.setVisibility(View.INVISIBLE);
        }

        // The stored flag gates frame uploads and face updates below and is read back when the
        // activity restarts for a camera switch.
        mConfig.makeupOn = bEnable;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mFilterView != null) {
            mFilterView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mFilterView != null) {
            mFilterView.onPause();
        }
    }

    @Override
    protected void setDisplayOrientation(int cameraId) {
        int displayRotation = CameraUtil.getDisplayRotation(this);
        int displayOrientation = CameraUtil.getDisplayOrientation(displayRotation, cameraId);
        int xrotate = 0;
        int yrotate = 0;
        boolean bFlip = false;

        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            yrotate = 180;
        }
        else {
            bFlip = true;
        }
        // The back camera gets a 180-degree y rotation and the front camera none, because the
        // front camera is mirrored instead. The renderer's angle subtracts the preview correction,
        // while the camera and engine use the sum mod 360. For example, an orientation of 90 with
        // a correction of 90 gives the renderer 0 and the camera 180.
        mRenderer.setDisplayOrientation(xrotate, yrotate, displayOrientation - mConfig.getPreviewCorrect());

        mCameraDevice.setDisplayOrientation((mConfig.getPreviewCorrect() + displayOrientation) % 360);
        mDetectEngine.setDisplayOritation((mConfig.getPreviewCorrect() + displayOrientation) % 360);
        mDetectEngine.setMirror(bFlip);

        // 计算取景框到预览的坐标转换
        int vfw = mDetectView.getWidth();
        int vfh = mDetectView.getHeight();
        mMatViewfinderToPreview.reset();
        Matrix mat = new Matrix();
        mat.setScale(bFlip?-1:1, 1);
        mat.postRotate(displayOrientation);
        mat.postScale(vfw/2000.0f, vfh/2000.0f);
        mat.postTranslate(vfw/2.0f, vfh/2.0f);
        // The forward matrix maps the centred −1000..1000 space onto the view. It mirrors for the
        // front camera, rotates, scales by width/2000 and height/2000, and moves the origin to the
        // view centre. In a 1000×1500 back-camera view at 90 degrees, the point (−1000, −1000)
        // lands at (1000, 0), and the inverse maps view rectangles back into that space.
        mat.invert(mMatViewfinderToPreview);
    }

    @Override
    protected void startPreview() {
        if (mPreviewBuffer == null) {
            // NV21 3/2
            int size = mConfig.previewWidth * mConfig.previewHeight * 3 / 2;
            mPreviewBuffer = new byte[][]{
                                          new byte[size],
                                          new byte[size],
                                          new byte[size]
                                    };
        }
        
        // Only one buffer is queued up front; onPreviewFrame queues each next buffer, so exactly
        // one is with the camera at a time.
        mCameraDevice.addCallbackBuffer(mPreviewBuffer[mBufIndex]);
        mCameraDevice.setPreviewCallbackWithBuffer(this);
        super.startPreview();
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        mCameraDevice.setPreviewCallbackWithBuffer(null);
        // Clearing the last frame makes a later onDetectFace hand the renderer null rather than a
        // buffer that may be refilled.
        mLastPreview = null;
    }

    /**
     * 前后摄像点击回调
     */
    @Override
    protected void onBtnFrontBackClick() {
        // 切换到下一个摄像头
        mConfig.cameraId = (mConfig.cameraId+1) % mConfig.cameraNumber;

        /** 销毁当前界面以结束摄像 */
        finish();

        // The activity restarts with the RemainTempConfig extra set and the already advanced
        // cameraId, so the new instance opens the next camera.
        Intent intent = new Intent();
        intent.putExtra("RemainTempConfig", true);
        intent.setClass(mConfig.appContext, FilterCameraActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onDetectFace(Rect[] rects) {
        // Faces are ignored while pausing or while makeup is off, so the renderer gets no updates
        // then.
        if (!mPausing && mConfig.makeupOn) {
            // 如果没有脸就给个全屏的脸框
            if (rects == null || rects.length < 1) {
                // A rectangle covering the whole view stands in for a missing face, so the
                // renderer always gets at least one face.
                rects = new Rect[] {new Rect(0, 0, mDetectView.getWidth(), mDetectView.getHeight())};
                LogUtil.logV(TAG, "no face detected.");
            }

            Rect[] faces = buildFaces(rects);
            // Two steps: buildFaces takes view pixels into the centred 2000 space, and mapFaces
            // takes that space into preview pixels.
            faces = mapFaces(faces);
            mRenderer.setFaces(faces, mLastPreview);
        }
    }

    @Override
    public void onDetectGesture(Rect[] faces) {
        // 手势不做特殊处理
    }

    @Override
    public void onDetectSmile(Rect[] faces) {
        // 笑脸识别不做特殊处理
    }

    @Override
    public void onDetectSound(float volumn, int interval) {
        // 音量识别不做特殊处理
    }

    /**
     * 构造面部数据
     *
     * @param rects 人脸数据
     * @return 绘图所用的人脸数据
     */
    private Rect[] buildFaces(Rect[] rects) {
        Rect[] res = null;

        if (rects != null) {
            res = new Rect[rects.length];

            for (int i = 0; i < rects.length; ++ i) {
                RectF rf = new RectF(rects[i]);
                // The inverse matrix undoes the view scaling, rotation and mirroring, and
                // truncating to int drops any fractional part.
                mMatViewfinderToPreview.mapRect(rf);
                res[i] = new Rect((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom);
            }
        }

        return res;
    }

    /**
     * 转换面部数据
     *
     * @param faces 绘图数据
     * @return 改换人脸数据
     */
    private Rect[] mapFaces(Rect[] faces) {
        Rect[] res = null;
        res = faces;

        if (res != null) {
            float ratiox = mConfig.previewWidth / 2000.0f;
            float ratioy = mConfig.previewHeight / 2000.0f;

            // The rectangles are modified in place; this is harmless here because buildFaces has
            // just created them.
            for (Rect f : faces) {
                // Shifting by 1000 moves the range to 0..2000 before scaling. With a 640 px
                // preview width, a left of −500 becomes 500 and then 160.
                f.offset(1000, 1000);

                f.left = (int) (f.left * ratiox);
                f.right = (int) (f.right * ratiox);
                f.top = (int) (f.top * ratioy);
                f.bottom = (int) (f.bottom * ratioy);
            }
        }

        return res;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Keeps the newest frame so that onDetectFace can pass it to the renderer together with
        // the faces.
        mLastPreview = data;

        // 更新Buffer索引
        mBufIndex = (mBufIndex + 1) % mPreviewBuffer.length;

        if (mPreviewBuffer[mBufIndex] == mWorkingBuf) {
            mBufIndex = (mBufIndex + 1) % mPreviewBuffer.length;
        }

        // 必须每次加入缓冲区， 否则以后收不到预览回调了
        mCameraDevice.addCallbackBuffer(mPreviewBuffer[mBufIndex]);
        // 设置给识别引擎处理
        mDetectEngine.onPreviewFrame(data, null);

        // 预览绘制到GPU中
        if (mWorkingBuf == null && mConfig.makeupOn) {
            // Marks this buffer as in use until the renderer has read it, so onPreviewFrame skips
            // it when choosing the next callback buffer and queues no other frame meanwhile.
            mWorkingBuf = data;
            mFilterView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Runs on the GL thread; clearing the volatile mWorkingBuf afterwards lets the
                    // camera thread queue the next frame and reuse this buffer.
                    mRenderer.setPreviewFrame(data, mConfig.previewWidth, mConfig.previewHeight);
                    mWorkingBuf = null;
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Rect vfRect = calcViewfinderRect();

        // mBtnMakeup is null until addViewfinder has run, so a focus change before that skips the
        // margin update.
        if (mBtnMakeup != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBtnMakeup.getLayoutParams();
            int marginPix = DensityUtil.dip2px(mConfig.appContext, 7.5f);
            // Recomputes the same corner margins as addViewfinder, because the viewfinder
            // rectangle can change once the window has its final size.
            param.rightMargin = vfRect.left + marginPix;
            param.topMargin = vfRect.top + marginPix;
        }

        super.onWindowFocusChanged(hasFocus);
        mRoot.invalidate();
    }

    /**
     * 拍照完成后回调
     *
     * @param data 数据
     * @param camera 拍照的摄像头
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The captured bitmap is cleared before the base class handles the new picture data.
        mConfig.capturedBmp = null;

        super.onPictureTaken(data, camera);
    }
}

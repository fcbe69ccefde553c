/*
 * Forwards GLSurfaceView render-thread callbacks to a GLRenderer. Each new surface rebuilds the
 * native instance using the filter stored in AppConfig. Size changes set the GL viewport and store
 * the size. Each frame, while rendering is enabled, processes the current preview frame and draws
 * it at the stored size.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterSurfaceViewRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "FilterSurfaceViewRenderer";

	private AppConfig mConfig = AppConfig.getInstance();
	private int mWidth;
	private int mHeight;
	/**
	 * Written from the UI thread through enableRendering and read on the render thread in
	 * onDrawFrame.
	 */
	private boolean mIsRendering = true;
	private GLRenderer mRenderer = null;

	public FilterSurfaceViewRenderer(Context c, GLRenderer renderer) {
		mRenderer = renderer;
	}
	
	public void enableRendering(boolean bEnable) {
		mIsRendering = bEnable;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
	
		// called on the GL render thread
		if (mIsRendering) {
			// Stopping before restarting the same timer measures the time from one frame's start
			// to the next.
			LogUtil.stopLogTime("onDrawFrame");
			LogUtil.startLogTime("onDrawFrame");
			mRenderer.processPreviewFrame();
			mRenderer.draw(mWidth, mHeight);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// called on the GL render thread
		LogUtil.logV(TAG, "onSurfaceChanged %d, %d", width, height);

		mWidth = width;
		mHeight = height;

		GLES20.glViewport(0,0,width,height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		LogUtil.logV(TAG, "onSurfaceCreated");

		// called on the GL render thread
		mRenderer.uninitialize();
		mRenderer.initialize(mConfig.filterType);
	}


}

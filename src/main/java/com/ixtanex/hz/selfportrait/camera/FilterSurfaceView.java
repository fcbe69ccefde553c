/*
 * A GLSurfaceView that runs a shared GLRenderer through a FilterSurfaceViewRenderer and sends its
 * other work there with queueEvent, so native calls run on the GL render thread. Changing the
 * filter, applying a bitmap and tearing down on pause are all queued this way. applyBitmap first
 * stops per-frame drawing, then queues the bitmap with the face rectangles and blocks the caller
 * until the render thread reports that it was applied. Drawing stays off until onResume turns it
 * back on.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.util.ShaderUtil;

public class FilterSurfaceView extends GLSurfaceView {
	private FilterSurfaceViewRenderer mRenderer = null;
	private Context mContext = null;
	private GLRenderer mGl = null;
	
	private Object mLock = new Object();

	public FilterSurfaceView(Context context, GLRenderer gl) {
		super(context);
		mContext = context;
		mGl = gl;
		init();
	}

	private void init() {
		ShaderUtil.printGLString("Version",
				GLES20.GL_VERSION);
		ShaderUtil.printGLString("Vendor",
				GLES20.GL_VENDOR);
		ShaderUtil.printGLString("Renderer",
				GLES20.GL_RENDERER);
		ShaderUtil.printGLString("Extensions",
				GLES20.GL_EXTENSIONS);

		// opengl 2
		setEGLContextClientVersion(2);

		// decide the color depth of the window
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		// GLSurfaceView needs the client version and config chooser set before setRenderer, which
		// also starts the render thread.
		mRenderer = new FilterSurfaceViewRenderer(mContext, mGl);
		setRenderer(mRenderer);
	}
		
	/**
	 * Destroys the current native instance and creates one with the new filter, both on the render
	 * thread, so frames never use a half-built instance.
	 */
	public void setFilterType(final int filterType) {
		queueEvent(new Runnable() {

			@Override
			public void run() {
				mGl.uninitialize();
				mGl.initialize(filterType);
			}
			
		});
	}
	
	/**
	 * Info may be null, in which case null face rectangles are passed on. Face rectangles are
	 * copied out of the FaceInfo entries here, on the caller's thread, before the work is queued.
	 */
	public void applyBitmap(final Bitmap bmp, FaceInfo[] info) {
		mRenderer.enableRendering(false);
		Rect[] faces = null;
		if (null != info) {
			faces = new Rect[info.length];
			for (int i=0; i<info.length; ++i) {
				faces[i] = info[i].face;
			}
		}
		final Rect[] faceRects = faces;
		// set with the notify, so a notify that comes before the wait is not lost
		final boolean[] applied = new boolean[1];
		queueEvent(new Runnable() {

			@Override
			public void run() {
				mGl.applyBitmap(bmp, faceRects);
				synchronized(mLock) {
					applied[0] = true;
					mLock.notify();
				}
			}
			
		});
		
		// The loop re-checks the flag after each wakeup. If the thread is interrupted, the method
		// returns even if the bitmap may not have been applied yet.
		try {
			synchronized(mLock) {
				while (!applied[0]) {
					mLock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void setParameter(int param, int value) {
		mGl.setParameter(param, value);
	}
	
	@Override
	public void onPause() {
		// The teardown is queued ahead of super.onPause, which pauses the render thread and may
		// release the EGL context used by the native instance.
		queueEvent(new Runnable() {

			@Override
			public void run() {
				mGl.uninitialize();
			}
			
		});
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Turns back on the drawing that applyBitmap switched off.
		mRenderer.enableRendering(true);
		super.onResume();
	}
	
	
}

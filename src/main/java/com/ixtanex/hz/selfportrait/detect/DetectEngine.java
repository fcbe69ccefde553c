package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixtanex.hz.selfportrait.AppConfig;

import java.util.ArrayList;

/**
 * Looks at the camera's NV21 preview frames, and for the sound type listens to the microphone,
 * and tells its listeners what it finds, in the coordinates of the view the preview is shown in.
 * The type is a set of bits: 1 faces, 2 smiles, 4 gestures, 8 sound. Frames come from the camera
 * that startDetect hooks, or, with setFrameCallbackExternal(true), from onPreviewFrame calls.
 */
public class DetectEngine implements Camera.PreviewCallback {
	public static final int TYPE_FACE = 1;
	public static final int TYPE_SMILE = 2;
	public static final int TYPE_GESTURE = 4;
	public static final int TYPE_SOUND = 8;
	private static final int SAMPLE_RATE = 8000;
	private static final int SOUND_INTERVAL = 100;

	private final ArrayList<OnDetectListener> mListeners = new ArrayList<OnDetectListener>();
	private final HandlerThread mThread = new HandlerThread("DetectEngine");
	private final Handler mWorker;
	private int mType = TYPE_FACE;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private int mDeviceRotation = 0;
	private int mDisplayOrientation = 0;
	private boolean mMirror = false;
	private boolean mExternalFrames = false;
	private volatile boolean mDetecting = false;
	private volatile boolean mBusy = false;
	private int mFrameWidth = 0;
	private int mFrameHeight = 0;
	private Thread mSoundThread = null;

	/** Finds faces, smiles and gestures in an NV21 frame: see the native stand-in. */
	private static native int[] nativeAnalyze(byte[] nv21, int width, int height, int type);

	public DetectEngine() {
		mThread.start();
		mWorker = new Handler(mThread.getLooper());
	}

	public void setDisplaySize(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	public void setDetectType(int type) {
		mType = type;
		if (mDetecting) {
			startSound();
		}
	}

	public int getDetectType() {
		return mType;
	}

	public void setDeviceRotation(int rotation) {
		mDeviceRotation = rotation;
	}

	public void setDisplayOritation(int orientation) {
		mDisplayOrientation = orientation;
	}

	public void setMirror(boolean mirror) {
		mMirror = mirror;
	}

	public void addOnDetectListener(OnDetectListener listener) {
		mListeners.add(listener);
	}

	public void setFrameCallbackExternal(boolean external) {
		mExternalFrames = external;
	}

	public void startDetect(Camera camera) {
		if (camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			mFrameWidth = size.width;
			mFrameHeight = size.height;
			if (!mExternalFrames) {
				camera.setPreviewCallback(this);
			}
		}
		mDetecting = true;
		startSound();
	}

	public void stopDetect() {
		mDetecting = false;
		stopSound();
	}

	public void destroy() {
		stopDetect();
		mListeners.clear();
		mThread.quit();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mDetecting || mBusy || data == null || (mType & ~TYPE_SOUND) == 0) {
			return;
		}
		final int w = mFrameWidth > 0 ? mFrameWidth : AppConfig.getInstance().previewWidth;
		final int h = mFrameHeight > 0 ? mFrameHeight : AppConfig.getInstance().previewHeight;
		if (w <= 0 || h <= 0 || data.length < w * h * 3 / 2) {
			return;
		}
		// the camera reuses its buffers, so the frame is copied before the worker reads it
		final byte[] frame = data.clone();
		mBusy = true;
		mWorker.post(new Runnable() {
			public void run() {
				try {
					analyze(frame, w, h);
				} finally {
					mBusy = false;
				}
			}
		});
	}

	private void analyze(byte[] frame, int w, int h) {
		int[] res = nativeAnalyze(frame, w, h, mType);
		if (!mDetecting || res == null) {
			return;
		}
		Matrix toView = frameToView(w, h);
		int i = 0;
		Rect[] faces = rects(res, i + 1, res[i], toView);
		i += 1 + res[i] * 4;
		boolean smile = res[i++] != 0;
		Rect[] gestures = rects(res, i + 1, res[i], toView);
		for (OnDetectListener l : new ArrayList<OnDetectListener>(mListeners)) {
			if ((mType & TYPE_FACE) != 0) {
				l.onDetectFace(faces);
			}
			if ((mType & TYPE_SMILE) != 0) {
				l.onDetectSmile(smile ? faces : new Rect[0]);
			}
			if ((mType & TYPE_GESTURE) != 0) {
				l.onDetectGesture(gestures);
			}
		}
	}

	/**
	 * From frame pixels to the view: first to the camera's -1000..1000 space, then as the camera
	 * maps its own faces, mirrored, turned by the display orientation and scaled to the view.
	 */
	private Matrix frameToView(int w, int h) {
		Matrix m = new Matrix();
		m.setScale(2000f / w, 2000f / h);
		m.postTranslate(-1000, -1000);
		m.postScale(mMirror ? -1 : 1, 1);
		m.postRotate(mDisplayOrientation);
		m.postScale(mDisplayWidth / 2000f, mDisplayHeight / 2000f);
		m.postTranslate(mDisplayWidth / 2f, mDisplayHeight / 2f);
		return m;
	}

	private static Rect[] rects(int[] res, int from, int count, Matrix m) {
		Rect[] out = new Rect[count];
		for (int i = 0; i < count; i++) {
			RectF r = new RectF(res[from + i * 4], res[from + i * 4 + 1], res[from + i * 4 + 2],
					res[from + i * 4 + 3]);
			m.mapRect(r);
			out[i] = new Rect();
			r.round(out[i]);
		}
		return out;
	}

	private synchronized void startSound() {
		if ((mType & TYPE_SOUND) == 0) {
			stopSound();
			return;
		}
		if (mSoundThread != null) {
			return;
		}
		mSoundThread = new Thread(new Runnable() {
			public void run() {
				listen();
			}
		}, "DetectEngineSound");
		mSoundThread.start();
	}

	private synchronized void stopSound() {
		if (mSoundThread != null) {
			mSoundThread.interrupt();
			mSoundThread = null;
		}
	}

	/** Reports the loudness of each interval, as the root mean square of its samples. */
	private void listen() {
		int samples = SAMPLE_RATE * SOUND_INTERVAL / 1000;
		int bufSize = Math.max(samples * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		short[] buf = new short[samples];
		try {
			record.startRecording();
			while (!Thread.currentThread().isInterrupted() && mDetecting) {
				int n = record.read(buf, 0, samples);
				if (n <= 0) {
					break;
				}
				double sum = 0;
				for (int i = 0; i < n; i++) {
					sum += (double) buf[i] * buf[i];
				}
				float volume = (float) Math.min(1.0, Math.sqrt(sum / n) / 8000.0);
				for (OnDetectListener l : new ArrayList<OnDetectListener>(mListeners)) {
					l.onDetectSound(volume, SOUND_INTERVAL);
				}
			}
		} catch (IllegalStateException e) {
			// the microphone could not be had
		} finally {
			record.release();
		}
	}
}

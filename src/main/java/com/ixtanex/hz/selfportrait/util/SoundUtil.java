/*
 * Loads three sounds into one SoundPool on the first getInstance call and plays them by index. The
 * pool mixes at most two streams at once, on the system stream.
 */
package com.ixtanex.hz.selfportrait.util;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;

/**
 * The app's short sounds: 1 the timer tick, 2 the mode wheel's click, 3 the editor's flash.
 */
public class SoundUtil {
	private static SoundUtil sInstance;
	private final SoundPool mPool;
	/**
	 * Slot 0 is never loaded, so indices 1 to 3 map straight onto the sounds.
	 */
	private final int[] mSoundIds = new int[4];

	private SoundUtil() {
		mPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		mSoundIds[1] = mPool.load(AppConfig.getInstance().appContext, R.raw.cam_timer, 1);
		mSoundIds[2] = mPool.load(AppConfig.getInstance().appContext, R.raw.switch_mode, 1);
		mSoundIds[3] = mPool.load(AppConfig.getInstance().appContext, R.raw.star, 1);
	}

	public static synchronized SoundUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SoundUtil();
		}
		return sInstance;
	}

	public void playSound(int sound) {
		// Full volume on both channels, priority 0, no loop and normal rate.
		mPool.play(mSoundIds[sound], 1f, 1f, 0, 0, 1f);
	}
}

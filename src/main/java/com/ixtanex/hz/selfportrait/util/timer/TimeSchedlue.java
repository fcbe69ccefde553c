/*
 * Runs a daemon Timer that calls each listener with the whole seconds since startTimer; starting
 * again first stops the old timer, and both methods are synchronized on the instance.
 */
package com.ixtanex.hz.selfportrait.util.timer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its listeners every period, on a timer thread, with the seconds since the start.
 */
public class TimeSchedlue {
	private final ArrayList<ITimeListener> mListeners = new ArrayList<ITimeListener>();
	private Timer mTimer = null;

	public void addListener(ITimeListener listener) {
		mListeners.add(listener);
	}

	public synchronized void startTimer(int periodMs) {
		stopTimer();
		final long start = System.currentTimeMillis();
		mTimer = new Timer("TimeSchedlue", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Division truncates, so with a 500 ms period the ticks give 0, 1, 1, 2, since
				// 1500 ms becomes 1.
				long seconds = (System.currentTimeMillis() - start) / 1000;
				for (ITimeListener l : mListeners) {
					l.onTime(seconds);
				}
			}
		}, periodMs, periodMs);
	}

	public synchronized void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}

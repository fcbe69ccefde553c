/* Stand-in for the ad SDK's worker pool: runs its jobs on background threads. */
package com.belroto.utils.comm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvExecutor {
	private static AdvExecutor sInstance;
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);

	public static synchronized AdvExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new AdvExecutor();
		}
		return sInstance;
	}

	public void execute(Runnable job) {
		mPool.execute(job);
	}
}

/* Stand-in for the share library's service list: 4 is Renren, 5 is Sina; others are none. */
package com.ixvovo.ucomm.sns.services;

import android.util.SparseArray;

public class ServiceProvider {
	private static ServiceProvider sProvider;
	private final SparseArray<ShareService> mServices = new SparseArray<ShareService>();

	private ServiceProvider() {
		mServices.put(4, new ShareService(4, "renren"));
		mServices.put(5, new ShareService(5, "sina"));
	}

	public static synchronized ServiceProvider getProvider() {
		if (sProvider == null) {
			sProvider = new ServiceProvider();
		}
		return sProvider;
	}

	public ShareService getService(int id) {
		return mServices.get(id);
	}
}

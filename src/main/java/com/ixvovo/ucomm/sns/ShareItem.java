package com.ixvovo.ucomm.sns;

/**
 * A share target of the share screen, by row: 0 Sina, 1 Renren, 2 WeChat, 3 WeChat Moments. The
 * service is the sign-in service that posts for it, -1 where WeChat itself sends.
 */
public class ShareItem {
	private static final int[] SERVICES = { 5, 4, -1, -1 };
	private final int mPos;

	private ShareItem(int pos) {
		mPos = pos;
	}

	public static ShareItem getShareItem(int pos) {
		return new ShareItem(pos);
	}

	public int getPos() {
		return mPos;
	}

	public int getServiceId() {
		return SERVICES[mPos];
	}
}

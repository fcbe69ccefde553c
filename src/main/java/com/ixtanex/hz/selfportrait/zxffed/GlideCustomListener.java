/*
 * Reports whether an ad's image finished loading, passing the ad on success.
 */
package com.ixtanex.hz.selfportrait.zxffed;

import com.belroto.utils.comm.ZXFAD;

public interface GlideCustomListener {
	public void onResourceReady(ZXFAD zxfad);
	public void onException();
}

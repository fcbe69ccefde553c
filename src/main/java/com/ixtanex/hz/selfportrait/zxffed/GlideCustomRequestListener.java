/*
 * Adapts Glide's raw RequestListener to GlideCustomListener, handing the ad given at construction
 * to the success callback; both callbacks ignore Glide's own arguments.
 */
package com.ixtanex.hz.selfportrait.zxffed;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belroto.utils.comm.ZXFAD;

public class GlideCustomRequestListener implements RequestListener {

	private ZXFAD zxfad;
	private GlideCustomListener mListener;

	public GlideCustomRequestListener(ZXFAD zxfad, GlideCustomListener glideCustomListener) {
		this.zxfad = zxfad;
		mListener = glideCustomListener;
	}

	@Override
	public boolean onResourceReady(Object resource, Object model, Target target,
			boolean isFirstResource, boolean isFromMemoryCache) {
		mListener.onResourceReady(zxfad);
		// Returning false leaves Glide to put the resource into the target itself.
		return false;
	}

	@Override
	public boolean onException(Exception e, Object model, Target target,
			boolean isFirstResource) {
		mListener.onException();
		// Returning false lets Glide run its own failure handling for the target.
		return false;
	}

}

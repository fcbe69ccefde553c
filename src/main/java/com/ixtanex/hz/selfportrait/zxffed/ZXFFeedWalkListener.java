/*
 * Turns the feed SDK's ad list into one success or failure for the slot given at construction,
 * using only the first ad and reporting under the stored slot rather than the adId argument.
 */
package com.ixtanex.hz.selfportrait.zxffed;

import android.text.TextUtils;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.belroto.utils.comm.IADWalkListener;
import com.belroto.utils.comm.ZXFAD;

import java.util.List;

public class ZXFFeedWalkListener implements IADWalkListener {
	
	private CustomWalkListener mListener = null;
	
	private String mAdId;
	
	public ZXFFeedWalkListener(String adId, CustomWalkListener customlistener){
		mListener = customlistener;
		mAdId = adId;
	}
	
	@Override
	public void onReceiveAdvertise(String adId, List<ZXFAD> zxfads) {
		// Fails when there is no first ad or it has no image URL.
		if (zxfads == null || zxfads.size() <= 0 || zxfads.get(0)==null || TextUtils.isEmpty(zxfads.get(0).getImageUrl())) {
			mListener.onResultFail(mAdId);
		} else {
			String url = zxfads.get(0).getImageUrl();
			// Skip when this image or this ad slot is already registered
			if (AppConfig.getInstance().getAdId(url) != null || AppConfig.getInstance().getAdUrl(mAdId) != null) {
				return;
			}
			// Recording both directions is what lets the check above skip a second delivery of
			// this image or this slot.
			AppConfig.getInstance().setAdId(url, mAdId);
			AppConfig.getInstance().setUrl(mAdId, url);
			mListener.onResultSuccess(mAdId, zxfads.get(0));
		}
	}

}

/*
 * Reports per ad slot whether a usable ad arrived, passing the ad on success.
 */
package com.ixtanex.hz.selfportrait.zxffed;

import com.belroto.utils.comm.ZXFAD;

public interface CustomWalkListener {
    public void onResultSuccess(String adId, ZXFAD fad);
    public void onResultFail(String adId);
}

/* Stand-in for the ad SDK's IZXFInterstitialHelper: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.interstitial;

public interface IZXFInterstitialHelper {
}

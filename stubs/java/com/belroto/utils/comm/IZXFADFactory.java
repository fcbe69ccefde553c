/* Stand-in for the ad SDK's factory interface, which its plugin implements and PM forwards to. */
package com.belroto.utils.comm;

import android.content.Context;

import com.belroto.utils.comm.banner.IZXFB;
import com.belroto.utils.comm.feeds.IADProvider;
import com.belroto.utils.comm.icon.IADIcon;
import com.belroto.utils.comm.interstitial.IZXFInterstitialHelper;
import com.belroto.utils.comm.splash.IZXFSplash;
import com.belroto.utils.comm.web.IZXFBrowser;

import java.util.Map;

public interface IZXFADFactory {
	IZXFB getBannerView(Context context, Map<String, Object> param);

	IADProvider getADModelProvider(Map<String, Object> param);

	IZXFSplash getSplashHelper(Context context, Map<String, Object> param);

	IZXFInterstitialHelper getInterstitialHelper(Context context, Map<String, Object> param);

	IZXFBrowser getBrowserHelper(Context context);

	IADIcon getIconHelper(Context context, Map<String, Object> param);
}

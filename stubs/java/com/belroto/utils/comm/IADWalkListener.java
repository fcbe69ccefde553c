/* Stand-in for the ad SDK: told the ads a slot (mid) received. */
package com.belroto.utils.comm;

import java.util.List;

public interface IADWalkListener {
	void onReceiveAdvertise(String mid, List<ZXFAD> ads);
}

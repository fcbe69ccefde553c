/* Stand-in for the ad SDK's IADIcon: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.icon;

public interface IADIcon {
}

/* Stand-in for the ad SDK's IADProvider: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.feeds;

public interface IADProvider {
}

/* Stand-in for the ad SDK's IZXFSplash: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.splash;

public interface IZXFSplash {
}

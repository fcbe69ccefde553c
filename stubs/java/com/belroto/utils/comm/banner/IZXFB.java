/* Stand-in for the ad SDK's IZXFB: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.banner;

public interface IZXFB {
}

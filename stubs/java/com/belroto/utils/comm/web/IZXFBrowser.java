/* Stand-in for the ad SDK's IZXFBrowser: the host app only passes it on, so it holds nothing. */
package com.belroto.utils.comm.web;

public interface IZXFBrowser {
}

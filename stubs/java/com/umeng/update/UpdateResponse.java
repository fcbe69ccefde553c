/* Stand-in for Umeng update: the offered update (see com.umeng.StubSettings). */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	/** The file's size in bytes. */
	public String size;
	public String updateLog;
	/** The file's URL. */
	public String path;
}

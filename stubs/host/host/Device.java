/*
 * Stand-in for the device around the app under Robolectric: mounted external storage, free space
 * on /data and in the camera folder, the MediaStore images provider, and the stub server that the
 * app's hosts reach.
 */
package host;

import android.os.Environment;

import com.ixtanex.hz.selfportrait.util.StorageUtil;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;

public class Device {
	public static void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/data", 1000000, 500000, 500000);
		ShadowStatFs.registerStats(StorageUtil.DIRECTORY, 1000000, 500000, 500000);
		MediaStoreProvider.register();
		StubServer.start();
	}
}

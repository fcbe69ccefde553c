/*
 * Stand-in for the device around the app under Robolectric: mounted external storage, the
 * MediaStore images provider, and the stub server that the app's hosts reach.
 */
package host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

public class Device {
	public static void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider.register();
		StubServer.start();
	}
}

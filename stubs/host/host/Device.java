/*
 * Stand-in for the device around the app under Robolectric: mounted external storage, free space
 * on /data and in the camera folder, the MediaStore images provider, a media player that knows the
 * app's videos, and the stub server that the app's hosts reach.
 */
package host;

import android.os.Environment;

import com.ixtanex.hz.selfportrait.util.StorageUtil;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;

public class Device {
	public static void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/data", 1000000, 500000, 500000);
		ShadowStatFs.registerStats(StorageUtil.DIRECTORY, 1000000, 500000, 500000);
		MediaStoreProvider.register();
		// the app plays only its bundled help clips: each is ready at once and runs 4 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		StubServer.start();
	}
}

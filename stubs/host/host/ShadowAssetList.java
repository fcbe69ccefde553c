/*
 * Stand-in fix for the host: Robolectric lists an asset folder that holds only folders as the
 * paths of all the files below it ("1/name.txt"); Android lists the folder's own entries ("1").
 * This shadow keeps Robolectric's asset manager and gives list() Android's answer. It is named
 * in src/test/resources/robolectric.properties.
 */
package host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		LinkedHashSet<String> own = new LinkedHashSet<String>();
		for (String entry : all) {
			own.add(entry.split("/", 2)[0]);
		}
		return own.toArray(new String[own.size()]);
	}
}

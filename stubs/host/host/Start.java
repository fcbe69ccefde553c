/*
 * The start: runs the app under Robolectric, the host here. Creates the application, starts the
 * manifest's launcher activity as Android would, follows each screen it opens until the home
 * screen is in front, and writes a PNG of each screen to target/screens/.
 * Run with: mvn -B test -Dtest=host.Start
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String HOME = "com.ixtanex.hz.selfportrait.MainActivity";

	@Test
	public void start() throws Exception {
		Device.setUp();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = open(launch);
		for (int i = 0; i < 10 && !HOME.equals(screen.getClass().getName()); i++) {
			Intent next = null;
			for (int wait = 0; next == null && wait < 100; wait++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				next = Shadows.shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				throw new IllegalStateException(screen.getClass().getName() + " opened nothing");
			}
			screen = open(next);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shoot(screen);
		System.out.println("In front: " + screen.getClass().getName());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		shoot(screen);
		return screen;
	}

	private static void shoot(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

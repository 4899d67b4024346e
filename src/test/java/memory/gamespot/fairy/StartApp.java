/*
 * Resolves the launcher activity from the package's launch intent instead of naming a class, and
 * builds it with that intent. Both clocks are then advanced by 3.5 s so the splash has passed
 * before the window is drawn. The result is written as a PNG, and the top bar's level, score and
 * time are printed next to the file's path.
 */
package memory.gamespot.fairy;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: launches the app in Robolectric as a launcher does, lets the splash pass,
 * draws the window into target/screen.png and prints what the top bar shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// The countdown's Timer runs on real time, the splash on the looper's clock.
		Thread.sleep(3500);
		// 3.5 s is more than the 3.1 s after which the game tests find the splash gone.
		ShadowLooper.idleMainLooper(3500, MILLISECONDS);

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view. createBitmap throws if either side
		// is zero.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath() + ": level " + text(activity, R.id.text_level)
				+ ", score " + text(activity, R.id.text_score) + ", time " + text(activity, R.id.text_time));
		activity.finish();
	}

	private static CharSequence text(Activity activity, int id) {
		// A CharSequence is enough here, since the value is only joined into the printed line.
		return ((TextView) activity.findViewById(id)).getText();
	}
}

/*
 * Resolves the launch intent from the package manager and builds whichever activity the manifest
 * names. It then checks that this is the launch screen and that its start text uses a custom
 * typeface. The decor view is drawn into a bitmap of its own size and saved as a PNG; native
 * graphics mode makes that bitmap hold real pixels.
 */
package com.evnonex.pip_grid_collagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does: the activity comes from the manifest's MAIN/LAUNCHER entry.
 * Its screen is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void theAppStartsOnTheLaunchScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		// The class name comes from the intent, so asSubclass fails the test with a
		// ClassCastException if the manifest names something that isn't an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(LunchActivity.class, activity.getClass());
		Typeface typeface = ((TextView) activity.findViewById(R.id.startText)).getTypeface();
		assertNotNull(typeface);
		// Differing from Typeface.DEFAULT shows that a font was set on the view rather than left
		// at the system default.
		assertNotEquals(Typeface.DEFAULT, typeface);

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the test's working directory; if the target folder is
		// missing, the constructor throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

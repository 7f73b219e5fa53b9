/*
 * Checks that when one ImageView is asked for several drawables in turn, loadBitmap leaves it
 * showing the last one asked for. The overridden AsyncTask executor runs decodes at once, while
 * their results stay queued on the paused main looper until it is idled. That lets the test serve
 * a cache hit before a stale decode's result is delivered.
 */
package com.evnonex.pip_grid_collagemaker.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evnonex.pip_grid_collagemaker.R;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PIPCacheActivityTest {

	private static Bitmap shown(ImageView view) {
		// Assumes the view holds a BitmapDrawable; a null drawable throws a NullPointerException
		// here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void aRecycledViewEndsOnTheLatestRequestedDrawable() {
		// Decodes run at once; their results wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		PIPCacheActivity activity = Robolectric.buildActivity(PIPCacheActivity.class).setup().get();
		ImageView first = new ImageView(activity);
		ImageView cell = new ImageView(activity);
		activity.loadBitmap(R.drawable.prev2, first);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap prev2 = shown(first);

		activity.loadBitmap(R.drawable.prev2, cell);
		// The same Bitmap instance, shown without idling, means prev2 came straight from the
		// cache.
		assertSame(prev2, shown(cell));
		activity.loadBitmap(R.drawable.prev3, cell);
		// prev3 has not been decoded before, so the cell stays empty until its result is
		// delivered.
		assertNull(cell.getDrawable());
		// The cell is recycled for prev2, from the cache, before prev3's decode lands.
		activity.loadBitmap(R.drawable.prev2, cell);
		shadowOf(Looper.getMainLooper()).idle();
		// The same instance after idling means prev3's late result did not replace the newer
		// request.
		assertSame(prev2, shown(cell));
	}
}

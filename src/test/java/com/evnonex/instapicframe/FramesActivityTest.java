/*
 * Robolectric tests with native graphics drive FramesActivity through its picker round trip.
 * openAndPick opens frame 30, checks that the picker was started, writes a red test picture into
 * the cache folder and delivers the result. It then idles the main looper so the result is handled
 * before any assertion.
 */
package com.evnonex.instapicframe;

import static com.evnonex.instapicframe.TestPictures.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.evnonex.pipcollage.util.MyImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {
	/** Opens frame 30 and answers its photo request with a red photo, or a cancel. */
	private FramesActivity openAndPick(int resultCode) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class).putExtra("frame_number", 30);
		FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, open).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyImagePickerActivity.class.getName(), pick.getComponent().getClassName());
		String path = TestPictures.png(activity.getCacheDir(), Color.RED).getPath();
		shadowOf(activity).receiveResult(pick, resultCode, new Intent().putExtra("NewImagePath", path));
		// Runs work posted during result delivery, such as setting the photo.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void thePickedPhotoShowsUnderTheFrameAndNextSharesThePicture() throws Exception {
		FramesActivity activity = openAndPick(Activity.RESULT_OK);
		activity.findViewById(R.id.next_btn_insta).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("file", share.getData().getScheme());
		// The picture lies directly in the external cache folder.
		assertEquals(activity.getExternalCacheDir(), new File(share.getData().getPath()).getParentFile());
		Bitmap picture = BitmapFactory.decodeFile(share.getData().getPath());
		Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame30);
		// The saved picture keeps the square's shape.
		assertEquals(picture.getWidth(), picture.getHeight());
		// Frame 30's clear middle shows the photo; its solid edge stays on top.
		assertNear(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
		// The corner must match the frame's own art, showing the art is drawn over the photo; the
		// JPEG round trip can shift colours, hence a near match.
		assertNear(art.getPixel(2, 2), picture.getPixel(2, 2));
	}

	@Test
	public void aCancelledPickClosesTheScreen() throws Exception {
		// A cancelled pick must leave the activity finishing.
		assertTrue(openAndPick(Activity.RESULT_CANCELED).isFinishing());
	}
}

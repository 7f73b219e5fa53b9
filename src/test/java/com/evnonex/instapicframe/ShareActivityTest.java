/*
 * Robolectric tests of the share screen, run with native graphics so bitmaps hold real pixels.
 * Each test opens the activity on a 64 x 64 blue PNG in the cache directory. A shadow of
 * MediaStore's getBitmap decodes that file through the content resolver, so the picture shown is
 * the real one. Taps find their view by string tag and then drain the main looper, so posted work
 * and fragment transactions finish before the assertions. Text and stickers are counted as ClipArt
 * children of the picture layout.
 */
package com.evnonex.instapicframe;

import static com.evnonex.instapicframe.TestPictures.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evnonex.watermark.TextActivity;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.DecodingMedia.class)
public class ShareActivityTest {
	private ShareActivity activity;

	/** Robolectric's getBitmap hands back a blank 100 x 100 bitmap; this one decodes the Uri as Android does. */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
			// Opens, decodes and closes the stream. If the stream isn't an image, decodeStream
			// returns null and that null is passed on.
			InputStream in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
	}

	@Before
	public void setUp() throws Exception {
		// TestPictures always names the file photo.png, so each setUp overwrites the same cache
		// file.
		File photo = TestPictures.png(RuntimeEnvironment.getApplication().getCacheDir(), Color.BLUE);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(Uri.fromFile(photo));
		activity = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drains the looper after the click so any work the click posts has run before the test looks.
	 */
	private void tap(String tag) {
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts only the picture layout's direct children that are ClipArt; each added text or
	 * sticker should add one.
	 */
	private int clipArts() {
		ViewGroup picture = (ViewGroup) activity.findViewById(R.id.finalImageLayout);
		int count = 0;
		for (int i = 0; i < picture.getChildCount(); i++)
			if (picture.getChildAt(i) instanceof ClipArt)
				count++;
		return count;
	}

	@Test
	public void addTextPlacesTheTextActivitysTextOverThePicture() {
		View picture = activity.findViewById(R.id.finalImageLayout);
		// The height is read before the text is added, so the final assertion shows the overlay
		// does not resize the picture layout.
		int height = picture.getHeight();
		tap("600");
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
		// Delivers the result as the text screen would: text, a float size and an ARGB colour
		// under the extra keys the share screen reads.
		shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text", "Hello")
				.putExtra("textsize", 40f).putExtra("textcolor", Color.RED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clipArts());
		assertEquals(height, picture.getHeight());
	}

	@Test
	public void addStickerPlacesThePickedStickerOverThePicture() {
		tap("601");
		GridView stickers = (GridView) activity.findViewById(R.id.stickerGridView);
		// Clicks the first sticker cell, at position 0 with id 0; that child exists only because
		// the looper was drained after opening the picker.
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clipArts());
		// The sticker picker fragment must be gone once a sticker is picked.
		assertNull(activity.getFragmentManager().findFragmentByTag("stickerFragment"));
	}

	@Test
	public void shareWritesAJpegUnderCollageGridAndOpensPhotoshareWithIt() {
		tap("602");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Photoshare.class.getName(), started.getComponent().getClassName());
		File file = new File(started.getData().getPath());
		// The JPEG must land directly in the Collage Grid folder of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage Grid"), file.getParentFile());
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap picture = BitmapFactory.decodeFile(file.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// assertNear allows a difference under 8 per channel, which absorbs JPEG's colour shifts.
		assertNear(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

		// A picture that can't be read leaves the frame empty, so nothing is captured: nothing
		// opens, and no empty file is left beside the first.
		Intent open = new Intent(activity, ShareActivity.class).setData(Uri.fromFile(new File("missing.png")));
		// Rebuilding reassigns the field; the second activity points at a file that does not
		// exist.
		activity = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		tap("602");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, file.getParentFile().list().length);
	}
}

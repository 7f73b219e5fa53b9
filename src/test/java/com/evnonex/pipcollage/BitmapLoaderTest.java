/*
 * Writes bytes to a cache file and loads them through BitmapLoader with a target size, under
 * native graphics so the PNG decoding is real. One test checks that a 300 x 200 image comes back
 * 100 x 67, keeping its shape. The other checks that bytes which aren't an image give null.
 */
package com.evnonex.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	private Bitmap load(String name, byte[] bytes, int size) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		// A new loader for each call, so nothing carries over between loads.
		return new BitmapLoader(RuntimeEnvironment.getApplication()).load(file.getPath(), size);
	}

	@Test
	public void photoIsScaledDownToTheSizeKeepingItsShape() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);

		Bitmap loaded = load("photo.png", png.toByteArray(), 100);

		assertEquals(100, loaded.getWidth());
		// 200 * 100 / 300 = 66.67, and the expected 67 means the height is rounded, not truncated.
		assertEquals(67, loaded.getHeight());
	}

	@Test
	public void unreadableFileGivesNull() throws Exception {
		assertNull(load("notes.png", "not an image".getBytes("UTF-8"), 100));
	}
}

package com.evnonex.instapicframe;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures for the frames flow's tests: a one-colour PNG to pick, and a colour check that allows JPEG's small errors. */
class TestPictures {

	static File png(File dir, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static void assertNear(int expected, int actual) {
		assertTrue(String.format("expected #%08x, got #%08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 8
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}
}

/*
 * Blurs an 80 x 10 bitmap whose left half is red and right half is blue. The test checks that the
 * input's pixels are unchanged, that the result keeps the input's size, and that the two colours
 * mix where they meet.
 */
package com.evnonex.pipcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFilterTest {

	@Test
	public void blurReturnsABlurredCopyAndLeavesItsInputAlone() {
		// Left half red, right half blue.
		Bitmap input = Bitmap.createBitmap(80, 10, Bitmap.Config.ARGB_8888);
		input.eraseColor(Color.RED);
		for (int x = 40; x < 80; x++)
			for (int y = 0; y < 10; y++)
				input.setPixel(x, y, Color.BLUE);
		int[] before = new int[800];
		// Snapshot of all 800 pixels, compared after blurring to show that blur does not write
		// into its input.
		input.getPixels(before, 0, 80, 0, 0, 80, 10);

		Bitmap blurred = new BlurFilter().blur(input, 35);

		int[] after = new int[800];
		input.getPixels(after, 0, 80, 0, 0, 80, 10);
		assertArrayEquals(before, after);
		assertEquals(80, blurred.getWidth());
		assertEquals(10, blurred.getHeight());
		// At the edge the two colours mix.
		int edge = blurred.getPixel(40, 5);
		// More than 40 of both red and blue at column 40, row 5 shows that each side's colour
		// reached across the edge.
		assertTrue(Color.red(edge) > 40 && Color.blue(edge) > 40);
	}
}

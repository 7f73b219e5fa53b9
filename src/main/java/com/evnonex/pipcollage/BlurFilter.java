package com.evnonex.pipcollage;

import android.graphics.Bitmap;

/**
 * A software box blur, three passes each way, which comes close to a Gaussian. It works on a copy
 * and leaves its input alone, and takes radii beyond RenderScript's limit of 25.
 */
public class BlurFilter {
	private static final int PASSES = 3;

	/** Returns null when the bitmap can't be read or copied. */
	public Bitmap blur(Bitmap source, int radius) {
		try {
			int w = source.getWidth();
			int h = source.getHeight();
			int[] pixels = new int[w * h];
			source.getPixels(pixels, 0, w, 0, 0, w, h);
			int[] buffer = new int[w * h];
			int r = Math.max(1, radius / PASSES);
			for (int pass = 0; pass < PASSES; pass++) {
				boxBlur(pixels, buffer, w, h, r, 1, w);
				boxBlur(buffer, pixels, h, w, r, w, 1);
			}
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, w, 0, 0, w, h);
			return result;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Averages each line of in over a window of 2r+1 pixels, clamped at the edges, into out.
	 * step is the distance between neighbours along a line and lineStep between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step,
			int lineStep) {
		int window = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, length) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[base + i * step] = ((a / window) << 24) | ((red / window) << 16)
						| ((g / window) << 8) | (b / window);
				int add = in[base + clamp(i + r + 1, length) * step];
				int drop = in[base + clamp(i - r, length) * step];
				a += (add >>> 24) - (drop >>> 24);
				red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				b += (add & 0xff) - (drop & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}

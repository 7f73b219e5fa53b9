package com.evnonex.pipcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a photo file reduced to about a given width, keeping its aspect ratio. A photo that is
 * already narrower keeps its size.
 */
public class BitmapLoader {

	public BitmapLoader(Context context) {
	}

	/** Returns null when the path is null or the file can't be decoded. */
	public Bitmap load(String path, int size) {
		if (path == null || size <= 0)
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			// Subsample by powers of two while the result stays at least size wide.
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size)
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null || bitmap.getWidth() <= size)
				return bitmap;

			int height = Math.max(1, Math.round(bitmap.getHeight() * (float) size / bitmap.getWidth()));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, height, true);
			if (scaled != bitmap)
				bitmap.recycle();
			return scaled;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

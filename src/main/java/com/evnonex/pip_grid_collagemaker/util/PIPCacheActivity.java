package com.evnonex.pip_grid_collagemaker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Shows drawables in (recycled) grid cells: decoded off the UI thread, kept in a memory cache
 * keyed by the drawable id. The last request for a view wins.
 */
public class PIPCacheActivity extends Activity {

	// An eighth of the heap, counted in kilobytes.
	private final LruCache<Integer, Bitmap> mMemoryCache = new LruCache<Integer, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(Integer key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	// The drawable each view last asked for.
	private final WeakHashMap<ImageView, Integer> mRequests = new WeakHashMap<ImageView, Integer>();

	public void loadBitmap(int resId, ImageView imageView) {
		mRequests.put(imageView, resId);
		Bitmap bitmap = mMemoryCache.get(resId);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clear the recycled cell's old image while this one decodes.
			imageView.setImageDrawable(null);
			new BitmapWorkerTask(resId, imageView).execute();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final int resId;
		private final ImageView imageView;

		BitmapWorkerTask(int resId, ImageView imageView) {
			this.resId = resId;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return BitmapFactory.decodeResource(getResources(), resId);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			mMemoryCache.put(resId, bitmap);
			// A view recycled for another drawable meanwhile keeps that one.
			Integer latest = mRequests.get(imageView);
			if (latest != null && latest == resId)
				imageView.setImageBitmap(bitmap);
		}
	}
}

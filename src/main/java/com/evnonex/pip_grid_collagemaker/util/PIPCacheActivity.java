// Build skeleton: to be written.
package com.evnonex.pip_grid_collagemaker.util;

import android.app.Activity;
import android.widget.ImageView;

public class PIPCacheActivity extends Activity {

	public void loadBitmap(int resId, ImageView imageView) {
	}
}

// Build skeleton: to be written.
package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class ClipArt extends View {

	public ClipArt(Context context) {
		super(context);
	}

	public ClipArt(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
		super(context);
	}

	public void disableAll() {
	}

	public void checkadVisibility(boolean visible) {
	}
}

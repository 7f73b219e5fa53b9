package com.evnonex.pipcollage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

/**
 * The editors' mask layout: its child, a photo, is kept only where the mask is opaque (DST_IN),
 * the same region that the editors' touch test takes as inside.
 */
public class MaskFrameLayout extends com.evnonex.instapicframe.MaskFrameLayout {

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
}

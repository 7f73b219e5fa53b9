// Build skeleton: to be written.
package com.evnonex.stickygridheader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PinnedSectionGridView extends GridView {

	public PinnedSectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowVisible(boolean visible) {
	}
}

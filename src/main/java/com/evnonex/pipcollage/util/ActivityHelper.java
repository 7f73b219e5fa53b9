package com.evnonex.pipcollage.util;

import android.app.Activity;
import android.view.View;

import com.evnonex.pipcollage.R;

/**
 * Wires an editor's toolbar once its photos are in: the editor handles the five buttons in its
 * own onClick.
 */
public class ActivityHelper {
	private static final int[] TOOLBAR_BUTTONS = { R.id.Pipframe_btn,
			R.id.ChangeBackground_btn, R.id.Sticker_btn, R.id.Mirror_btn, R.id.Text_btn };

	public void setup(Activity activity) {
		for (int id : TOOLBAR_BUTTONS)
			activity.findViewById(id).setOnClickListener((View.OnClickListener) activity);
	}
}

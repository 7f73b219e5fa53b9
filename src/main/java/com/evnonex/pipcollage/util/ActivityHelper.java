package com.evnonex.pipcollage.util;

import android.app.Activity;
import android.view.View;

import com.evnonex.pipcollage.R;

import java.util.concurrent.FutureTask;

/**
 * Wires an editor's toolbar once its photos are in: the editor handles the five buttons in its
 * own onClick. Its save task draws the collage through runOnUiThreadAndWait.
 */
public class ActivityHelper {
	private static final int[] TOOLBAR_BUTTONS = { R.id.Pipframe_btn,
			R.id.ChangeBackground_btn, R.id.Sticker_btn, R.id.Mirror_btn, R.id.Text_btn };

	public void setup(Activity activity) {
		for (int id : TOOLBAR_BUTTONS)
			activity.findViewById(id).setOnClickListener((View.OnClickListener) activity);
	}

	/** Runs job on the activity's UI thread, the only one that may draw its views, and waits for it. */
	public static void runOnUiThreadAndWait(Activity activity, Runnable job) {
		FutureTask<Void> task = new FutureTask<Void>(job, null);
		activity.runOnUiThread(task);
		try {
			task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * onCreate registers this activity as the click listener for both buttons. onClick switches on the
 * view id to start either the collage template list or the frames MainActivity from the other
 * package.
 */
package com.evnonex.pip_grid_collagemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The app's menu: the collage templates or the frames home. */
public class MainActivityStart extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_start);
		findViewById(R.id.btnCollage).setOnClickListener(this);
		findViewById(R.id.btnFrames).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCollage:
			startActivity(new Intent(this, PIPCollageGridList.class));
			break;
		case R.id.btnFrames:
			// Fully qualified, as another package's class of this name is meant.
			startActivity(new Intent(this,
					com.evnonex.instapicframe.MainActivity.class));
			break;
		default:
			break;
		}
	}
}

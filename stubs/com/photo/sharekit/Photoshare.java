/*
 * Stand-in for the share screen of an outside share kit, which no registry here serves: it shows
 * the image of its data Uri, and its Share button sends that image through the system chooser.
 * The "NativeAdId" extra belongs to the kit's ads and is ignored.
 */
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Photoshare extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri image = getIntent().getData();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setImageURI(image);
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button share = new Button(this);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/*");
				send.putExtra(Intent.EXTRA_STREAM, image);
				startActivity(Intent.createChooser(send, "Share"));
			}
		});
		layout.addView(share);
		setContentView(layout);
	}
}

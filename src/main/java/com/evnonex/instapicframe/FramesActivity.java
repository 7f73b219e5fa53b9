/*
 * onCreate sizes a square view to the shorter screen side, sets the frame art and starts the
 * picker at once. onActivityResult decodes the chosen photo at that same width into the photo
 * view. nextClick then renders the whole square, photo and art together, into a bitmap of matching
 * size, so mSide ties all three steps.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnonex.pipcollage.BitmapLoader;
import com.evnonex.pipcollage.util.MyImagePickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks for one photo and shows it in a square under the art of the frame MainActivity passed as
 * "frame_number" (1-48). Next writes the square as a JPEG into the external cache folder and opens
 * ShareActivity with it; ShareActivity deletes the file it is handed. A cancelled pick closes
 * this screen.
 */
public class FramesActivity extends Activity {
	private final int PICK_IMAGE = 1;
	private FrameLayout mSquare;
	private ImageView mPhoto;
	private int mSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For a 1080 x 1920 screen this gives 1080, so the square fits in either orientation.
		mSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		mSquare = (FrameLayout) findViewById(R.id.frames_square);
		// Set before the first layout pass, so the square is measured at this size without another
		// request.
		mSquare.getLayoutParams().width = mSide;
		mSquare.getLayoutParams().height = mSide;
		mPhoto = (ImageView) findViewById(R.id.frames_photo);
		TypedArray frames = getResources().obtainTypedArray(R.array.frames);
		((ImageView) findViewById(R.id.frames_art)).setImageResource(frames.getResourceId(
				getIntent().getIntExtra("frame_number", 1) - 1, 0));
		frames.recycle();
		// Launched straight from onCreate, so the screen is never shown without a pick in
		// progress.
		startActivityForResult(new Intent(this, MyImagePickerActivity.class), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				// BitmapLoader returns null for an unreadable file, which leaves the photo view
				// empty rather than failing.
				mPhoto.setImageBitmap(new BitmapLoader(this).load(
						data.getStringExtra("NewImagePath"), mSide));
			} else {
				// Any result other than RESULT_OK, including Back from the picker, ends this
				// screen.
				finish();
			}
		}
	}

	public void nextClick(View view) {
		Bitmap bitmap = Bitmap.createBitmap(mSide, mSide, Bitmap.Config.ARGB_8888);
		// The square draws its own children, so the bitmap holds exactly what the screen shows,
		// layered as laid out.
		mSquare.draw(new Canvas(bitmap));
		// A fixed name, so each Next overwrites the previous picture.
		File file = new File(getExternalCacheDir(), "frame.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_SHORT).show();
			// Returning here skips ShareActivity when the file could not be written.
			return;
		} finally {
			// Runs on both paths; the pixels are already in the file or the save has failed.
			bitmap.recycle();
		}
		Intent intent = new Intent(this, ShareActivity.class);
		intent.setData(Uri.fromFile(file));
		startActivity(intent);
	}
}

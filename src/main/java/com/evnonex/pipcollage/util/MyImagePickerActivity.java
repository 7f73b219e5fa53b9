/*
 * onCreate queries MediaStore once for every image's DATA column, ordered by DATE_ADDED
 * descending, into imagePaths. An anonymous adapter serves those paths to the grid, and the item
 * click reads the same list by position. A null cursor or no rows ends the screen with a toast
 * before any layout is set.
 */
package com.evnonex.pipcollage.util;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnonex.pipcollage.BitmapLoader;
import com.evnonex.pipcollage.R;

/**
 * Lists the device's photos, newest first, in a grid of thumbnails. A tap returns RESULT_OK with
 * the photo's file path in "NewImagePath"; Back returns RESULT_CANCELED.
 */
public class MyImagePickerActivity extends Activity {

	/**
	 * Grid position p is always imagePaths index p, for both the adapter and the click.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			// Throws if the provider lacks the DATA column rather than reading a wrong one.
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext())
				imagePaths.add(cursor.getString(dataColumn));
			cursor.close();
		}
		if (imagePaths.isEmpty()) {
			Toast.makeText(this, "No photos found", Toast.LENGTH_SHORT).show();
			// Callers treat this like Back: FramesActivity and SelectImagesActivity both finish.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.my_image_picker);
		// Three thumbnails fill the screen width.
		thumbSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView gridView = (GridView) findViewById(R.id.imagePickerGrid);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object getItem(int position) {
				return imagePaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(MyImagePickerActivity.this);
					// Square cells; on a 1080-pixel-wide screen each is 360.
					imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Decoded on the UI thread for every bind, recycled cells included. A 4000-wide
				// photo samples down by 8 to 500, then scales to 360.
				imageView.setImageBitmap(new BitmapLoader(MyImagePickerActivity.this).load(
						imagePaths.get(position), thumbSize));
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("NewImagePath", imagePaths.get(position));
				setResult(RESULT_OK, data);
				// Hands control back to the caller's onActivityResult with the chosen path.
				finish();
			}
		});
	}
}

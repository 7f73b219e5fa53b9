package com.evnonex.pipcollage;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnonex.pipcollage.util.MyImagePickerActivity;

/**
 * Has the user pick "NoOfSelectdImage" photos, one picker at a time, then opens the editor for
 * that many photos with their paths and the unchanged "positionOfImageInGrid".
 */
public class SelectImagesActivity extends Activity {

	private static final int PICK_IMAGE_REQUEST = 1;
	// Index N - 1 is the editor for N photos.
	private static final Class<?>[] EDITORS = { EditorActivity_1Grid.class,
			EditorActivity_2Grid.class, EditorActivity_3Grid.class,
			EditorActivity_4Grid.class, EditorActivity_5Grid.class };

	private int noOfImages;
	private ArrayList<String> imagePathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noOfImages = getIntent().getIntExtra("NoOfSelectdImage", 0);
		pickNextImage();
	}

	private void pickNextImage() {
		startActivityForResult(new Intent(this, MyImagePickerActivity.class),
				PICK_IMAGE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick closes this screen without opening an editor.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		imagePathList.add(data.getStringExtra("NewImagePath"));
		if (imagePathList.size() < noOfImages) {
			pickNextImage();
			return;
		}
		Intent intent = new Intent(this, EDITORS[noOfImages - 1]);
		intent.putStringArrayListExtra("imagePathList", imagePathList);
		intent.putExtra("positionOfImageInGrid",
				getIntent().getIntExtra("positionOfImageInGrid", 0));
		startActivity(intent);
		finish();
	}
}

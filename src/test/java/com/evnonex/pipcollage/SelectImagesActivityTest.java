/*
 * Drives SelectImagesActivity through its picker round trip under Robolectric, with a test
 * ContentProvider registered under the MediaStore authority to list real PNG files. devicePhotos
 * writes the files and fills that provider, and select launches the activity with a photo count
 * and a grid position. openPicker takes the Intent the activity started and builds
 * MyImagePickerActivity from it, and returnResult feeds the picker's result back and drains the
 * main looper. Each picked photo needs one openPicker then returnResult pair, joined by the
 * request field, so openPicker must run first.
 */
package com.evnonex.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import com.evnonex.pipcollage.util.MyImagePickerActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectImagesActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The device's MediaStore: lists the given files for the images URI. */
	public static class PhotosProvider extends ContentProvider {
		/**
		 * Absolute file paths served as the DATA column; query reads this list on every call, so
		 * rows added after the provider is built still show up.
		 */
		List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Only the DATA column is returned, whatever projection is asked for, and selection,
			// args and sort order are ignored, so rows come back in insertion order; any other URI
			// gets an empty cursor with the same column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
				for (String path : paths)
					cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Write operations do nothing; the activity and picker only query.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes count real PNGs and puts them on the device, newest first. */
	private List<String> devicePhotos(int count) throws Exception {
		// A provider is built on every call and registered for MediaStore.AUTHORITY, so content
		// resolver queries for the images URI reach this instance.
		PhotosProvider provider = Robolectric.buildContentProvider(PhotosProvider.class)
				.create(MediaStore.AUTHORITY).get();
		for (int i = 0; i < count; i++) {
			File file = folder.newFile("photo" + i + ".png");
			// 800 px wide so the picker's thumbnail check, width below 800, can tell a downscaled
			// decode from the full image.
			Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF000000 | (i * 0x304050));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The stream is closed before any picker decodes the file.
			out.close();
			provider.paths.add(file.getAbsolutePath());
		}
		// The provider's own list is returned, so tests compare the editor's paths with exactly
		// what the picker was served.
		return provider.paths;
	}

	private SelectImagesActivity select(int noOfImages, int position) {
		// The count says how many photos to collect; the position is passed through unchanged to
		// the editor.
		Intent intent = new Intent().putExtra("NoOfSelectdImage", noOfImages)
				.putExtra("positionOfImageInGrid", position);
		// By the end of setup the activity has started its first picker, which openPicker then
		// reads.
		return Robolectric.buildActivity(SelectImagesActivity.class, intent).setup().get();
	}

	/** The picker Intent SelectImagesActivity last started. */
	private Intent request;

	/** Opens the picker SelectImagesActivity asked for, as the system would. */
	private MyImagePickerActivity openPicker(SelectImagesActivity select) {
		// getNextStartedActivity removes the Intent it returns, so each call sees the next
		// request; keeping it lets returnResult answer that same request.
		request = shadowOf(select).getNextStartedActivity();
		assertEquals(MyImagePickerActivity.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(MyImagePickerActivity.class, request).setup().get();
	}

	/** Hands the picker's result back to SelectImagesActivity. */
	private void returnResult(SelectImagesActivity select, Activity picker) {
		// The picker must have finished itself, after a click or back, before a result exists to
		// hand back.
		assertTrue(picker.isFinishing());
		shadowOf(select).receiveResult(request, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// Draining the looper lets the next picker or the editor be started before the test looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosingNPhotosOpensTheNPhotoEditorWithTheirPathsAndPosition() throws Exception {
		List<String> photos = devicePhotos(5);
		for (int n = 1; n <= 5; n++) {
			// Position n + 2 gives each run its own value to check, e.g. n = 3 must reach the
			// editor as 5.
			SelectImagesActivity select = select(n, n + 2);
			for (int i = 0; i < n; i++) {
				MyImagePickerActivity picker = openPicker(select);
				GridView grid = (GridView) picker.findViewById(R.id.imagePickerGrid);
				// Every picker lists all five photos, however many have already been chosen.
				assertEquals(5, grid.getAdapter().getCount());
				ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid);
				// The 800 px photo shows as a thumbnail decoded smaller.
				assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() < 800);
				// Pick i clicks cell i, so after n picks the chosen paths are the first n provider
				// paths in order.
				grid.performItemClick(cell, i, i);
				returnResult(select, picker);
			}
			// After the nth result the next started activity is the n-image editor, not another
			// picker.
			Intent editor = shadowOf(select).getNextStartedActivity();
			assertEquals("com.evnonex.pipcollage.EditorActivity_" + n + "Grid",
					editor.getComponent().getClassName());
			assertEquals(photos.subList(0, n), editor.getStringArrayListExtra("imagePathList"));
			assertEquals(n + 2, editor.getIntExtra("positionOfImageInGrid", -1));
			assertTrue(select.isFinishing());
		}
	}

	@Test
	public void backInThePickerClosesWithoutAnEditor() throws Exception {
		devicePhotos(3);
		// Backing out of the second of three picks must end the whole selection, dropping the
		// first pick and starting no editor.
		SelectImagesActivity select = select(3, 1);
		MyImagePickerActivity picker = openPicker(select);
		GridView grid = (GridView) picker.findViewById(R.id.imagePickerGrid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		returnResult(select, picker);

		picker = openPicker(select);
		picker.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		returnResult(select, picker);
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void noPhotosShowsAToastAndCancels() throws Exception {
		// Zero photos still registers the provider, so the query returns an empty cursor rather
		// than failing.
		devicePhotos(0);
		SelectImagesActivity select = select(2, 0);
		MyImagePickerActivity picker = openPicker(select);
		assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		returnResult(select, picker);
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getNextStartedActivity());
	}
}

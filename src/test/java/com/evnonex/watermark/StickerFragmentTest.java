/*
 * Exercises StickerFragment's sticker picker and the ClipArt views a pick produces, inside a small
 * Host activity. Host stacks a frame holding a black photo view that counts touch-downs over a
 * holder where open places the fragment; picking a sticker adds a ClipArt above the photo.
 * tapSticker opens the picker, picks a group tab and a grid cell, idling the main looper after
 * each step so transactions and clicks settle. Touch tests dispatch events to the frame and read
 * photoTouches to tell whether a ClipArt or the photo took them.
 */
package com.evnonex.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.out.multitouch.ClipArt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {
	/**
	 * Any id works here as long as no other view in Host's layout uses it; none of the others sets
	 * one.
	 */
	static final int HOLDER = 1;

	/**
	 * Stands where the editors and ShareActivity stand: a photo under a frame of ClipArts, a
	 * holder for the picker, and a picked sticker added as a ClipArt whose click deselects all.
	 */
	public static class Host extends Activity implements StickerFragment.StickerGridClickListner {
		FrameLayout frame;
		/**
		 * picked holds the last resource handed over, 0 meaning none yet; cancels counts
		 * stickerOnCancel calls; photoTouches counts only touch-downs on the photo.
		 */
		int picked, cancels, photoTouches;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			frame = new FrameLayout(this);
			View photo = new View(this);
			photo.setBackgroundColor(Color.BLACK);
			photo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						photoTouches++;
					// Returning true keeps the rest of a gesture that started on the photo with
					// the photo.
					return true;
				}
			});
			// The photo is the frame's first child, so later ClipArts draw above it, get touches
			// first, and the first ClipArt is child 1.
			frame.addView(photo);
			root.addView(frame);
			FrameLayout holder = new FrameLayout(this);
			holder.setId(HOLDER);
			root.addView(holder);
			setContentView(root);
		}

		@Override
		public void stickerOnClick(int stickerRes) {
			picked = stickerRes;
			ClipArt clipArt = new ClipArt(this, BitmapFactory.decodeResource(getResources(), stickerRes), 0, 0);
			frame.addView(clipArt);
			// Each click clears the border of every ClipArt in the frame; the border test shows
			// the tapped one still ends up showing its border.
			clipArt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < frame.getChildCount(); i++)
						if (frame.getChildAt(i) instanceof ClipArt)
							((ClipArt) frame.getChildAt(i)).disableAll();
				}
			});
		}

		@Override
		public void stickerOnCancel() {
			cancels++;
		}
	}

	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh Host and fragment.
	 */
	private Host host = Robolectric.buildActivity(Host.class).setup().get();
	private StickerFragment fragment = new StickerFragment();

	@After
	public void adPopupClosed() {
		// Setting the popup flag through a new ClipArt changes how the one already in the frame
		// handles touches, as the popup test shows, so it is reset after every test.
		new ClipArt(host).checkadVisibility(false);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View open() {
		fragment.setOnStickerGridClickListner(host);
		// The tag lets tests call findFragmentByTag to see whether the picker has closed.
		host.getFragmentManager().beginTransaction().replace(HOLDER, fragment, "stickerFragment").commit();
		idle();
		return fragment.getView();
	}

	private void tapSticker(int group, int position) {
		View root = open();
		// Slot 0 is filler so group numbers 1 to 6 index their tabs directly, e.g. group 3 picks
		// stickerGroup3.
		root.findViewById(new int[] { 0, R.id.stickerGroup1, R.id.stickerGroup2, R.id.stickerGroup3,
				R.id.stickerGroup4, R.id.stickerGroup5, R.id.stickerGroup6 }[group]).performClick();
		idle();
		GridView grid = (GridView) root.findViewById(R.id.stickerGridView);
		// The child view at the given index is clicked, so this relies on the grid's visible cells
		// starting at position 0.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Dispatching to the frame routes each event by hit test through its children, as a real
		// touch would.
		host.frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void eachTabShowsItsGroupUnderItsMarker() {
		View root = open();
		int[] tabs = { R.id.stickerGroup1, R.id.stickerGroup2, R.id.stickerGroup3, R.id.stickerGroup4,
				R.id.stickerGroup5, R.id.stickerGroup6 };
		int[] markers = { R.id.markerGroup1, R.id.markerGroup2, R.id.markerGroup3, R.id.markerGroup4,
				R.id.markerGroup5, R.id.markerGroup6 };
		int[] counts = { 16, 22, 22, 18, 22, 22 };
		int[] firsts = { R.drawable.birthday01, R.drawable.doodle01, R.drawable.emotion01, R.drawable.love01,
				R.drawable.text_sticker01, R.drawable.wedding01 };
		// Walking from the last tab back to the first checks that every switch shows its own group
		// and only its own marker.
		for (int g = 5; g >= 0; g--) {
			root.findViewById(tabs[g]).performClick();
			ListAdapter adapter = ((GridView) root.findViewById(R.id.stickerGridView)).getAdapter();
			assertEquals(counts[g], adapter.getCount());
			assertEquals(firsts[g], adapter.getItem(0));
			for (int m = 0; m < 6; m++)
				assertEquals(m == g, root.findViewById(markers[m]).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void tappingAStickerHandsItOverAndClosesThePicker() {
		// Group 3, position 5 should hand over emotion06, the sixth sticker of the group whose
		// first is emotion01.
		tapSticker(3, 5);

		assertEquals(R.drawable.emotion06, host.picked);
		assertNull(host.getFragmentManager().findFragmentByTag("stickerFragment"));
	}

	@Test
	public void backClosesThePickerAsACancel() {
		open();
		// A full back press is sent; it must close the picker as a cancel without finishing the
		// host.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();

		assertEquals(1, host.cancels);
		assertEquals(0, host.picked);
		assertNull(host.getFragmentManager().findFragmentByTag("stickerFragment"));
		assertFalse(host.isFinishing());
	}

	@Test
	public void aClipArtCanBeDraggedAndATouchBesideItReachesThePhoto() {
		tapSticker(1, 0);
		// The touches below assume the new ClipArt sits over the frame's centre.
		float cx = host.frame.getWidth() / 2f, cy = host.frame.getHeight() / 2f;

		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_MOVE, cx + 60, cy + 40);
		touch(MotionEvent.ACTION_MOVE, cx + 120, cy + 80);
		touch(MotionEvent.ACTION_UP, cx + 120, cy + 80);
		// The ClipArt took the whole drag, so the photo saw no touch-down.
		assertEquals(0, host.photoTouches);

		// The sticker (96 px) has left the centre: a touch there now reaches the photo.
		touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
		touch(MotionEvent.ACTION_UP, cx - 20, cy);
		assertEquals(1, host.photoTouches);
		// The sticker's new place still takes touches, so the count stays at 1.
		touch(MotionEvent.ACTION_DOWN, cx + 120, cy + 80);
		touch(MotionEvent.ACTION_UP, cx + 120, cy + 80);
		assertEquals(1, host.photoTouches);
	}

	@Test
	public void whileTheAdPopupIsUpTouchesOnAClipArtReachThePhoto() {
		tapSticker(1, 0);
		// Only the flag changes; the ClipArt stays where it was placed.
		new ClipArt(host).checkadVisibility(true);

		touch(MotionEvent.ACTION_DOWN, host.frame.getWidth() / 2f, host.frame.getHeight() / 2f);
		assertEquals(1, host.photoTouches);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedClipArtKeepsItsBorderUntilDisableAll() {
		tapSticker(1, 0);
		int cx = host.frame.getWidth() / 2, cy = host.frame.getHeight() / 2;
		// cx - 48 is the left edge of the 96 px sticker, where a white border would be drawn;
		// before any tap it is not.
		assertFalse(borderShown(cx - 48, cy));

		// The click listener deselects every ClipArt; the tapped one stays selected.
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_UP, cx, cy);
		assertTrue(borderShown(cx - 48, cy));

		// What the callers do before capturing the frame for saving.
		((ClipArt) host.frame.getChildAt(1)).disableAll();
		assertFalse(borderShown(cx - 48, cy));
	}

	private boolean borderShown(int x, int y) {
		Bitmap capture = Bitmap.createBitmap(host.frame.getWidth(), host.frame.getHeight(), Bitmap.Config.ARGB_8888);
		host.frame.draw(new Canvas(capture));
		// The border counts as shown only when that pixel is pure white in a full draw of the
		// frame.
		return capture.getPixel(x, y) == Color.WHITE;
	}
}

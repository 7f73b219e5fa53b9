/*
 * Robolectric tests of the frames and shapes menu screen. The screen has two ViewFlipper pagers,
 * each with a row of page indicators whose background switches between the active and inactive
 * drawables. setUp builds a fresh activity for every test and drains the main looper, so layout
 * has run before any view is measured or touched. Flings are built from raw MotionEvents sent to
 * the activity, so the gesture reaches whichever view lies under the screen point rather than a
 * chosen view.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger fling across the middle of the pager, from fromX to toX in 125 ms. */
	private void fling(View pager, float fromX, float toX) {
		int[] at = new int[2];
		pager.getLocationOnScreen(at);
		fling(at[1] + pager.getHeight() / 2f, fromX, toX);
	}

	/** A finger fling at screen height y. */
	private void fling(float y, float fromX, float toX) {
		// The move is split into five steps 25 ms apart. For example, 300 to 20 moves through 244,
		// 188, 132 and 76, then lifts at 20 after 125 ms, which is about 2240 px/s.
		long t = SystemClock.uptimeMillis();
		send(t, t, MotionEvent.ACTION_DOWN, fromX, y);
		for (int i = 1; i < 5; i++)
			send(t, t + 25 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y);
		send(t, t + 125, MotionEvent.ACTION_UP, toX, y);
	}

	/**
	 * Every event shares the gesture's down time so they read as one gesture. Each event is
	 * recycled after dispatch because obtain draws from a pool.
	 */
	private void send(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Gives the resource id the indicator's background was created from, so active and inactive
	 * are compared as ids rather than pixels.
	 */
	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void flingsTurnThePagerUnderTheFingerAndMoveItsIndicator() {
		ViewFlipper frames = (ViewFlipper) activity.findViewById(R.id.flipper);
		ViewFlipper shapes = (ViewFlipper) activity.findViewById(R.id.flipper2);
		assertEquals(R.drawable.active, background(R.id.framepage_1));
		// A leftward fling at the frames pager's height turns only that pager; the shapes pager
		// stays on page 0.
		fling(frames, 300, 20);
		assertEquals(1, frames.getDisplayedChild());
		assertEquals(0, shapes.getDisplayedChild());
		assertEquals(R.drawable.inactive, background(R.id.framepage_1));
		assertEquals(R.drawable.active, background(R.id.framepage_2));

		// A right fling on the first page wraps round to the last.
		fling(shapes, 20, 300);
		assertEquals(5, shapes.getDisplayedChild());
		assertEquals(1, frames.getDisplayedChild());
		assertEquals(R.drawable.inactive, background(R.id.shapepage_1));
		assertEquals(R.drawable.active, background(R.id.shapepage_6));

		fling(frames, 20, 300);
		assertEquals(0, frames.getDisplayedChild());
		assertEquals(R.drawable.active, background(R.id.framepage_1));
		assertEquals(R.drawable.inactive, background(R.id.framepage_2));
	}

	@Test
	public void bothPagersShareTheHeightBelowTheTitle() {
		int screen = activity.getResources().getDisplayMetrics().heightPixels;
		int title = activity.findViewById(R.id.txt_tapGrid).getHeight();
		View frames = activity.findViewById(R.id.inflate_layout);
		// Each pager holder gets half the height below the title, less 15 px. For example, an 800
		// px screen with a 50 px title gives (800 - 50) / 2 - 15 = 360.
		assertEquals((screen - title) / 2 - 15, frames.getHeight());
		assertEquals(frames.getHeight(), activity.findViewById(R.id.inflate_layoutShape).getHeight());
	}

	@Test
	public void flingOnTheIndicatorsUnderAStatusBarTurnsTheirPager() {
		// A status bar pads the content down, so screen and parent positions differ.
		activity.findViewById(android.R.id.content).setPadding(0, 24, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View frames = activity.findViewById(R.id.inflate_layout);
		int[] at = new int[2];
		frames.getLocationOnScreen(at);
		// Aiming 5 px above the holder's bottom targets the indicator row, and at[1] already
		// includes the 24 px padding.
		fling(at[1] + frames.getHeight() - 5, 300, 20);
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
	}

	@Test
	public void tappingAFrameOrAShapeOpensFramesActivityWithItsNumber() {
		for (int number : new int[] { 7, 30 }) {
			// Tiles are found by their string tag across the whole decor view, so one number can
			// sit in either pager.
			activity.getWindow().getDecorView().findViewWithTag(String.valueOf(number)).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(FramesActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(number, started.getIntExtra("frame_number", -1));
		}
	}
}

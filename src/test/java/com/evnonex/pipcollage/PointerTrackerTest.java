package com.evnonex.pipcollage;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointerTrackerTest {
	private final PointerTracker tracker = new PointerTracker(2);

	/** Feeds an event; ids and xy give each pointer's id and position, index its action index. */
	private void feed(int action, int index, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		tracker.update(MotionEvent.obtain(0, 0,
				action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids.length, props,
				coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void assertVector(float x, float y, Vector2D v) {
		assertEquals(x, v.getX(), 0.001f);
		assertEquals(y, v.getY(), 0.001f);
	}

	/** The editors' rules: scale *= current / previous length; turn by the angle between. */
	private float scale() {
		return tracker.getVector(0, 1).length() / tracker.getPrevVector(0, 1).length();
	}

	private float angle() {
		return Vector2D.angleBetween(tracker.getPrevVector(0, 1), tracker.getVector(0, 1));
	}

	@Test
	public void oneFingerMovesByItsDeltaOfEachEvent() {
		int[] one = { 0 };
		feed(MotionEvent.ACTION_DOWN, 0, one, 10, 10);
		assertEquals(1, tracker.getPointerCount());
		assertVector(0, 0, tracker.getDelta(0));
		feed(MotionEvent.ACTION_MOVE, 0, one, 15, 30);
		assertVector(5, 20, tracker.getDelta(0));
		feed(MotionEvent.ACTION_MOVE, 0, one, 20, 30);
		assertVector(5, 0, tracker.getDelta(0));
		feed(MotionEvent.ACTION_UP, 0, one, 20, 30);
		assertEquals(0, tracker.getPointerCount());
	}

	@Test
	public void twoFingersGiveScaleAndSignedAngleOfEachEvent() {
		int[] two = { 0, 1 };
		feed(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 0, 0);
		feed(MotionEvent.ACTION_POINTER_DOWN, 1, two, 0, 0, 100, 0);
		// The new finger has not moved yet.
		assertEquals(2, tracker.getPointerCount());
		assertEquals(1, scale(), 0.001f);
		assertEquals(0, angle(), 0.001f);

		// Twice as far and a quarter turn clockwise on screen (y points down).
		feed(MotionEvent.ACTION_MOVE, 0, two, 0, 0, 0, 200);
		assertEquals(2, scale(), 0.001f);
		assertEquals(Math.PI / 2, angle(), 0.001f);
		// Against the previous event, not the first one.
		feed(MotionEvent.ACTION_MOVE, 0, two, 0, 0, -200, 0);
		assertEquals(1, scale(), 0.001f);
		assertEquals(Math.PI / 2, angle(), 0.001f);
		// Across the half turn the angle stays small.
		feed(MotionEvent.ACTION_MOVE, 0, two, 0, 0, -200, -2);
		assertEquals(0.01f, angle(), 0.001f);
	}

	@Test
	public void liftingAFingerKeepsTheOtherFingersOwnHistory() {
		int[] two = { 0, 1 };
		feed(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 0, 0);
		feed(MotionEvent.ACTION_POINTER_DOWN, 1, two, 0, 0, 100, 100);
		feed(MotionEvent.ACTION_MOVE, 0, two, 10, 0, 110, 100);
		feed(MotionEvent.ACTION_POINTER_UP, 0, two, 10, 0, 110, 100);
		assertEquals(1, tracker.getPointerCount());
		assertVector(110, 100, tracker.getPosition(0));
		assertVector(0, 0, tracker.getDelta(0));

		feed(MotionEvent.ACTION_MOVE, 0, new int[] { 1 }, 120, 105);
		assertVector(10, 5, tracker.getDelta(0));
		// A finger going down again starts with no movement of its own.
		feed(MotionEvent.ACTION_POINTER_DOWN, 0, two, 50, 50, 120, 105);
		assertVector(50, 50, tracker.getPosition(1));
		assertVector(0, 0, tracker.getDelta(1));
	}
}

package com.evnonex.pipcollage;

import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Follows up to a fixed number of pointers across the MotionEvents fed to update. For each
 * tracked pointer it keeps its position in the last event and in the event before that, matched
 * by pointer id, so that a finger keeps its own history when another one lifts. A pointer that
 * has just gone down has no movement yet: its previous position is its current one.
 */
public class PointerTracker {
	private final int maxPointers;
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private final SparseArray<Vector2D> positions = new SparseArray<Vector2D>();
	private final SparseArray<Vector2D> prevPositions = new SparseArray<Vector2D>();

	public PointerTracker(int maxPointers) {
		this.maxPointers = maxPointers;
	}

	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
			ids.clear();
			positions.clear();
			prevPositions.clear();
			if (action == MotionEvent.ACTION_CANCEL)
				return;
		}
		int lifted = -1;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
			lifted = event.getPointerId(event.getActionIndex());

		ArrayList<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (id == lifted)
				continue;
			Vector2D now = new Vector2D(event.getX(i), event.getY(i));
			Vector2D last = positions.get(id);
			if (last == null) {
				if (ids.size() >= maxPointers)
					continue;
				ids.add(id);
				last = now;
			}
			prevPositions.put(id, last);
			positions.put(id, now);
			seen.add(id);
		}
		for (int i = ids.size() - 1; i >= 0; i--) {
			int id = ids.get(i);
			if (!seen.contains(id)) {
				ids.remove(i);
				positions.remove(id);
				prevPositions.remove(id);
			}
		}
	}

	public int getPointerCount() {
		return ids.size();
	}

	/** Position of the tracked pointer i in the last event. */
	public Vector2D getPosition(int i) {
		return copy(positions.get(ids.get(i)));
	}

	/** Position of the tracked pointer i in the event before the last one. */
	public Vector2D getPrevPosition(int i) {
		return copy(prevPositions.get(ids.get(i)));
	}

	/** How far pointer i moved between the two events. */
	public Vector2D getDelta(int i) {
		return difference(getPrevPosition(i), getPosition(i));
	}

	/** From pointer a to pointer b in the last event. */
	public Vector2D getVector(int a, int b) {
		return difference(getPosition(a), getPosition(b));
	}

	/** From pointer a to pointer b in the event before the last one. */
	public Vector2D getPrevVector(int a, int b) {
		return difference(getPrevPosition(a), getPrevPosition(b));
	}

	private static Vector2D copy(Vector2D v) {
		return new Vector2D(v.getX(), v.getY());
	}

	private static Vector2D difference(Vector2D from, Vector2D to) {
		return new Vector2D(to.getX() - from.getX(), to.getY() - from.getY());
	}
}

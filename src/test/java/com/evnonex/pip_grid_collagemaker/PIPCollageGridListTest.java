/*
 * Robolectric tests of the collage template grid, whose adapter mixes section headers in among
 * template cells. setUp records each header position in order, and the helpers derive template
 * positions from them, scroll the grid, and send raw touches so taps go through the grid's own hit
 * testing. A template click must start the image picker with the section's photo count and the
 * cell's position within its section. Headers must ignore taps and leave the rows around them
 * intact.
 */
package com.evnonex.pip_grid_collagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evnonex.pipcollage.SelectImagesActivity;
import com.evnonex.stickygridheader.SimpleSectionedGridAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PIPCollageGridListTest {

	private PIPCollageGridList activity;
	private GridView grid;
	private SimpleSectionedGridAdapter adapter;
	/**
	 * Header positions in ascending order; index s is the header of the section whose templates
	 * take s + 1 photos.
	 */
	private final List<Integer> headers = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(PIPCollageGridList.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.pipGridView);
		adapter = (SimpleSectionedGridAdapter) grid.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++)
			if (adapter.isSectionHeaderPosition(p))
				headers.add(p);
	}

	/** The first template of a section: the first enabled cell after its header. */
	private int firstTemplate(int section) {
		int p = headers.get(section);
		// Skips every disabled position from the header onward; a section with no enabled cell
		// would run into the next section or past the end.
		while (!adapter.isEnabled(p))
			p++;
		return p;
	}

	private void assertOpensPicker(int photos, int position) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectImagesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(photos, intent.getIntExtra("NoOfSelectdImage", -1));
		assertEquals(position, intent.getIntExtra("positionOfImageInGrid", -1));
	}

	private void scrollTo(int position) {
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View cell(int position) {
		// Children exist only for visible rows, so the position is offset by the first visible
		// one; an off-screen position gives null.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates here are relative to the grid, since the events go to the grid itself.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for a second advances the clock, so the grid's delayed tap and press callbacks
		// run, which a plain idle would not reach.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tappingATemplateOpensThePickerForIt() {
		assertEquals(5, headers.size());
		for (int s = 0; s < 5; s++) {
			int p = firstTemplate(s);
			grid.performItemClick(null, p, adapter.getItemId(p));
			// The first template of section s must ask for s + 1 photos at position 0 within its
			// section.
			assertOpensPicker(s + 1, 0);
		}
		// Two cells past the first template of the three-photo section is its position 2.
		int third = firstTemplate(2) + 2;
		grid.performItemClick(null, third, adapter.getItemId(third));
		assertOpensPicker(3, 2);
	}

	@Test
	public void tapsOnHeadersDoNothing() {
		// The last row of section 1 at the top, under the pinned header "1"; header "2" below it.
		scrollTo(headers.get(1) - 1);
		View header = cell(headers.get(1));
		tap(header.getLeft() + 5, header.getTop() + header.getHeight() / 2);
		// After scrolling, the top-left corner is where the pinned header is drawn.
		tap(5, 5);
		assertNull(shadowOf(activity).getNextStartedActivity());
		View template = cell(firstTemplate(1));
		tap(template.getLeft() + 5, template.getTop() + template.getHeight() / 2);
		assertOpensPicker(2, 0);
	}

	@Test
	public void headersSpanTheGridAndPaddedRowsKeepTheirHeight() {
		// Section 3's 13 templates leave one in its last row, padded by two empty cells.
		int last = headers.get(3) - 3;
		scrollTo(last);
		View template = cell(last);
		for (int i = 1; i <= 2; i++)
			assertEquals(template.getHeight(), cell(last + i).getHeight());
		View header = cell(headers.get(3));
		assertEquals(grid.getWidth(), header.getWidth());
		// The header row must start exactly one vertical spacing below the padded row.
		assertEquals(template.getBottom() + grid.getVerticalSpacing(), header.getTop());
	}
}

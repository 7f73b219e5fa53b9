/*
 * Checks how SimpleSectionedGridAdapter places section headers among the cells of a three-column
 * PinnedSectionGridView. Sections are passed out of order, so the layout must follow each
 * section's first cell index. Every adapter position is spelled out in one string: a letter is a
 * header with that title, a digit the wrapped cell of that index, a dot padding.
 */
package com.evnonex.stickygridheader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnonex.stickygridheader.ui.PinnedSectionGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleSectionedGridAdapterTest {

	@Test
	public void headersStartNewRowsAndOnlyTemplatesAreEnabled() {
		Context context = RuntimeEnvironment.getApplication();
		PinnedSectionGridView grid = new PinnedSectionGridView(context, null);
		// The column count fixes how much padding each header and row end needs.
		grid.setNumColumns(3);
		// Six cells whose ids are 100 + their index.
		BaseAdapter cells = new BaseAdapter() {
			public int getCount() {
				return 6;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				// Distinct ids show which wrapped cell each adapter position maps to.
				return 100 + position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return new View(parent.getContext());
			}
		};
		SimpleSectionedGridAdapter adapter = new SimpleSectionedGridAdapter(context, cells,
				android.R.layout.simple_list_item_1, 0, android.R.id.text1);
		adapter.setGridView(grid);
		adapter.setSections(new SimpleSectionedGridAdapter.Section(2, "B"),
				new SimpleSectionedGridAdapter.Section(0, "A"),
				new SimpleSectionedGridAdapter.Section(5, "C"));

		// Rows of 3: a header, then empty cells, fills its row; "." pads a row before a header.
		String expected = "A..01.B..234C..5";
		// Trace: A plus two blanks fill row one; cells 0 and 1 plus one dot end row two; B plus
		// two blanks; cells 2, 3, 4; C plus two blanks; cell 5, giving 16 positions.
		assertEquals(expected.length(), adapter.getCount());
		for (int p = 0; p < expected.length(); p++) {
			char c = expected.charAt(p);
			boolean template = Character.isDigit(c);
			assertEquals("enabled " + p, template, adapter.isEnabled(p));
			assertEquals("header " + p, Character.isLetter(c), adapter.isSectionHeaderPosition(p));
			if (template)
				assertEquals("id " + p, 100 + c - '0', adapter.getItemId(p));
			else if (c != '.')
				assertEquals(String.valueOf(c),
						((TextView) adapter.getView(p, null, grid)).getText().toString());
		}
	}
}

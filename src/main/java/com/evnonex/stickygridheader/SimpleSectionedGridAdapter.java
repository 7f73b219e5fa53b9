package com.evnonex.stickygridheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a header row before each section. A header starts a new row, so
 * the row before it is padded with empty cells, and the header's own row is the header plus empty
 * cells. The header cell is as wide as the grid, so it reads as one band over its row.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

	public static class Section {
		int firstPosition;
		CharSequence title;

		public Section(int firstPosition, String title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	private final BaseAdapter mBaseAdapter;
	private final LayoutInflater mInflater;
	private final int mSectionResourceId;
	private final int mTextResourceId;
	private GridView mGridView;
	// One entry per grid cell: an Integer (a wrapped adapter position), a Section (a header) or
	// null (an empty cell).
	private final ArrayList<Object> mCells = new ArrayList<Object>();
	// The cell returned last; an empty cell takes its height, as GridView lays out a row's cells
	// in order and starts the next row below the row's last cell.
	private View mLastViewSeen;

	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
			int headerLayoutResId, int textResourceId) {
		mBaseAdapter = baseAdapter;
		mInflater = LayoutInflater.from(context);
		mSectionResourceId = sectionResourceId;
		mTextResourceId = textResourceId;
	}

	/** The grid's fixed column count lays out the header rows. */
	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	public void setSections(Section... sections) {
		Arrays.sort(sections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		int columns = mGridView.getNumColumns();
		int count = mBaseAdapter.getCount();
		mCells.clear();
		int s = 0;
		for (int item = 0; item <= count; item++) {
			for (; s < sections.length && sections[s].firstPosition == item; s++) {
				while (mCells.size() % columns != 0)
					mCells.add(null);
				mCells.add(sections[s]);
				for (int i = 1; i < columns; i++)
					mCells.add(null);
			}
			if (item < count)
				mCells.add(item);
		}
		notifyDataSetChanged();
	}

	public boolean isSectionHeaderPosition(int position) {
		return mCells.get(position) instanceof Section;
	}

	@Override
	public int getCount() {
		return mCells.size();
	}

	@Override
	public Object getItem(int position) {
		Object cell = mCells.get(position);
		return cell instanceof Integer ? mBaseAdapter.getItem((Integer) cell) : cell;
	}

	/** A template's id is the wrapped adapter's id; header and empty cells get -1. */
	@Override
	public long getItemId(int position) {
		Object cell = mCells.get(position);
		return cell instanceof Integer ? mBaseAdapter.getItemId((Integer) cell) : -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object cell = mCells.get(position);
		return cell instanceof Integer && mBaseAdapter.isEnabled((Integer) cell);
	}

	@Override
	public int getViewTypeCount() {
		return mBaseAdapter.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object cell = mCells.get(position);
		if (cell instanceof Integer)
			return mBaseAdapter.getItemViewType((Integer) cell);
		return mBaseAdapter.getViewTypeCount() + (cell == null ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object cell = mCells.get(position);
		View view;
		if (cell instanceof Integer) {
			view = mBaseAdapter.getView((Integer) cell, convertView, parent);
		} else if (cell instanceof Section) {
			view = convertView != null ? convertView : mInflater.inflate(
					mSectionResourceId, parent, false);
			((TextView) view.findViewById(mTextResourceId))
					.setText(((Section) cell).title);
			// A fixed width outranks the column width in GridView's measure.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = mGridView.getWidth() - mGridView.getPaddingLeft()
					- mGridView.getPaddingRight();
			view.setLayoutParams(params);
		} else {
			FillerView filler = convertView != null ? (FillerView) convertView
					: new FillerView(parent.getContext());
			filler.measureTarget = mLastViewSeen;
			filler.requestLayout();
			view = filler;
		}
		mLastViewSeen = view;
		return view;
	}

	/** An empty cell as tall as the cell before it in its row. */
	private static class FillerView extends View {
		View measureTarget;

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = measureTarget != null ? measureTarget.getMeasuredHeight() : 0;
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}

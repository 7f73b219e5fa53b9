// Build skeleton: to be written.
package com.evnonex.stickygridheader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class SimpleSectionedGridAdapter extends BaseAdapter {

	public static class Section {
		public Section(int firstPosition, String title) {
		}
	}

	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
			int headerLayoutResId, int textResourceId) {
	}

	public void setGridView(GridView gridView) {
	}

	public void setSections(Section... sections) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}

package com.evnonex.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnonex.pipcollage.SquareImageView;

/**
 * Shows the given drawables in order, one square image per grid cell. Position p shows
 * drawableIds[p], which is what StickerFragment's item click reads back.
 */
public class GridAdapter extends BaseAdapter {
	private int[] drawableIds;
	private Context context;

	public GridAdapter(int[] drawableIds, Context context) {
		this.drawableIds = drawableIds;
		this.context = context;
	}

	public int getCount() {
		return drawableIds.length;
	}

	public Object getItem(int position) {
		return drawableIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(drawableIds[position]);
		return imageView;
	}
}

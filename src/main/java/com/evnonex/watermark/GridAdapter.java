package com.evnonex.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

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
			imageView = new ImageView(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// As tall as the column is wide.
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				}
			};
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(drawableIds[position]);
		return imageView;
	}
}

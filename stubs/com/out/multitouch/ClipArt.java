// Stands in for the sticker/text overlay view of an outside multitouch library that no registry
// serves; written from its callers (the pipcollage editors and instapicframe.ShareActivity). Only
// what they use: it draws a bitmap that can be dragged, selected with a border and deselected.
package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ClipArt extends View {
	/**
	 * Set through any instance (callers use one that is never shown): while it is true, every
	 * ClipArt ignores touches.
	 */
	private static boolean adVisible = false;

	private Bitmap bitmap;
	private float left, top;
	private boolean placed = false;
	private boolean selected = false;
	private float lastX, lastY;
	private Paint borderPaint = new Paint();

	public ClipArt(Context context) {
		super(context);
	}

	/** The screen sizes may be 0; the bitmap is placed from this view's own size instead. */
	public ClipArt(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
		super(context);
		this.bitmap = bitmap;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
	}

	/** Takes no room of its own: a wrap_content parent keeps the size of the picture it covers. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Starts centred in the view, once.
		if (bitmap != null && !placed) {
			left = (w - bitmap.getWidth()) / 2f;
			top = (h - bitmap.getHeight()) / 2f;
			placed = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		canvas.drawBitmap(bitmap, left, top, null);
		if (selected)
			canvas.drawRect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), borderPaint);
	}

	/**
	 * Claims only touches that start on the bitmap; others return false and go on to the views
	 * under it. A touch selects this ClipArt; on release the callers' click listener runs (it
	 * deselects every ClipArt) and then this one is selected again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adVisible || bitmap == null)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() < left || event.getX() > left + bitmap.getWidth()
					|| event.getY() < top || event.getY() > top + bitmap.getHeight())
				return false;
			selected = true;
			break;
		case MotionEvent.ACTION_MOVE:
			left += event.getX() - lastX;
			top += event.getY() - lastY;
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			selected = true;
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		invalidate();
		return true;
	}

	/** Deselects: hides the border, leaving only the bitmap to be drawn. */
	public void disableAll() {
		selected = false;
		invalidate();
	}

	public void checkadVisibility(boolean visible) {
		adVisible = visible;
	}
}

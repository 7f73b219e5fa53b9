/*
 * A FrameLayout that draws its children and then composites a mask bitmap over them with a
 * Porter-Duff mode, which is SRC_OUT unless setMode replaces it. The mask is rendered from a
 * drawable at the view's measured size, optionally tinted with mColor. It is rebuilt when the
 * drawable, the color or the size changes. Every constructor calls createPaint, which also sets
 * the default mode and switches the view to a software layer.
 */
package com.evnonex.instapicframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MaskFrameLayout extends FrameLayout {

    /**
     * Source drawable for the mask; mFinalMask is its rendering at the current size, and that
     * bitmap is what dispatchDraw paints.
     */
    private Drawable mDrawableMask = null;

    private Bitmap  mFinalMask = null;

    private Paint   mPaint = null;

    private PorterDuffXfermode mPorterDuffXferMode = null;
    /**
     * Tint for the mask; 0 means the drawable is drawn untinted.
     */
    private int mColor=0;
    String mMaskName="xyz";
    
    
    public MaskFrameLayout(Context context) {
        super(context);
        mPaint = createPaint();
    }
    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = createPaint();
    }
    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = createPaint();
    }
    
    public String getMaskName() {
		return mMaskName;
	}
	public void setMaskName(String maskName) {
		this.mMaskName = maskName;
	}
	public Drawable getmDrawableMask() {
		return mDrawableMask;
	}
	public Bitmap getMaskBitmap(){
		return mFinalMask;
	}
	/**
	 * Before the view is measured, makeBitmapMask returns null, so the mask stays empty until
	 * onSizeChanged rebuilds it.
	 */
	public void setmDrawableMask(Drawable mDrawableMask) {
		this.mDrawableMask = mDrawableMask;
		System.gc();
		this.mFinalMask=makeBitmapMask(mDrawableMask);
	}
	@Override
	public void invalidateDrawable(Drawable who) {
		super.invalidateDrawable(who);
		invalidate();
	}
	/**
	 * Takes effect on the next draw, because dispatchDraw reapplies the mode to the paint each
	 * time.
	 */
	public void setMode(PorterDuffXfermode mode) {
		mPorterDuffXferMode = mode;
	}
	public void setmColor(int mColor) {
		this.mColor = mColor;
	}
	public int getmColor() {
		return mColor;
	}
	private Paint createPaint() {
		// Seting mode
		mPorterDuffXferMode = new PorterDuffXfermode(
				PorterDuff.Mode.SRC_OUT);
		Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		output.setXfermode(mPorterDuffXferMode);
		return output;
	}
    private Bitmap makeBitmapMask(Drawable drawable) {
		Bitmap mask = null;
		if (drawable != null && getMeasuredWidth() > 0
				&& getMeasuredHeight() > 0) {
			// Make a bitmap the same size as the target view
			// and draw the drawable into it.
			mask = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mask);

			drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
			// SRC_IN keeps the drawable's alpha shape but fills it with mColor.
			if (mColor != 0) {
				drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
			} else {
				drawable.clearColorFilter();
			}
			drawable.draw(canvas);
			// The filter is removed after drawing, so the drawable itself is not left tinted.
			drawable.clearColorFilter();
		}

		return mask;
	}
    private void swapBitmapMask(Bitmap newMask) {
        // A null mask, caused by a zero size or a missing drawable, leaves the previous mask in
        // place.
        if (newMask != null) {
            System.gc();
            mFinalMask = newMask;
        }
    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setSize(w, h);
	}
	private void setSize(int width, int height) {
		if (width > 0 && height > 0 && mDrawableMask != null) {
			// Rebuild the mask for the new size on the UI thread
			swapBitmapMask(makeBitmapMask(mDrawableMask));
		}

	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		System.gc();
		// draw mask
		if (mFinalMask != null && mPaint != null) {
			// With SRC_OUT, each pixel becomes the mask's pixel scaled by one minus the children's
			// alpha at that spot.
			mPaint.setXfermode(mPorterDuffXferMode);
			canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
			// Clearing the mode leaves the paint with no transfer mode between draws.
			mPaint.setXfermode(null);
		}
	}
	/**
	 * Call after setmColor to re-render the mask with the new tint and redraw.
	 */
	public void applyColor(){
		System.gc();
		this.mFinalMask = makeBitmapMask(mDrawableMask);
		invalidate();
	}
	/*
	 * Set a new mask drawable and reset the mask color
	 * */
	public void setPatternForBorder(Drawable drawable){
		mDrawableMask = drawable;
		System.gc();
		mColor=0;
		// Unlike setSize, a null result here replaces the old mask, so an unmeasured view shows no
		// mask until its size is set.
		mFinalMask = makeBitmapMask(drawable);
		invalidate();
	}
}

package com.evnonex.stickygridheader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.evnonex.stickygridheader.SimpleSectionedGridAdapter;

/**
 * A GridView for a SimpleSectionedGridAdapter that keeps the current section's header pinned at
 * its top; the next header pushes it up. A tap on the pinned header does nothing.
 */
public class PinnedSectionGridView extends GridView {

	private int mColumns;
	private View mPinnedHeader;
	private int mPinnedPosition = -1;
	private int mPinnedTop;
	private boolean mShadowVisible = true;
	private GradientDrawable mShadow;
	private int mShadowHeight;
	private float mDownX, mDownY;
	private boolean mDownOnPinned;

	public PinnedSectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x66000000, 0x00000000 });
		mShadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
	}

	/** Kept, as GridView reports its column count only after its first layout. */
	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public int getNumColumns() {
		return mColumns;
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	// AbsListView calls this after each layout and scroll step.
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		SimpleSectionedGridAdapter adapter = (SimpleSectionedGridAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int header = first;
		if (adapter != null && getChildCount() > 0)
			while (header >= 0 && !adapter.isSectionHeaderPosition(header))
				header--;
		if (adapter == null || getChildCount() == 0 || header < 0) {
			mPinnedHeader = null;
			mPinnedPosition = -1;
			return;
		}
		if (header != mPinnedPosition || mPinnedHeader == null) {
			mPinnedHeader = adapter.getView(header, mPinnedHeader, this);
			mPinnedPosition = header;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedHeader.layout(0, 0, width, mPinnedHeader.getMeasuredHeight());
		// The next section's header pushes the pinned one up.
		mPinnedTop = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (adapter.isSectionHeaderPosition(first + i)) {
				mPinnedTop = Math.min(mPinnedTop, getChildAt(i).getTop()
						- mPinnedHeader.getHeight());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedHeader == null)
			return;
		canvas.save();
		canvas.translate(getPaddingLeft(), mPinnedTop);
		mPinnedHeader.draw(canvas);
		canvas.restore();
		if (mShadowVisible) {
			int bottom = mPinnedTop + mPinnedHeader.getHeight();
			mShadow.setBounds(getPaddingLeft(), bottom, getWidth() - getPaddingRight(),
					bottom + mShadowHeight);
			mShadow.draw(canvas);
		}
	}

	// A tap that starts on the pinned header ends as a cancel, so the cell under it is not
	// clicked; a drag still scrolls.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOnPinned = mPinnedHeader != null
					&& mDownY < mPinnedTop + mPinnedHeader.getHeight();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownOnPinned) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

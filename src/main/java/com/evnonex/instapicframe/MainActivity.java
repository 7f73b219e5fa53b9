/*
 * Shows two stacked swipeable pagers, one of frame pages and one of shape pages, each paired with
 * six indicator views, and opens FramesActivity with the number of the tapped frame. onCreate
 * sizes both containers, and loadFrameShapeLayout inflates the pagers and caches the flippers and
 * indicators. Touches go from dispatchTouchEvent to one shared GestureDetector. Its fling handler
 * picks the pager under the swipe's start, flips it with slide animations, and calls pageLeft or
 * pageRight to move the highlighted indicator. Two interstitial ads are used: one is loaded once
 * and shown on back press, the other is reloaded in every onStart and shown after a frame is
 * opened.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	private int mWidth;
	private int mHeight;
	/**
	 * Fling thresholds in pixels: a swipe must move more than 80 px sideways, stray at most 250 px
	 * vertically, and exceed 200 px per second horizontally.
	 */
	private final int SWIPE_MIN_DISTANCE = 80;
	private final int SWIPE_MAX_OFF_PATH = 250;
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Slide duration in milliseconds, shared by all four page animations.
	 */
	private final int DURATION = 500;
	/**
	 * Extra key under which clickFrame passes the parsed frame number to FramesActivity.
	 */
	private final String EXTRA_FRAME_NO = "frame_number";
	private GestureDetector mGestureDetector = null;
	private ViewFlipper mFlipper = null;
	private ViewFlipper mFlipper2 = null;
	private LinearLayout mInflateLayout;
	private LinearLayout mInflateLayout2;
	/**
	 * Stays -1 until a clicked view's tag parses as a number.
	 */
	private int mFrameNo = -1;
	/**
	 * On-screen top-left positions of the frame and shape flippers. They are filled on a fling
	 * while shapeLocations[1] is still 0 and are reused after that.
	 */
	private int[] frameLocations = new int[2];
	private int[] shapeLocations = new int[2];
	/**
	 * Pager hit by the latest fling: 1 for frames, 2 for shapes. It is passed to pageLeft and
	 * pageRight as their id.
	 */
	private int mSelectionFrame = 1;
	private InterstitialAd mInterstitial, mInterstitial1;
	private AdRequest mAdRequest;
	private View mView1, mView2, mView3, mView4, mView5, mView6;
	private View mShapeView1, mShapeView2, mShapeView3, mShapeView4,
			mShapeView5, mShapeView6;
	/**
	 * Displayed child index captured just before a flip, so the indicator update knows which page
	 * was left.
	 */
	private int mLeftPage, mRightPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mHeight = displaymetrics.heightPixels;
		mWidth = displaymetrics.widthPixels;
		TextView tv = (TextView) findViewById(R.id.txt_tapGrid);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/roboto_light.ttf");
		tv.setTypeface(type);
		// The title is not laid out yet, so its height is measured here at the screen's width.
		tv.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.UNSPECIFIED);
		mHeight = mHeight - tv.getMeasuredHeight();
		mInflateLayout = (LinearLayout) findViewById(R.id.inflate_layout);
		RelativeLayout.LayoutParams inflateview = (RelativeLayout.LayoutParams) mInflateLayout
				.getLayoutParams();
		// Each container gets half of the height left after the title, less 15 px. For example, a
		// 1920 px screen with a 120 px title leaves 1800, so each container is 885 px high and
		// full width.
		inflateview.height = (mHeight / 2) - 15;
		inflateview.width = mWidth;
		mInflateLayout2 = (LinearLayout) findViewById(R.id.inflate_layoutShape);
		RelativeLayout.LayoutParams inflateview2 = (RelativeLayout.LayoutParams) mInflateLayout2
				.getLayoutParams();
		inflateview2.height = (mHeight / 2) - 15;
		inflateview2.width = mWidth;
		// One detector serves both pagers; onFling decides which pager a swipe belongs to.
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		loadFrameShapeLayout();
		// Back-press ad, requested only once here.
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mAdRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(mAdRequest);
		// Ad shown after opening a frame. Its request is made in onStart, so a new load starts
		// each time the activity becomes visible again, for example on return from FramesActivity.
		mInterstitial1 = new InterstitialAd(this);
		mInterstitial1.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

	}

	@Override
	protected void onStart() {
		super.onStart();
		AdRequest adRequest1 = new AdRequest.Builder()
				.build();
		mInterstitial1.loadAd(adRequest1);

	}

	private void loadFrameShapeLayout() {
		// Clearing first keeps a repeated call from stacking a second copy of each pager layout.
		mInflateLayout.removeAllViews();
		View inflateview = getLayoutInflater().inflate(R.layout.gridview1, null);
		mInflateLayout.addView(inflateview);
		mFlipper = (ViewFlipper) inflateview.findViewById(R.id.flipper);
		// Frame indicators; pageLeft and pageRight swap their active and inactive backgrounds.
		mView1 = inflateview.findViewById(R.id.framepage_1);
		mView2 = inflateview.findViewById(R.id.framepage_2);
		mView3 = inflateview.findViewById(R.id.framepage_3);
		mView4 = inflateview.findViewById(R.id.framepage_4);
		mView5 = inflateview.findViewById(R.id.framepage_5);
		mView6 = inflateview.findViewById(R.id.framepage_6);

		mInflateLayout2.removeAllViews();
		View inflateview2 = getLayoutInflater().inflate(R.layout.gridview2,
				null);
		mInflateLayout2.addView(inflateview2);
		mFlipper2 = (ViewFlipper) inflateview2.findViewById(R.id.flipper2);
		mShapeView1 = inflateview2.findViewById(R.id.shapepage_1);
		mShapeView2 = inflateview2.findViewById(R.id.shapepage_2);
		mShapeView3 = inflateview2.findViewById(R.id.shapepage_3);
		mShapeView4 = inflateview2.findViewById(R.id.shapepage_4);
		mShapeView5 = inflateview2.findViewById(R.id.shapepage_5);
		mShapeView6 = inflateview2.findViewById(R.id.shapepage_6);
	}

	public void clickFrame(View v) {
		try {
			// The clicked view's tag holds the frame number. A missing or non-numeric tag throws,
			// the catch drops the click, and nothing is started.
			mFrameNo = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(this, FramesActivity.class);
			intent.putExtra(EXTRA_FRAME_NO, mFrameNo);
			startActivity(intent);
			// The ad appears only if its load has finished; otherwise the frame opens without it.
			if (mInterstitial1.isLoaded()) {
				mInterstitial1.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Incoming page for a right-to-left swipe: it starts one parent width to the right and
	 * accelerates into place over DURATION.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(DURATION);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Outgoing page for a right-to-left swipe, sliding one parent width off to the left.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(DURATION);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Incoming page for a left-to-right swipe, entering from one parent width to the left.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(DURATION);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(DURATION);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Advances the highlight after showNext. leftpage2 is the 0-based index shown before the flip,
	 * and index i matches view i+1, so view i+2 is lit and view i+1 dimmed, wrapping from the
	 * sixth view to the first. For example, leftpage2 5 with id 1 lights mView1 and dims mView6.
	 * id 1 updates the frame indicators and id 2 the shape indicators; any other pair changes
	 * nothing.
	 */
	public void pageLeft(int leftpage2, int id) {
		if (leftpage2 == 0 && id == 1) {
			mView2.setBackgroundResource(R.drawable.active);
			mView1.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 1 && id == 1) {
			mView3.setBackgroundResource(R.drawable.active);
			mView2.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 2 && id == 1) {
			mView4.setBackgroundResource(R.drawable.active);
			mView3.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 3 && id == 1) {
			mView4.setBackgroundResource(R.drawable.inactive);
			mView5.setBackgroundResource(R.drawable.active);
		} else if (leftpage2 == 4 && id == 1) {
			mView5.setBackgroundResource(R.drawable.inactive);
			mView6.setBackgroundResource(R.drawable.active);
		} else if (leftpage2 == 5 && id == 1) {
			mView6.setBackgroundResource(R.drawable.inactive);
			mView1.setBackgroundResource(R.drawable.active);
		}

		if (leftpage2 == 0 && id == 2) {
			mShapeView2.setBackgroundResource(R.drawable.active);
			mShapeView1.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 1 && id == 2) {
			mShapeView3.setBackgroundResource(R.drawable.active);
			mShapeView2.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 2 && id == 2) {
			mShapeView4.setBackgroundResource(R.drawable.active);
			mShapeView3.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 3 && id == 2) {
			mShapeView5.setBackgroundResource(R.drawable.active);
			mShapeView4.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 4 && id == 2) {
			mShapeView6.setBackgroundResource(R.drawable.active);
			mShapeView5.setBackgroundResource(R.drawable.inactive);
		} else if (leftpage2 == 5 && id == 2) {
			mShapeView1.setBackgroundResource(R.drawable.active);
			mShapeView6.setBackgroundResource(R.drawable.inactive);
		}
	}

	/**
	 * Mirrors pageLeft for showPrevious: the view for index rightpage2 is dimmed and the one
	 * before it lit, wrapping from the first view to the sixth. So rightpage2 0 with id 2 lights
	 * mShapeView6 and dims mShapeView1.
	 */
	public void pageRight(int rightpage2, int id) {
		if (rightpage2 == 0 && id == 1) {
			mView6.setBackgroundResource(R.drawable.active);
			mView1.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 1 && id == 1) {
			mView1.setBackgroundResource(R.drawable.active);
			mView2.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 2 && id == 1) {
			mView2.setBackgroundResource(R.drawable.active);
			mView3.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 3 && id == 1) {
			mView3.setBackgroundResource(R.drawable.active);
			mView4.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 4 && id == 1) {
			mView4.setBackgroundResource(R.drawable.active);
			mView5.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 5 && id == 1) {
			mView5.setBackgroundResource(R.drawable.active);
			mView6.setBackgroundResource(R.drawable.inactive);
		}

		if (rightpage2 == 0 && id == 2) {
			mShapeView6.setBackgroundResource(R.drawable.active);
			mShapeView1.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 1 && id == 2) {
			mShapeView1.setBackgroundResource(R.drawable.active);
			mShapeView2.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 2 && id == 2) {
			mShapeView2.setBackgroundResource(R.drawable.active);
			mShapeView3.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 3 && id == 2) {
			mShapeView3.setBackgroundResource(R.drawable.active);
			mShapeView4.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 4 && id == 2) {
			mShapeView4.setBackgroundResource(R.drawable.active);
			mShapeView5.setBackgroundResource(R.drawable.inactive);
		} else if (rightpage2 == 5 && id == 2) {
			mShapeView5.setBackgroundResource(R.drawable.active);
			mShapeView6.setBackgroundResource(R.drawable.inactive);
		}
	}

	/**
	 * Turns a horizontal fling into a page flip of whichever pager the swipe began in.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// A swipe whose start and end differ by more than 250 px vertically is not treated
				// as a page swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// A zero top for the shape pager marks the position cache as empty; once filled,
				// the positions are not read again.
				if (shapeLocations[1] == 0) {
					mFlipper.getLocationOnScreen(frameLocations);
					mFlipper2.getLocationOnScreen(shapeLocations);
				}
				ViewFlipper tempFlipper = null;
				int[] location = new int[2];
				mFlipper2.getLocationOnScreen(location);
				// Each range runs from the pager's top to its container's bottom, both on screen,
				// as getRawY is.
				if (e1.getRawY() >= frameLocations[1]
						&& e1.getRawY() <= frameLocations[1] + mInflateLayout.getHeight()) {
					tempFlipper = mFlipper;
					mSelectionFrame = 1;
				}
				// Checked after the frame range, so where both ranges overlap the shape pager
				// wins.
				if (e1.getRawY() >= shapeLocations[1]
						&& e1.getRawY() <= shapeLocations[1] + mInflateLayout2.getHeight()) {
					tempFlipper = mFlipper2;
					mSelectionFrame = 2;
				}
				if (tempFlipper != null) {
					// right to left swipe
					if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						mLeftPage = tempFlipper.getDisplayedChild();
						tempFlipper.setInAnimation(inFromRightAnimation());
						tempFlipper.setOutAnimation(outToLeftAnimation());
						tempFlipper.showNext();
						pageLeft(mLeftPage, mSelectionFrame);

					} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// Left-to-right swipe: showPrevious steps back, wrapping from the first
						// child to the last.
						mRightPage = tempFlipper.getDisplayedChild();
						tempFlipper.setInAnimation(inFromLeftAnimation());
						tempFlipper.setOutAnimation(outToRightAnimation());
						tempFlipper.showPrevious();
						pageRight(mRightPage, mSelectionFrame);
					}
				}
			} catch (Exception e) {
			}
			// Always reports the fling as unhandled. Any exception thrown above, such as from a
			// null starting event, is swallowed.
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children receive every event first, and the detector then sees it too, so swipes that
		// start on the clickable pages still flip them. The return value comes from the detector
		// alone.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Shows the back-press ad if it has loaded, then lets the activity finish as usual.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

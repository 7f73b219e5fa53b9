/*
 * Builds a two-photo collage in which each photo sits inside a mask layout, over a blurred square
 * background and under a frame overlay. Most state is set up in onCreate: the typed arrays,
 * context, resources, display, screenWidth and the views all have to exist before loadImages
 * starts PhotoLoadTask, whose onPostExecute uses every one of them. The bottom-bar clicks switch
 * between the frame gallery, the background gallery, a sticker fragment, a mirror flip and a text
 * screen, and stickers and text are added as ClipArt children of mainFrameLayout. Saving copies
 * mainFrameLayout to a PNG in SaveCollageTask, registers the file with the media scanner and opens
 * Photoshare. Native and interstitial ads are loaded from onCreate, and while the native popup is
 * open the shared isLocked flag turns photo touches, gallery taps and toolbar clicks into no-ops.
 */
package com.evnonex.pipcollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.out.multitouch.ClipArt;
import com.evnonex.pipcollage.util.ActivityHelper;
import com.evnonex.pipcollage.util.MyImagePickerActivity;
import com.evnonex.watermark.StickerFragment;
import com.evnonex.watermark.StickerFragment.StickerGridClickListner;
import com.evnonex.watermark.TextActivity;
import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives the bottom-bar and popup-button clicks through onClick and sticker picks through
 * stickerOnClick. The nested tasks load, blur and save bitmaps off the UI thread and report back
 * to it.
 */
public class EditorActivity_2Grid extends Activity implements OnClickListener,
		OnTouchListener, StickerGridClickListner {

	// Here we entered Layoutid's and will inflate those layouts in frame
	// layout...
	private FrameLayout inflateLayout;
	/**
	 * Only one of these two galleries is visible at a time, and onClick switches between them.
	 * Each holds one thumbnail per entry of its typed array, and the thumbnail's view id is that
	 * entry's index.
	 */
	private LinearLayout pipFrameGallery, backgroundGallery;
	/**
	 * The square region, screenWidth by screenWidth, that is captured on save. Sticker and text
	 * ClipArt views are added here as direct children, which is where disableAllClipArts looks for
	 * them.
	 */
	private FrameLayout mainFrameLayout;
	/**
	 * The collage background. It shows the blurred square crop of the first photo, a blurred
	 * picked image, or one of the gradient drawables.
	 */
	private SquareImageView mainImageView;

	/**
	 * The toolbar icons. Each click sets every icon back to its plain drawable and gives the
	 * active tool its "green" drawable.
	 */
	private ImageView pipFrameImage, changeBackgroundImage, stickerImage,
			mirrorImage, textImage;

	/**
	 * Created in onCreate and only used to pass the lock state through checkadVisibility whenever
	 * the native popup opens or closes.
	 */
	ClipArt clipArtView;

	/**
	 * Typed arrays obtained in onCreate. The mask and pip arrays are read at positionInGrid for
	 * the first layout, and the thumbnail arrays give the size of each gallery.
	 */
	TypedArray maskOneArray, maskTwoArray, pipFrameThumbs, pipImagesArray,
			backgroundThumbs;

	// MASKEDFRAMELAYOUT 2GRIDPIP
	private MaskFrameLayout maskLayoutOne, maskLayoutTwo;
	/**
	 * Gets the frame overlay bitmap as its background in setMaskDrawables.
	 */
	private FrameLayout frameLayout3;
	/**
	 * The two photo views are created in PhotoLoadTask and moved back into the mask layouts
	 * whenever the frame changes.
	 */
	private View leftPhotoView;
	private View rightPhotoView;
	/**
	 * These ids let TransformView.onTouch tell which mask layout to test a touch against.
	 */
	private int leftViewId;
	private int rightViewId;
	// ENDS HERE=========

	// INTER STICIAL AD____
	private InterstitialAd interstitialAd;

	// =========POPUP NATIVE___
	FrameLayout adContainer;
	/**
	 * Shown when the popup button is tapped and hidden again by the close buttons or by back.
	 */
	LinearLayout popupLayout;
	/**
	 * The pulse played on the popup button after an ad loads. Its repeat count is set to infinite
	 * in onCreate.
	 */
	Animation scaleAnimation;
	/**
	 * Set by whichever native format loaded last, and used on a popup tap to choose between
	 * appInstallAd and contentAd.
	 */
	boolean isAppInstallAd;
	/**
	 * Shows the loaded ad's icon or logo inside the popup button.
	 */
	ImageView popUpImageView;
	private LinearLayout popupButton;

	/**
	 * Only the most recently loaded ad of each format is kept, and a new load replaces it.
	 */
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	/**
	 * True while the native popup is open. Touch handlers, gallery clicks and toolbar clicks
	 * return early while it is set.
	 */
	private boolean isLocked = false;
	// ==END=====

	private Display display;
	/**
	 * The display width at creation. It sets the square size of mainFrameLayout and the decode
	 * size of the photos.
	 */
	private int screenWidth;
	/**
	 * Starts at 1000 and increases by one per sticker, which keeps ClipArt ids above the ids 1 and
	 * 2 that the photo views get on older platforms.
	 */
	private int nextViewId = 1000;

	private String imagePath1, imagePath2;

	/**
	 * Holds 0 when the collage is unflipped and 1 when it is mirrored. The Mirror button switches
	 * between the two.
	 */
	private int mirrorState = 0;

	/**
	 * These request codes route each returning screen to its branch in onActivityResult.
	 */
	private static int openImageRequestCode = 123, textRequestCode = 1,
			sharePhotoRequestCode = 3;

	/**
	 * The elapsedRealtime value of the last accepted save, or 0. It is reset to 0 when the share
	 * screen returns, so a new save is allowed at once.
	 */
	private long lastSaveTime = 0;

	private Resources resources;
	private Context context;
	/**
	 * Kept as fields so onBackPressed can recycle whichever masks and overlay were decoded last.
	 */
	private Bitmap maskBitmap1 = null, maskBitmap2 = null, pipBitmap = null;

	/**
	 * Draws one photo bitmap that the user can drag with one finger, and pinch to scale or twist
	 * to rotate with two fingers. The touches are filtered through the mask of the layout that
	 * holds the view.
	 */
	public class TransformView extends View implements OnTouchListener {
		Paint paint;

		/**
		 * Registers itself as its own touch listener, so gestures reach onTouch without outside
		 * wiring. The paint turns on bitmap filtering, anti-aliasing and dither for smoother
		 * scaled drawing.
		 */
		public TransformView(Context context, Bitmap bitmap) {
			super(context);

			this.bitmap = bitmap;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Converts the radians kept in rotation to the degrees that Matrix expects, for example PI
		 * / 2 gives 90.
		 */
		private float toDegrees(float rotation) {
			return (float) (rotation * 180.0 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The view size is unknown in the constructor, so the bitmap is centred on the first
			// draw, for example at (360, 360) in a 720 by 720 view.
			if (!this.isCentered) {
				int canvasWidth = getWidth();
				int canvasHeight = getHeight();
				this.position.set(canvasWidth / 2, canvasHeight / 2);

				this.isCentered = true;
			}

			// The matrix is rebuilt on each draw from position, scale and rotation, so gestures
			// only have to change those fields.
			this.matrix.reset();

			// This moves the bitmap centre to the origin so that rotating and scaling act around
			// the centre. For a 400 by 300 bitmap with scale 2, the image spans 800 by 600 around
			// position.
			this.matrix.postTranslate(-this.bitmapWidth / 2.0F,
					-this.bitmapHeight / 2.0F);

			this.matrix.postRotate(toDegrees(this.rotation));
			this.matrix.postScale(this.scale, this.scale);

			// The last step places the centre at position, which is in view coordinates.
			this.matrix.postTranslate(this.position.getX(), this.position.getY());

			canvas.drawBitmap(this.bitmap, this.matrix, paint);

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes the event without acting while the popup is open, so no gesture starts
			// underneath it.
			if (isLocked) {
				return true;
			}
			// Photo gestures first deselect every sticker.
			disableAllClipArts();

			// For the right photo, a touch outside the view or on a mask pixel whose value is 0
			// returns false, so the event can go on to the views below.
			if (v.getId() == rightViewId) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth()
						|| touchY >= v.getHeight()) {
					return false;
				}

				// ignore touches on transparent parts of the mask
				Bitmap maskBitmap = maskLayoutTwo.getMaskBitmap();
				// The mask bitmap is read at the touch's view coordinates. A pixel value of 0 is
				// fully transparent.
				int maskTouch = maskBitmap.getPixel(touchX, touchY);

				if (maskTouch == 0) {
					return false;
				}
			}
			// Gives the left photo the same bounds and mask test against its own mask.
			if (v.getId() == leftViewId) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth()
						|| touchY >= v.getHeight()) {
					return false;
				}

				Bitmap maskBitmap = maskLayoutOne.getMaskBitmap();
				int maskTouch = maskBitmap.getPixel(touchX, touchY);

				if (maskTouch == 0) {
					return false;
				}
			}
			// The pointer fields are cleared so that only this event's positions are kept.
			this.pointer1 = null;
			this.pointer2 = null;
			this.previousPointer1 = null;
			this.previousPointer2 = null;
			try {
				// With one pointer, the finger's movement is added to position. With two, scale is
				// multiplied by the ratio of the current to the previous finger distance, for
				// example 150 / 100 gives ×1.5, and rotation is reduced by the angle between the
				// two finger vectors.
				this.touchTracker.update(event);
				if (this.touchTracker.getPointerCount() == 1) {
					this.pointer1 = this.touchTracker.getPosition(0);
					this.previousPointer1 = this.touchTracker.getPrevPosition(0);
					this.position.add(this.touchTracker.getDelta(0));
				} else if (this.touchTracker.getPointerCount() == 2) {
					this.pointer1 = this.touchTracker.getPosition(0);
					this.previousPointer1 = this.touchTracker.getPrevPosition(0);
					this.pointer2 = this.touchTracker.getPosition(1);
					this.previousPointer2 = this.touchTracker.getPrevPosition(1);
					Vector2D v1 = this.touchTracker.getVector(0, 1);
					Vector2D v2 = this.touchTracker.getPrevVector(0, 1);

					float length1 = v1.length();
					float length2 = v2.length();

					// When the previous finger distance is 0 the scale is left unchanged, which
					// avoids dividing by zero.
					if (length2 != 0.0F) {
						this.scale *= length1 / length2;
					}

					this.rotation -= Vector2D.angleBetween(v1, v2);
				}

				// Redraws so that onDraw rebuilds the matrix from the new fields.
				invalidate();
			} catch (Throwable e) {
			}

			// Returning true claims the gesture, so this view keeps receiving its later move
			// events.
			return true;
		}

		/**
		 * False until the first onDraw has placed position at the view centre.
		 */
		private boolean isCentered = false;
		private final Bitmap bitmap;
		private final int bitmapWidth, bitmapHeight;
		private Matrix matrix = new Matrix();
		/**
		 * The bitmap centre in view coordinates, changed by drags.
		 */
		private Vector2D position = new Vector2D();
		private float scale = 1.0F;
		/**
		 * Stored in radians and changed by two-finger twists.
		 */
		private float rotation = 0.0F;
		private Vector2D pointer1 = null;
		private Vector2D pointer2 = null;
		private Vector2D previousPointer1 = null;
		private Vector2D previousPointer2 = null;
		/**
		 * Built with 2, and onTouch only acts when it reports one or two pointers.
		 */
		public PointerTracker touchTracker = new PointerTracker(2);
	}

	private int touchX, touchY;

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback and then
	 * emptying each group. Some ViewGroup subclasses, such as AdapterView, throw
	 * UnsupportedOperationException from removeAllViews, and that exception is ignored.
	 */
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException ex) {
			}
		}
	}

	/**
	 * Sends the event straight to the photo view when the layout's first child is a TransformView,
	 * and otherwise to the layout itself.
	 */
	private void dispatchTouchToLayout(FrameLayout touchView, MotionEvent event) {
		if (touchView.getChildAt(0) instanceof TransformView) {
			touchView.getChildAt(0).dispatchTouchEvent(event);
		} else {
			touchView.dispatchTouchEvent(event);
		}
	}

	/**
	 * Opens the share screen for the saved file. It is started for a result so that its return
	 * resets lastSaveTime. The interstitial is shown on top only if one has finished loading.
	 */
	private void sharePhoto(Uri filePath) {
		Intent intent = new Intent(EditorActivity_2Grid.this, Photoshare.class);
		// Passed to Photoshare as the "NativeAdId" extra.
		String placementId = "YOUR_NATIVE_PLACEMENT_ID";
		intent.setData(filePath);
		intent.putExtra("NativeAdId", placementId);
		startActivityForResult(intent, sharePhotoRequestCode);
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Binds the app-install ad's asset views and gives the close button a handler. That handler
	 * empties the popup, unlocks editing and loads the next native ad.
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {
		// The video callback only calls the base onVideoEnd.
		VideoController vc = nativeAppInstallAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		View closeAdBtn = adView.findViewById(R.id.close_ad_popup);
		closeAdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				adContainer.removeAllViews();
				popupLayout.setVisibility(View.GONE);
				isLocked = false;
				clipArtView.checkadVisibility(isLocked);
				loadNativeAd();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
				.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());

		// The media view's height is set to the display height divided by 3.5, for example 1920 /
		// 3.5 gives 548 px.
		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
		layoutParams.height = (int) (display.getHeight() / 3.5f);
		mediaView.setLayoutParams(layoutParams);
		adView.setMediaView(mediaView);

		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 *
	 * @param nativeContentAd the object containing the ad's assets
	 * @param adView          the view to be populated
	 */
	private void populateContentAd(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {
		// Uses the same height rule as the app-install popup for the image view, and the same
		// close behaviour.
		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
		ImageView imageView = (ImageView) adView
				.findViewById(R.id.contentAdsImage);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.height = (int) (display.getHeight() / 3.5f);
		imageView.setLayoutParams(layoutParams);

		adView.setImageView(imageView);
		adView.setCallToActionView(adView.findViewById(R.id.contentAction));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

		View closeAdBtn = adView.findViewById(R.id.close_ad_content);
		closeAdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				adContainer.removeAllViews();
				popupLayout.setVisibility(View.GONE);
				isLocked = false;
				clipArtView.checkadVisibility(isLocked);
				loadNativeAd();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeContentAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());

		// Hides the logo view when the ad has no logo and shows it otherwise.
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView())
					.setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		List<NativeAd.Image> images = nativeContentAd.getImages();

		// When the ad has no images, the image view keeps whatever the layout gave it. Otherwise
		// it shows the first image.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images
					.get(0).getDrawable());
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * The picked path comes back as the "NewImagePath" extra, which onActivityResult handles under
	 * openImageRequestCode.
	 */
	private void openImagePicker() {
		Intent pickerIntent = new Intent(EditorActivity_2Grid.this,
				MyImagePickerActivity.class);
		startActivityForResult(pickerIntent, openImageRequestCode);
	}

	/**
	 * Called from onCreate and again from onAdClosed, so a fresh interstitial starts loading after
	 * each one is dismissed.
	 */
	private void loadInterstitialAd() {
		AdRequest interstitialRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		interstitialAd.loadAd(interstitialRequest);
	}

	/**
	 * Requests one native ad that may come back as either format. Whichever format loads sets
	 * isAppInstallAd, stores the ad and shows the pulsing popup button. This is called from
	 * onCreate, from both close buttons and from back while the popup is open. A failed load is
	 * ignored and not retried.
	 */
	private void loadNativeAd() {

		AdLoader.Builder builder = new AdLoader.Builder(
				getApplicationContext(),
				"YOUR_NATIVE_AD_UNIT_ID");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				isAppInstallAd = true;
				Bitmap destImage;
				// The app-install icon is assumed to be a BitmapDrawable.
				destImage = ((BitmapDrawable) appInstallAd.getIcon()
						.getDrawable()).getBitmap();
				popUpImageView.setImageBitmap(destImage);
				EditorActivity_2Grid.this
						.appInstallAd = appInstallAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				isAppInstallAd = false;
				// Falls back to the bundled ic_action_ads bitmap in two cases: when there is no
				// logo, or when reading the logo throws, for example because the drawable is not a
				// BitmapDrawable.
				Bitmap destImage = null;
				try {
					if (nativeContentAd.getLogo() != null
							&& nativeContentAd.getLogo().getDrawable() != null) {
						destImage = ((BitmapDrawable) nativeContentAd.getLogo()
								.getDrawable()).getBitmap();
					}
					if (destImage == null) {
						destImage = BitmapFactory.decodeResource(
								EditorActivity_2Grid.this.getResources(),
								R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					if (destImage == null) {
						destImage = BitmapFactory.decodeResource(
								EditorActivity_2Grid.this.getResources(),
								R.drawable.ic_action_ads);
					}
				}

				popUpImageView.setImageBitmap(destImage);
				EditorActivity_2Grid.this
						.contentAd = nativeContentAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});
		// Video assets start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		};
		AdLoader adLoaderNative = builder.withAdListener(adListener).build();

		AdRequest adRequest = new AdRequest.Builder().build();
		adLoaderNative.loadAd(adRequest);
	}

	/**
	 * Takes the centred square whose side is the shorter edge. For 800 by 600, the side is 600,
	 * cropW = 100 and cropH = 0. For 600 by 800, the side is 600, cropW = (600 - 800) / 2 = -100
	 * and is clamped to 0, and cropH = 100.
	 */
	public Bitmap cropToSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width) ? height - (height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0 : cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0) ? 0 : cropH;
		Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth,
				newHeight);

		return cropImg;
	}

	/**
	 * Saves the drawing cache of the given layout as a PNG file at the given
	 * path and returns the captured bitmap.
	 */

	public Bitmap saveLayoutToFile(FrameLayout layoutToSave, String fileName) {
		// The layout is captured through its drawing cache, and the cache is destroyed in finally
		// whether or not the write succeeded. Exceptions are swallowed here and leave no file, so
		// callers check whether the file exists rather than trusting the returned bitmap.
		layoutToSave.setDrawingCacheEnabled(true);
		// The cache bitmap belongs to the view and is destroyed in finally, so the returned bitmap
		// is only meant as a result marker.
		layoutToSave.buildDrawingCache();
		Bitmap bmp = layoutToSave.getDrawingCache();
		FileOutputStream out1 = null;

		try {
			// Creates the "Collage Grid" folder before the stream is opened, because the caller's
			// fileName points inside it.
			String extstorage = Environment.getExternalStorageDirectory()
					+ File.separator + "Collage Grid" + File.separator;
			File f = new File(extstorage);
			f.mkdirs();
			out1 = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out1);
			out1.flush();
			out1.close();

		} catch (Exception e) {
			// The failed write is closed and removed, so the save task finds no file.
			try {
				if (out1 != null)
					out1.close();
			} catch (IOException closeError) {
			}
			new File(fileName).delete();
		} finally {
			layoutToSave.destroyDrawingCache();
		}
		System.gc();
		return bmp;
	}

	/**
	 * Draws the text in one line on a bitmap sized to fit it tightly. The width is the measured
	 * text width rounded to nearest, and the height is |ascent| + descent. For ascent -37 and
	 * descent 10, the height is 47 and the baseline is at y = 37, so the glyph tops touch y = 0.
	 */
	public Bitmap createTextBitmap(String str, float textSize, int textColor,
			Typeface texttypeFace) {
		Paint mTextPaint = new Paint();
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(textColor);
		mTextPaint.setTypeface(texttypeFace);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		float baseline = Math.abs(mTextPaint.ascent());
		Bitmap bmp = null;
		int width = (int) (mTextPaint.measureText(str) + 0.5f); // round
		int height = (int) (baseline + mTextPaint.descent() + 0.5f);
		// An empty string measures 0 wide, so null is returned, and addStickerView ignores null.
		if (width != 0) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);

			canvas.drawText(str, 0, baseline, mTextPaint);
		}
		return bmp;
	}

	/**
	 * Crops the given bitmap to a square and blurs it with radius 35 on a worker thread. The
	 * result becomes the background in mainImageView.
	 */
	private class BitmapProcessTask extends
			AsyncTask<Bitmap, Void, Bitmap> {
		ProgressDialog progressDialog;

		public BitmapProcessTask() {
			progressDialog = new ProgressDialog(EditorActivity_2Grid.this);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap inputBitmap = cropToSquare(params[0]);
			BlurFilter blurFilter = new BlurFilter();
			Bitmap newImage = blurFilter.blur(inputBitmap, 35);

			return newImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The dialog is not cancelable, so it blocks input until the blur finishes or fails.
			progressDialog.dismiss();
			if (result != null) {
				mainImageView.setImageBitmap(result);
			} else {
				Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Decodes both photo paths on a worker thread, then builds the collage on the UI thread.
	 */
	class PhotoLoadTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		Bitmap bitmap1, bitmap2;

		public PhotoLoadTask() {
			progressDialog = new ProgressDialog(EditorActivity_2Grid.this);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Each photo is decoded for two thirds of the screen width, for example 1080 / 1.5
			// gives 720.
			bitmap1 = new BitmapLoader(context).load(imagePath1,
					(int) (screenWidth / 1.5f));
			bitmap2 = new BitmapLoader(context).load(imagePath2,
					(int) (screenWidth / 1.5f));
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			progressDialog.dismiss();

			// If either decode fails, a toast is shown and the activity closes, because the
			// collage needs both photos.
			if (bitmap1 != null && bitmap2 != null) {
				leftPhotoView = new TransformView(context, bitmap1);
				rightPhotoView = new TransformView(context, bitmap2);
				// View.generateViewId exists only from API 17. Older platforms get the fixed ids 1
				// and 2 instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					leftViewId = View.generateViewId();
					leftPhotoView.setId(leftViewId);
					rightViewId = View.generateViewId();
					rightPhotoView.setId(rightViewId);
				} else {
					leftPhotoView.setId(1);
					leftViewId = 1;
					rightPhotoView.setId(2);
					rightViewId = 2;
				}

				// The first frame is the entry at positionInGrid in each array, which matches the
				// layout chosen before this screen opened.
				maskBitmap1 = BitmapFactory
						.decodeResource(
								resources,
								maskOneArray
										.getResourceId(positionInGrid, 0));
				maskBitmap2 = BitmapFactory
						.decodeResource(
								resources,
								maskTwoArray
										.getResourceId(positionInGrid, 0));
				pipBitmap = BitmapFactory
						.decodeResource(
								resources,
								pipImagesArray
										.getResourceId(positionInGrid, 0));

				// Must run after both photo views exist, because it adds them to the mask layouts.
				setMaskDrawables(
						new BitmapDrawable(resources, maskBitmap1),
						new BitmapDrawable(resources, maskBitmap2),
						new BitmapDrawable(resources, pipBitmap));

				// The galleries are filled here, once the collage exists, so their clicks always
				// have photo views to re-parent.
				populatePipFrameGallery();
				populateBackgroundGallery();
				ActivityHelper activityHelp = new ActivityHelper();
				activityHelp.setup(EditorActivity_2Grid.this);

				if (bitmap1 != null) {
					// The blurred first photo becomes the starting background.
					new BitmapProcessTask().execute(bitmap1);
				}
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
				EditorActivity_2Grid.this.finish();
			}

		}
	}

	/**
	 * Sets both masks and the overlay, then moves each photo view back into its mask layout. Each
	 * layout is emptied first because a view can have only one parent. The same TransformView
	 * objects are reused, so the user's pan, zoom and rotation survive a frame change.
	 */
	void setMaskDrawables(Drawable maskOne, Drawable maskTwo,
			Drawable transparentBg) {
		maskLayoutOne.setmDrawableMask(maskOne);
		maskLayoutTwo.setmDrawableMask(maskTwo);

		frameLayout3.setBackgroundDrawable(transparentBg);

		maskLayoutOne.removeAllViews();
		maskLayoutOne.addView(leftPhotoView);
		maskLayoutTwo.removeAllViews();
		maskLayoutTwo.addView(rightPhotoView);
	}

	void loadImages() {
		new PhotoLoadTask().execute();
	}

	/**
	 * Read from the "positionOfImageInGrid" intent extra, with 0 as the default.
	 */
	private int positionInGrid;

	/**
	 * Adds one thumbnail per pipFrameThumbs entry. A click on the thumbnail at index i loads mask
	 * and overlay drawables numbered i + 1 and applies them through setMaskDrawables. Indices
	 * above 14 match no case and change nothing.
	 */
	void populatePipFrameGallery() {

		for (int i = 0; i < pipFrameThumbs.length(); i++) {
			View inflateView = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			final ImageView galleryImage = (ImageView) inflateView.findViewById(R.id.lookup_img);
			// The view id is set to the loop index because the click switch reads the index back
			// from getId.
			galleryImage.setId(i);
			galleryImage.setImageResource(pipFrameThumbs.getResourceId(i, 0));
			galleryImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(inflateView);

			galleryImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isLocked) {
						return;
					}
					try {
						switch (v.getId()) {
							case 0:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_1_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_1_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_1_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));

								break;

							case 1:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_2_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_2_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_2_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));
								break;

							case 2:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_3_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_3_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_3_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));
								break;

							case 3:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_4_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_4_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_4_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));
								break;

							case 4:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_5_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_5_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_5_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));

								break;

							case 5:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_6_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_6_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_6_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));

								break;

							case 6:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_7_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_7_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_7_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));

								break;

							case 7:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_8_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_8_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_8_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));
								break;

							case 8:
								maskBitmap1 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_9_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(
												resources,
												R.drawable.mask2grid_9_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources,
										R.drawable.pip2grid_9_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources, pipBitmap));
								break;

							case 9:
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_10_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_10_2);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_10_1);

								setMaskDrawables(
										new BitmapDrawable(
												resources,
												maskBitmap1),
										new BitmapDrawable(
												resources,
												maskBitmap2),
										new BitmapDrawable(
												resources,
												pipBitmap)); 
								break;

							case 10: 
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_11_2);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_11_1);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_11_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 11: 
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_12_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_12_2);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_12_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 12: 
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_13_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_13_2);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_13_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 13: 
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_14_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_14_2);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_14_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 14: 
								maskBitmap1 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_15_1);
								maskBitmap2 = BitmapFactory
										.decodeResource(resources,
												R.drawable.mask2grid_15_2);
								pipBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.pip2grid_15_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												pipBitmap));
								break;
						} 
					} catch (Exception e) {
						System.gc();
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Adds one thumbnail per backgroundThumbs entry. Index 0 opens the image picker, and indices 1
	 * to 15 set the matching gradient drawable as the unblurred background. Any other index does
	 * nothing.
	 */
	void populateBackgroundGallery() {

		for (int i = 0; i < backgroundThumbs.length(); i++) {
			View inflateView = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			final ImageView galleryImage = (ImageView) inflateView.findViewById(R.id.lookup_img);
			galleryImage.setId(i);
			galleryImage.setImageResource(backgroundThumbs.getResourceId(i, 0));
			galleryImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(inflateView);

			galleryImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isLocked) {
						return;
					}
					// Each gradient is decoded again on every click. The previous background
					// bitmap is not reused.
					switch (v.getId()) {
						case 0:
							openImagePicker();
							break;

						case 1:
							Bitmap bitmap2 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig1);

							mainImageView.setImageBitmap(bitmap2);
							break;

						case 2:
							Bitmap bitmap3 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig2);

							mainImageView.setImageBitmap(bitmap3);
							break;

						case 3:
							Bitmap bitmap4 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig3);

							mainImageView.setImageBitmap(bitmap4);

							break;
						case 4:
							Bitmap bitmap6 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig4);

							mainImageView.setImageBitmap(bitmap6);
							break;

						case 5:
							Bitmap bitmap7 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig5);

							mainImageView.setImageBitmap(bitmap7);
							break;

						case 6:
							Bitmap bitmap8 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig6);

							mainImageView.setImageBitmap(bitmap8);
							break;

						case 7:
							Bitmap bitmap9 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig7);

							mainImageView.setImageBitmap(bitmap9);
							break;

						case 8:
							Bitmap bitmap10 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig8);

							mainImageView.setImageBitmap(bitmap10);
							break;

						case 9:
							Bitmap bitmap11 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig9);

							mainImageView.setImageBitmap(bitmap11);
							break;

						case 10:
							Bitmap bitmap12 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig10);

							mainImageView.setImageBitmap(bitmap12);
							break;
						case 11:
							Bitmap bitmap13 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig11);

							mainImageView.setImageBitmap(bitmap13);
							break;
						case 12:
							Bitmap bitmap14 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig12);

							mainImageView.setImageBitmap(bitmap14);
							break;
						case 13:
							Bitmap bitmap15 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig13);

							mainImageView.setImageBitmap(bitmap15);
							break;
						case 14:
							Bitmap bitmap16 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig14);

							mainImageView.setImageBitmap(bitmap16);
							break;
						case 15:
							Bitmap bitmap17 = BitmapFactory
									.decodeResource(
											getResources(),
											R.drawable.gradiantbig15);

							mainImageView.setImageBitmap(bitmap17);
							break;

						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * Looks up the editor views and inflates the two-grid frame layout into inflateLayout. It must
	 * run after setContentView. The frame gallery starts visible, with its icon highlighted.
	 */
	void initViews() {
		inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);

		pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);

		mainFrameLayout = (FrameLayout) findViewById(R.id.mainframelayout);
		mainImageView = (SquareImageView) findViewById(R.id.squareImageview);

		findViewById(R.id.save_Layout).setOnClickListener(this);

		pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
		stickerImage = (ImageView) findViewById(R.id.Sticker_image);
		mirrorImage = (ImageView) findViewById(R.id.Mirror_image);
		textImage = (ImageView) findViewById(R.id.Text_image);

		// mainFrameLayout is given only to build layout params. Passing false leaves the view
		// unattached until it is added to inflateLayout.
		View rootView = getLayoutInflater().inflate(
				R.layout.frameinflate_for2grid,
				mainFrameLayout, false);
		inflateLayout.addView(rootView);

		// MASKEDFRAMELAYOUT 2GRID
		maskLayoutOne = (MaskFrameLayout) rootView
				.findViewById(R.id.two_maskedframelayout1);
		maskLayoutTwo = (MaskFrameLayout) rootView
				.findViewById(R.id.two_maskedframelayout2);
		frameLayout3 = (FrameLayout) rootView
				.findViewById(R.id.two_framelayout3);
		// ENDS HERE==============

		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);

		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		mirrorImage.setBackgroundResource(R.drawable.mirror);
		textImage.setBackgroundResource(R.drawable.text);
	}

	/**
	 * Adds a ClipArt view for the bitmap to mainFrameLayout and gives it the next id. On API 17
	 * and later the size passed in is screenWidth by the display height. On older platforms it
	 * comes from the getRawWidth and getRawHeight methods, looked up by reflection, and stays 0 by
	 * 0 if that lookup or call fails.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addStickerView(Context context, Bitmap clipartBitmap) {
		if (clipartBitmap == null) {
			return;
		}

		int dispWidth = 0;
		int dispHeight = 0;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				dispWidth = screenWidth;
				dispHeight = display.getHeight();
			} else {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				try {
					dispWidth = (Integer) mGetRawW.invoke(display);
					dispHeight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		final ClipArt newClipArtObj = new ClipArt(context, clipartBitmap,
				dispWidth, dispHeight);
		mainFrameLayout.addView(newClipArtObj);
		newClipArtObj.setId(nextViewId++);
		// Tapping a sticker deselects all stickers unless the popup is open.
		newClipArtObj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLocked) {
					return;
				}
				disableAllClipArts();
			}
		});
	}

	/**
	 * Only direct children of mainFrameLayout are checked, and only those that are ClipArt are
	 * deselected.
	 */
	public void disableAllClipArts() {
		for (int i = 0; i < mainFrameLayout.getChildCount(); i++) {
			if (mainFrameLayout.getChildAt(i) instanceof ClipArt) {
				ClipArt clipArt = (ClipArt) mainFrameLayout.getChildAt(i);
				clipArt.disableAll();
			}
		}
	}

	/**
	 * Returns from three screens. A picked image is decoded on the UI thread at screenWidth and
	 * sent to BitmapProcessTask for cropping and blurring. A text result becomes a sticker. A
	 * return from sharing clears the save guard.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == openImageRequestCode && resultCode == RESULT_OK) {
			// With RESULT_OK, data is expected to carry the "NewImagePath" extra.
			String newImagePath = data.getStringExtra("NewImagePath");
			int reductionSize = screenWidth;
			Bitmap bitmap = new BitmapLoader(getApplicationContext()).load(
					newImagePath, reductionSize);

			if (bitmap != null) {
				new BitmapProcessTask().execute(bitmap);
			} else {
				Toast.makeText(
						context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The text icon is un-highlighted whether the text screen was confirmed or cancelled.
		if (requestCode == textRequestCode) {
			textImage.setBackgroundResource(R.drawable.text);
			if (resultCode == RESULT_OK) {
				handleTextResult(data);
			}
		}

		if (requestCode == sharePhotoRequestCode) {
			lastSaveTime = 0;
		}
	}

	/**
	 * Builds the text sticker from the extras "text", "typeface", "textsize" and "textcolor". A
	 * missing typeface path means Typeface.DEFAULT. Otherwise the path names a font in assets.
	 */
	void handleTextResult(Intent data) {
		String text = null;
		Typeface typeface = null;
		float textsize = 0;
		int textcolor = 0;
		if (data != null) {
			text = data.getExtras().getString("text");
			if (data.getExtras().getString("typeface") == null) {
				typeface = Typeface.DEFAULT;
			} else {
				typeface = Typeface.createFromAsset(getAssets(), data
						.getExtras().getString("typeface"));
			}
			textsize = data.getExtras().getFloat("textsize");
			textcolor = data.getExtras().getInt("textcolor");
			// A colour value of 0 is fully transparent, and it is replaced with black so the text
			// stays visible.
			if (textcolor == 0) {
				textcolor = Color.BLACK;
			}
		}
		Bitmap bitmap = createTextBitmap(text, textsize, textcolor, typeface);
		addStickerView(this, bitmap);
	}

	/**
	 * While the popup is open, back closes it, unlocks editing and requests a new ad. Otherwise
	 * the activity finishes and releases its bitmaps and view tree.
	 */
	@Override
	public void onBackPressed() {
		if (popupLayout.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
			popupLayout.setVisibility(View.GONE);
			isLocked = false;
			clipArtView.checkadVisibility(isLocked);
		} else {
			super.onBackPressed();
			// The masks and overlay are recycled after super.onBackPressed has started finishing,
			// and the fields are set to null so they are not recycled twice.
			if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {
				maskBitmap1.recycle();
				maskBitmap1 = null;
			}
			if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
				maskBitmap2.recycle();
				maskBitmap2 = null;
			}
			if (pipBitmap != null && !pipBitmap.isRecycled()) {
				pipBitmap.recycle();
				pipBitmap = null;
			}
			leftPhotoView = null;
			rightPhotoView = null;
			// Starts the recursive cleanup at the layout's root view, R.id.parent.
			recycleViews(findViewById(R.id.parent));
			System.gc();
		}
	}

	/**
	 * Handles the bottom-bar buttons, the save button and the popup button by view id. Clicks are
	 * ignored while the sticker fragment is visible or the popup is open. Every branch except the
	 * popup one resets the toolbar icons and highlights its own.
	 */
	@Override
	public void onClick(View v) {
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null) { //sticker grid visible
			if (getFragmentManager().findFragmentByTag("stickerFragment")
					.isVisible()) {
				return;
			}
		}
		if (isLocked) {
			return;
		}

		if (v.getId() == R.id.Pipframe_btn) {

			disableAllClipArts();

			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);

			pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.ChangeBackground_btn) {
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Sticker_btn) {
			disableAllClipArts();
			// A new fragment replaces whatever is already in stickerFragmentHolder under the tag
			// that the early return above checks.
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setOnStickerGridClickListner(EditorActivity_2Grid.this);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment,
							"stickerFragment").commit();

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.stickergreen);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Mirror_btn) {

			// Mirroring sets scaleX on inflateLayout to -1 or 1 and switches mirrorState between 0
			// and 1. It does not deselect stickers.
			if (mirrorState == 0) {
				inflateLayout.setScaleX(-1f);
				mirrorState++;
			} else {
				inflateLayout.setScaleX(1f);
				mirrorState--;
			}

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
			textImage.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Text_btn) {
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.textgreen);
			disableAllClipArts();
			Intent intent = new Intent(EditorActivity_2Grid.this,
					TextActivity.class);
			startActivityForResult(intent, textRequestCode);

		}
		if (v.getId() == R.id.save_Layout) {
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
					.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);

			// A save is ignored within 10 s of the last accepted one. For example, with a save at
			// 5000 ms, a tap at 12000 ms is dropped (7000 < 10000) and a tap at 15001 ms goes
			// ahead. Returning from the share screen resets the guard.
			final long REFRACTORY_TIME_MS = 10000;

			// Prevent rapid repeated saves.
			if (SystemClock.elapsedRealtime() - lastSaveTime < REFRACTORY_TIME_MS) {
				return;
			}
			lastSaveTime = SystemClock.elapsedRealtime();
			// Stickers are deselected before the capture so their selection state is not drawn
			// into the PNG.
			disableAllClipArts();
			new SaveCollageTask().execute();
		}
		if (v.getId() == R.id.popupButton) {
			// Stops the pulse and hides the button, then opens the popup and locks editing until a
			// close button or back is used.
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.clearAnimation();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			popupLayout.setVisibility(View.VISIBLE);
			isLocked = true;
			clipArtView.checkadVisibility(isLocked);
			if (popupLayout.getVisibility() == View.VISIBLE) {
				// Inflates the ad view that matches the format loaded last. The container is
				// emptied first so that only one ad view is ever shown.
				if (isAppInstallAd) {
					NativeAppInstallAdView appinstallView = (NativeAppInstallAdView) getLayoutInflater()
							.inflate(R.layout.ad_app_install_popup, null);
					populateAppInstallAd(appInstallAd, appinstallView);
					adContainer.removeAllViews();
					adContainer.addView(appinstallView);
				} else {
					NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater()
							.inflate(R.layout.native_content_ads, null);
					populateContentAd(contentAd, contentAdView);
					adContainer.removeAllViews();
					adContainer.addView(contentAdView);
				}
			}
		}
	}

	/**
	 * The order matters here. The typed arrays, popup views, context, resources, display and
	 * screenWidth are all set and initViews runs before loadImages, because PhotoLoadTask's
	 * onPostExecute reads all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor);

		backgroundThumbs = getResources().obtainTypedArray(
				R.array.backgroundSmallImages_AllPipGrid);
		maskOneArray = getResources().obtainTypedArray(
				R.array.maskImageOne_2GripPip);
		maskTwoArray = getResources().obtainTypedArray(
				R.array.maskImageTwo_2GripPip);
		pipImagesArray = getResources().obtainTypedArray(
				R.array.pipImages_2GridPip);
		pipFrameThumbs = getResources().obtainTypedArray(
				R.array.pipFrameSmallImages_2GripPip);

		// Initialises the Mobile Ads SDK before the interstitial and native requests below are
		// made.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		adContainer = (FrameLayout) findViewById(R.id.popup_adplaceholder);

		popupLayout = (LinearLayout) findViewById(R.id.layoutContainer);
		scaleAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scale);

		popUpImageView = (ImageView) findViewById(R.id.popUpImageView);

		// context and resources are used by the tasks and the gallery click handlers.
		context = this;
		resources = context.getResources();

		// GETTING INTENT DATA...

		ArrayList<String> imagePathArray = getIntent().getStringArrayListExtra(
				"imagePathList");

		positionInGrid = getIntent().getIntExtra("positionOfImageInGrid", 0);


		// Both paths are taken only when exactly two were passed. Otherwise they stay null and the
		// activity closes further down.
		if (imagePathArray != null && imagePathArray.size() == 2) {
			imagePath1 = imagePathArray.get(0);
			imagePath2 = imagePathArray.get(1);
		}

		// END OF GETTING DATA...

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		initViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});

		// Makes the collage area a square as wide as the screen.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mainFrameLayout
				.getLayoutParams();
		rlp.width = screenWidth;
		rlp.height = screenWidth;
		mainFrameLayout.setLayoutParams(rlp);

		// When the photo paths are missing, finish is called, but the rest of onCreate still runs.
		if (imagePath1 != null && imagePath2 != null) {
			loadImages();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		clipArtView = new ClipArt(context);

		// Only the width of the save drawable is used. The popup image is made 80% of it in both
		// directions, for example 100 px gives 80 by 80.
		Bitmap adsbtnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.save);

		LinearLayout.LayoutParams popupImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupImageLayoutParams.width = (int) (adsbtnBitmap.getWidth() * 0.8);
		popupImageLayoutParams.height = (int) (adsbtnBitmap.getWidth() * 0.8);
		popUpImageView.setLayoutParams(popupImageLayoutParams);

		// INVISIBLE keeps the popup's space in layout while hiding it until the button is tapped.
		popupLayout.setVisibility(View.INVISIBLE);

		popupButton.setOnClickListener(this);
		// An infinite repeat count makes the pulse animation repeat until it is cancelled on tap.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}
	/**
	 * Whenever maskLayoutTwo holds a TransformView, the event is forwarded to maskLayoutOne.
	 * Returning false leaves the event unconsumed for the touched view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (maskLayoutTwo.getChildCount() > 0
				&& maskLayoutTwo.getChildAt(0) instanceof TransformView) {
			dispatchTouchToLayout(maskLayoutOne, event);
		}
		return false;
	}

	@Override
	public void stickerOnCancel() {
		
	}
	/**
	 * Decodes the chosen sticker resource, adds it as a ClipArt and removes the highlight from the
	 * sticker icon.
	 */
	@Override
	public void stickerOnClick(int resourceId) {
		Bitmap stickerResourceBitmap = BitmapFactory.decodeResource(
				getResources(), resourceId);
		addStickerView(this, stickerResourceBitmap);
		stickerImage.setBackgroundResource(R.drawable.sticker);
	}

	/**
	 * Shows a blocking dialog, writes the collage to a new PNG on the worker thread, then shares
	 * the file on the UI thread if it exists.
	 */
	private class SaveCollageTask extends AsyncTask<String, String, String> {
		File outputFile;
		ProgressDialog progressDialog;

		public SaveCollageTask() {
			progressDialog = new ProgressDialog(EditorActivity_2Grid.this);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
		}

		/**
		 * Picks a random UUID file name under "Collage Grid". The capture runs on the UI thread
		 * and this worker waits for it, and the file is then passed to the media scanner so it
		 * shows up in gallery apps.
		 */
		protected String saveImage(String... args) {
			UUID imageName = UUID.randomUUID();
			final String fileName = Environment.getExternalStorageDirectory()
					+ "/Collage Grid/" + imageName + ".png";
			// The collage is drawn on the UI thread, the only one that may draw it.
			ActivityHelper.runOnUiThreadAndWait(EditorActivity_2Grid.this, new Runnable() {
				public void run() {
					saveLayoutToFile(mainFrameLayout, fileName);
				}
			});
			// The same path is rebuilt from imageName, so outputFile names the file that
			// saveLayoutToFile wrote or deleted.
			outputFile = new File(Environment.getExternalStorageDirectory()
					+ "/Collage Grid/" + imageName + ".png");
			MediaScannerConnection.scanFile(context,
					new String[]{outputFile.toString()}, null,
					new OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			return null;
		}

		/**
		 * saveLayoutToFile deletes the file when a write fails, so sharing only starts when a PNG
		 * really exists.
		 */
		protected void onSaveFinished(String unused) {
			progressDialog.dismiss();
			System.gc();
			if (outputFile.exists()) {
				Uri sharePhotoUri = Uri.fromFile(outputFile);
				if (sharePhotoUri != null) {
					sharePhoto(sharePhotoUri);
				}
			}
		}

		/**
		 * doInBackground and onPostExecute only hand off to saveImage and onSaveFinished, which
		 * keeps the worker-thread and UI-thread work in separate methods.
		 */
		@Override
		protected String doInBackground(String... params) {
			String str = saveImage(params);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveFinished(result);
		}
	}
}

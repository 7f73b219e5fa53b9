/*
 * Editor screen for a single-photo picture-in-picture collage. The caller's photo sits inside a
 * masked frame as a view the user can pan, zoom and rotate, over a square-cropped, blurred copy of
 * the same photo. The user can swap the frame or background, mirror the frame and add sticker and
 * text overlays. onCreate reads the image path and grid position, binds views and starts
 * LoadImageTask, which builds the touch view, applies the first mask and frame, fills both
 * galleries and starts ProcessBitmapTask for the background. Gallery, toolbar and touch handlers
 * check the shared isPopupVisible flag, so editing stops while the native ad popup is open. Saving
 * renders mainFrame to a PNG, then opens the share screen by request code.
 */
package com.evnonex.pipcollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks;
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
import java.util.UUID;

/**
 * Acts as its own click listener for the toolbar and the ad popup button, and as the sticker
 * fragment's callback, so picked stickers arrive in stickerOnClick.
 */
public class EditorActivity_1Grid extends Activity implements
		OnClickListener, StickerGridClickListner {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the share, picker and text
	 * screens apart only by these values, so the three must stay distinct.
	 */
	private static int PHOTO_SHARE_REQUEST = 3231;
	private static int PICK_IMAGE_REQUEST = 123;
	private static int TEXT_REQUEST = 1;

	/**
	 * Created and first loaded in onCreate; its listener reloads it after every close, so
	 * openPhotoShare can show it again on a later save.
	 */
	InterstitialAd interstitialAd;
	private LinearLayout pipFrameGallery;
	private SquareImageView mainImageView;
	private ImageView pipFrameButton;
	private ImageView changeBackgroundButton;
	private ImageView stickerButton;
	private ImageView mirrorButton;
	private ImageView textButton;
	private LinearLayout backgroundGallery;
	private FrameLayout mainFrame;
	Context context;

	private FrameLayout gridFrame;
	private MaskFrameLayout maskFrame;
	FrameLayout adContainer;
	private FrameLayout inflateLayout;
	/**
	 * Index into maskIds and pipIds, taken from the launching intent with 0 as default, so it must
	 * lie in 0..14 or LoadImageTask fails on the array lookup.
	 */
	private int imagePosition;
	/**
	 * Set only when the intent's list holds exactly one path; otherwise it stays null and onCreate
	 * closes the screen.
	 */
	private String imagePath;

	Resources resources;
	Display display;
	int screenWidth;

	/**
	 * The mask and frame bitmaps currently shown; each frame pick replaces both, and onBackPressed
	 * recycles them when the screen closes.
	 */
	private Bitmap maskBitmap = null, pipBitmap = null;
	/**
	 * The photo view built in LoadImageTask; setMaskAndPip detaches and re-adds it each time the
	 * frame changes.
	 */
	private View touchView;
	/**
	 * Last touch position inside the photo view and the id onTouch uses to recognise that view
	 * before testing the mask.
	 */
	int touchX, touchY, touchViewId;
	/**
	 * Gallery thumbnails; the thumbnail at index i shows frame i, which the click switch maps to
	 * mask1grid_(i+1) and pip1grid_(i+1), the same entries as maskIds[i] and pipIds[i].
	 */
	private int[] previewIds = { R.drawable.prev1, R.drawable.prev2,
			R.drawable.prev3, R.drawable.prev4, R.drawable.prev5,
			R.drawable.prev6, R.drawable.prev7, R.drawable.prev8,
			R.drawable.prev9, R.drawable.prev10, R.drawable.prev11,
			R.drawable.prev12, R.drawable.prev13, R.drawable.prev14,
			R.drawable.prev15 };

	private int[] maskIds = { R.drawable.mask1grid_1, R.drawable.mask1grid_2,
			R.drawable.mask1grid_3, R.drawable.mask1grid_4,
			R.drawable.mask1grid_5, R.drawable.mask1grid_6,
			R.drawable.mask1grid_7, R.drawable.mask1grid_8,
			R.drawable.mask1grid_9, R.drawable.mask1grid_10,
			R.drawable.mask1grid_11, R.drawable.mask1grid_12,
			R.drawable.mask1grid_13, R.drawable.mask1grid_14,
			R.drawable.mask1grid_15 };

	private int[] pipIds = { R.drawable.pip1grid_1, R.drawable.pip1grid_2,
			R.drawable.pip1grid_3, R.drawable.pip1grid_4,
			R.drawable.pip1grid_5, R.drawable.pip1grid_6,
			R.drawable.pip1grid_7, R.drawable.pip1grid_8,
			R.drawable.pip1grid_9, R.drawable.pip1grid_10,
			R.drawable.pip1grid_11, R.drawable.pip1grid_12,
			R.drawable.pip1grid_13, R.drawable.pip1grid_14,
			R.drawable.pip1grid_15 };

	/**
	 * Background thumbnails; index 0 opens the image picker and indexes 1 to 15 load the matching
	 * large gradient, so the array order must match the click switch.
	 */
	private int[] backgroundIds = { R.drawable.backgroundgallery,
			R.drawable.gradiantsmall1, R.drawable.gradiantsmall2,
			R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
			R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
			R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
			R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
			R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
			R.drawable.gradiantsmall13, R.drawable.gradiantsmall14,
			R.drawable.gradiantsmall15 };

	/**
	 * Ids handed to overlays in addClipArt, starting at 1000 and rising by one per overlay, so
	 * each sticker or text view gets its own id.
	 */
	private int nextViewId = 1000;
	/**
	 * Starts the share screen with the saved file's Uri, then shows the interstitial only if one
	 * has finished loading; when none has, sharing goes ahead without an ad.
	 */
	private void openPhotoShare(Uri uri) {

		Intent intent = new Intent(EditorActivity_1Grid.this, Photoshare.class);
		intent.setData(uri);
		intent.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
		startActivityForResult(intent, PHOTO_SHARE_REQUEST);
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Walks the view tree depth first, clearing each background drawable's callback so the
	 * drawable stops pointing at its view, then empties each group after its children are handled.
	 */
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
			// that case is ignored and the walk goes on.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {

			}
		}
	}

	/**
	 * True while the ad panel is open; gallery, toolbar, overlay and touch handlers return early
	 * while it is set.
	 */
	private boolean isPopupVisible = false;
	/**
	 * Created in onCreate and told through checkadVisibility each time the popup opens or closes.
	 */
	ClipArt adClipArt;
	ImageView popUpImage;
	LinearLayout adPanel;
	/**
	 * Set by whichever native ad listener fired last, and read when the popup button is tapped to
	 * choose the install or the content layout.
	 */
	boolean isAppInstallAd;
	Animation pulseAnimation;

	/**
	 * Binds a loaded app-install ad to its inflated view: registers headline, body, action and
	 * icon views, fills them from the ad, sizes the media area and finally attaches the ad.
	 */
	private void populateAppInstallAd(NativeAppInstallAd appNativeAd,
			NativeAppInstallAdView adView) {

		// The video lifecycle callback only passes the end event on to the default handler.
		VideoController vc = appNativeAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {

				super.onVideoEnd();
			}
		});

		// Set other ad assets.
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		// Closing empties the container, hides the panel, clears the popup flag, tells adClipArt
		// and requests fresh ads, which bring back the pulsing popup button when they load.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						adContainer.removeAllViews();
						adPanel.setVisibility(View.GONE);
						isPopupVisible = false;
						adClipArt.checkadVisibility(isPopupVisible);
						loadNativeAds();
					}
				});

		((TextView) adView.getHeadlineView()).setText(appNativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(appNativeAd.getBody());

		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(appNativeAd
				.getCallToAction());

		((ImageView) adView.getIconView()).setImageDrawable(appNativeAd
				.getIcon().getDrawable());

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		LayoutParams params = mediaView.getLayoutParams();
		// Media height is display height divided by 3.5; a 1920 pixel tall display gives 1920 /
		// 3.5 = 548.57, cast down to 548 pixels.
		float heightFactor = 3.5f;
		params.height = (int) (display.getHeight() / heightFactor);
		mediaView.setLayoutParams(params);

		// Assign native ad object to the native view.
		adView.setMediaView(mediaView);
		// setNativeAd is called after all asset views are registered and filled, so the ad is
		// bound to a fully set-up view.
		adView.setNativeAd(appNativeAd);
	}

	/**
	 * Binds a loaded content ad to its view in the same way as the install ad, with an ImageView
	 * instead of a MediaView and an optional logo.
	 */
	private void populateContentAd(NativeContentAd nativeAd,
			NativeContentAdView adView) {

		// Set other ad assets.
		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody));

		ImageView mediaView = (ImageView) adView
				.findViewById(R.id.contentAdsImage);
		LayoutParams params = mediaView.getLayoutParams();
		float heightFactor = 3.5f;
		// Same sizing rule as the install layout: display height / 3.5, for example 1280 / 3.5 =
		// 365 pixels.
		params.height = (int) (display.getHeight() / heightFactor);
		mediaView.setLayoutParams(params);
		adView.setImageView(mediaView);

		adView.setCallToActionView(adView.findViewById(R.id.contentAction));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

		// Its close button runs the same close steps as the install ad's button.
		adView.findViewById(R.id.close_ad_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						adContainer.removeAllViews();
						adPanel.setVisibility(View.GONE);
						isPopupVisible = false;
						adClipArt.checkadVisibility(isPopupVisible);
						loadNativeAds();
					}
				});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeAd
				.getCallToAction());
		((TextView) adView.getCallToActionView()).setText(nativeAd
				.getCallToAction());

		NativeAd.Image logoImage = nativeAd.getLogo();

		// A content ad may come without a logo, so the logo view is hidden then rather than left
		// empty.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {

			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Only the first of the ad's images is shown; with an empty list the image view keeps
		// whatever the layout gives it.
		if (nativeAd.getImages().size() > 0) {
			((ImageView) adView.getImageView())
					.setImageDrawable(nativeAd.getImages()
							.get(0).getDrawable());

		}
		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAd);
	}

	/**
	 * The last ad of each kind that loaded; the popup button uses whichever one isAppInstallAd
	 * points to.
	 */
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	ImageView textImageView;
	private LinearLayout popupButtonLayout;

	/**
	 * The picker's result comes back through onActivityResult under PICK_IMAGE_REQUEST with the
	 * chosen path in the NewImagePath extra.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(EditorActivity_1Grid.this,
				MyImagePickerActivity.class);
		startActivityForResult(intent, PICK_IMAGE_REQUEST);
	}

	/**
	 * Requests a new interstitial; called at start-up and again from the close listener, so one is
	 * usually ready by the next save.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds one loader that accepts either an app-install or a content ad; whichever arrives
	 * stores itself, sets isAppInstallAd and reveals the pulsing popup button.
	 */
	private void loadNativeAds() {

		AdLoader.Builder builder = new AdLoader.Builder(
				getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

						isAppInstallAd = true;

						// The install ad's icon bitmap is shown on the popup button as a preview.
						Bitmap icon = ((BitmapDrawable) ad.getIcon()
								.getDrawable()).getBitmap();
						popUpImage.setImageBitmap(icon);
						appInstallAd = ad;
						popupButtonLayout.setVisibility(View.VISIBLE);
						popupButtonLayout.setEnabled(true);
						popupButtonLayout.startAnimation(pulseAnimation);
					}
				});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {

						isAppInstallAd = false;
						Bitmap logo = null;
						// A missing logo, or a logo whose drawable is not a BitmapDrawable, falls
						// back to the bundled ads icon, so the button never shows an empty image.
						try {
							if (ad.getLogo() != null
									&& ad.getLogo().getDrawable() != null)
								logo = ((BitmapDrawable) ad.getLogo()
										.getDrawable()).getBitmap();
							if (logo == null) {
								logo = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_action_ads);
							}
						} catch (Exception e) {
							if (logo == null) {
								logo = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_action_ads);
							}
						}
						popUpImage.setImageBitmap(logo);
						popupButtonLayout.setVisibility(View.VISIBLE);
						popupButtonLayout.setEnabled(true);
						contentAd = ad;
						popupButtonLayout.startAnimation(pulseAnimation);
					}
				});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(
				true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(
				videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		// Load failures are ignored, so the popup button appears only from the two success
		// listeners.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Cuts the largest centred square from the bitmap. For 400 by 300: newWidth = 300, newHeight =
	 * 300, cropW = (400-300)/2 = 50, cropH = -50 clamped to 0, so columns 50..349 are kept. For
	 * 300 by 400 the same steps keep rows 50..349.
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
		return (cropImg);
	}

	/**
	 * Renders the layout through its drawing cache and writes it as PNG. Only the "Collage Grid"
	 * folder is created, so fullPathwithName must point inside it. Write errors are swallowed and
	 * leave no file, which SaveImageTask checks.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout layout, String fullPathwithName) {
		// The drawing cache must be enabled and built before getDrawingCache returns the rendered
		// layout.
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		Bitmap b = layout.getDrawingCache();
		FileOutputStream fos = null;
		try {
			final String dir = Environment.getExternalStorageDirectory()
					+ File.separator + "Collage Grid" + File.separator;

			File folder = new File(dir);
			// mkdirs only creates the folder; it does nothing if the folder exists and its result
			// is not checked.
			folder.mkdirs();
			File outfile = new File(fullPathwithName);

			fos = new FileOutputStream(outfile);

			// PNG is lossless, so the quality argument 100 has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Exception e) {
			// The failed write is closed and removed, so the save task finds no file.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException closeError) {
			}
			new File(fullPathwithName).delete();
		} finally {
			// The cache is destroyed in finally, on success and on failure alike.
			layout.destroyDrawingCache();
		}
		System.gc();
		return b;
	}

	/**
	 * Draws one line of text into a tight ARGB bitmap using left alignment, with the baseline
	 * placed at the ascent's height so nothing is clipped at the top.
	 */
	public Bitmap renderText(String text, float textSize, int textColor,
			Typeface typeface) {
		Bitmap bitmap = null;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		paint.setTextAlign(Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// ascent is negative above the baseline. With ascent -28 and descent 7, baseline = 28 and
		// height = 7 + 28 + 0.5 = 35.5, cast to 35 pixels.
		float baseline = Math.abs(paint.ascent());
		float width = paint.measureText(text) + 0.5f;
		float height = paint.descent() + baseline + 0.5f;

		int imageWidth = (int) width;
		int imageHeight = (int) height;

		// Empty text measures 0, so width is 0.5 and casts to 0; the method then returns null, and
		// addClipArt adds nothing for null.
		if (imageWidth == 0) {
			bitmap = null;
		} else {
			bitmap = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(text, 0, baseline, paint);
		}
		return bitmap;
	}

	/**
	 * Looks up the toolbar and gallery views, inflates the one-photo frame layout into
	 * inflateLayout, and puts the toolbar into the state with the frame gallery selected.
	 */
	void bindViews() {
		inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
		pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);

		backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);

		mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
		mainImageView = (SquareImageView) findViewById(R.id.squareImageview);
		findViewById(R.id.save_Layout).setOnClickListener(this);

		pipFrameButton = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundButton = (ImageView) findViewById(R.id.ChangeBackground_image);
		stickerButton = (ImageView) findViewById(R.id.Sticker_image);
		mirrorButton = (ImageView) findViewById(R.id.Mirror_image);

		textButton = (ImageView) findViewById(R.id.Text_image);

		LayoutInflater mInflate = getLayoutInflater();

		// mainFrame is passed only so the inflated root gets layout params; attachToRoot is false
		// because the view is added to inflateLayout on the next line.
		View v = mInflate.inflate(R.layout.frameinflate_for1grid, mainFrame,
				false);
		inflateLayout.addView(v);

		// Both views come from the inflated frame layout, so they exist only after this inflate.
		maskFrame = (MaskFrameLayout) v.findViewById(R.id.one_maskedframelayout1);
		gridFrame = (FrameLayout) v.findViewById(R.id.one_framelayout2);

		// Matches what the Pipframe button sets in onClick: frame gallery shown, background
		// gallery hidden, only the frame icon green.
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
		stickerButton.setBackgroundResource(R.drawable.sticker);
		mirrorButton.setBackgroundResource(R.drawable.mirror);
		textButton.setBackgroundResource(R.drawable.text);
	}

	/**
	 * Wraps a bitmap in a movable overlay on mainFrame, sized against the device screen; a null
	 * bitmap is ignored, so failed text rendering adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap bitmap) {

		if (bitmap != null) {
			int deviceWidth = 0;
			int deviceHeight = 0;
			// API 17 and later use the width from onCreate and the display height; earlier
			// versions call getRawWidth and getRawHeight through reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				deviceWidth = screenWidth;
				deviceHeight = display.getHeight();
			} else {
				// Older platforms expose the raw display size only through hidden methods
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					// If reflection fails, the exception is printed and both sizes stay 0 when
					// passed to ClipArt.
					try {
						deviceWidth = (Integer) mGetRawW.invoke(display);
						deviceHeight = (Integer) mGetRawH.invoke(display);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			ClipArt img = new ClipArt(context, bitmap, deviceWidth,
					deviceHeight);
			mainFrame.addView(img);
			img.setId(nextViewId++);
			// Tapping an overlay disables every overlay on mainFrame unless the ad popup is open.
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (isPopupVisible) {

					} else {

						disableAllClipArts();
					}
				}
			});
		}
	}

	/**
	 * Reads text, typeface asset path, size and colour from the text screen's result extras,
	 * renders them with renderText and adds the bitmap as an overlay.
	 */
	void applyTextFromIntent(Intent intent) {
		Typeface typeface = null;
		String text = null;
		int textColor = 0;
		float textSize = 0.0f;
		if (intent != null) {
			text = intent.getExtras().getString("text");
			// Without a typeface extra the default typeface is used; otherwise the value is
			// treated as an asset path.
			if (intent.getExtras().getString("typeface") == null) {
				typeface = Typeface.DEFAULT;
			} else {
				typeface = Typeface.createFromAsset(getAssets(), intent
						.getExtras().getString("typeface"));
			}

			textSize = intent.getExtras().getFloat("textsize");
			textColor = intent.getExtras().getInt("textcolor");
			// getInt returns 0 when the colour is absent, and 0 is fully transparent, so 0 is
			// replaced with opaque black.
			if (textColor == 0) {
				textColor = Color.BLACK;
			}
		}

		// With a null intent the text stays null and the size 0 when passed to renderText.
		Bitmap textBitmap = renderText(text, textSize, textColor, typeface);

		addClipArt(this, textBitmap);
	}

	/**
	 * Applies a mask to the masked frame and a frame image as the grid frame's background, then
	 * makes the photo view the masked frame's only child; touchView must already exist.
	 */
	void setMaskAndPip(Drawable maskDrawable, Drawable pipDrawable) {

		maskFrame.setmDrawableMask(maskDrawable);
		gridFrame.setBackgroundDrawable(pipDrawable);
		// Removing the children first detaches touchView from its old parent, which is this same
		// frame, so addView does not throw for a view that already has a parent.
		maskFrame.removeAllViews();
		maskFrame.addView(touchView);
	}

	/**
	 * Needs imagePath set; the task reads it on a background thread.
	 */
	void loadImage() {
		new LoadImageTask().execute();
	}

	/**
	 * Inflates one thumbnail per frame into the frame gallery; each thumbnail's id is its index,
	 * which the click handler maps to a mask and frame pair.
	 */
	void populatePipFrames() {
		for (int i = 0; i < previewIds.length; i++) {
			LayoutInflater li = getLayoutInflater();
			View v = li.inflate(R.layout.galleryinflate_layout, null);
			ImageView lookup_img = (ImageView) v.findViewById(R.id.lookup_img);

			// The id doubles as the index into previewIds and the switch cases 0 to 14.
			lookup_img.setId(i);
			lookup_img.setImageResource(previewIds[i]);
			lookup_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			pipFrameGallery.addView(v);
			lookup_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPopupVisible) {

					} else {

						// Each case decodes a fresh mask and frame bitmap pair, stores them in the
						// shared fields and applies them; the earlier pair is only replaced, not
						// recycled.
						try {
							switch (v.getId()) {
							case 0:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_1);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_1);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 1:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_2);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_2);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 2:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_3);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 3:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_4);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_4);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 4:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_5);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_5);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 5:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_6);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_6);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 6:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_7);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_7);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));

								break;

							case 7:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_8);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_8);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));

								break;

							case 8:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_9);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_9);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 9:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_10);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_10);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 10:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_11);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_11);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 11:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_12);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_12);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 12:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_13);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_13);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 13:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_14);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_14);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							case 14:

								maskBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.mask1grid_15);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip1grid_15);
								setMaskAndPip(
										new BitmapDrawable(resources,
												maskBitmap),
										new BitmapDrawable(resources,
												pipBitmap));
								break;

							}
						} catch (Exception e) {
							// A failed decode or apply is printed after a garbage collection
							// request, and the current frame stays in place.
							System.gc();
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Inflates one thumbnail per background; like the frame gallery, each thumbnail's id is its
	 * index, here 0 to 15.
	 */
	void populateBackgrounds() {
		for (int i = 0; i < backgroundIds.length; i++) {
			LayoutInflater li = getLayoutInflater();
			View v = li.inflate(R.layout.galleryinflate_layout, null);
			ImageView lookup_img = (ImageView) v.findViewById(R.id.lookup_img);
			lookup_img.setId(i);
			lookup_img.setImageResource(backgroundIds[i]);
			lookup_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(v);
			lookup_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isPopupVisible) {

					} else {

						switch (view.getId()) {

						case 0:
							// Index 0 opens the picker; the picked photo is later cropped and
							// blurred by ProcessBitmapTask, not shown as is.
							openImagePicker();
							break;

						case 1:
							// Gradients are decoded at full size and shown directly, replacing the
							// blurred photo.
							Bitmap gradiant1 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig1);
							mainImageView.setImageBitmap(gradiant1);

							break;

						case 2:
							Bitmap gradiant2 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig2);
							mainImageView.setImageBitmap(gradiant2);
							break;

						case 3:
							Bitmap gradiant3 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig3);
							mainImageView.setImageBitmap(gradiant3);
							break;

						case 4:
							Bitmap gradiant4 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig4);
							mainImageView.setImageBitmap(gradiant4);
							break;

						case 5:
							Bitmap gradiant5 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig5);
							mainImageView.setImageBitmap(gradiant5);
							break;

						case 6:
							Bitmap gradiant6 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig6);

							mainImageView.setImageBitmap(gradiant6);
							break;

						case 7:
							Bitmap gradiant7 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig7);
							mainImageView.setImageBitmap(gradiant7);

							break;

						case 8:
							Bitmap gradiant8 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig8);
							mainImageView.setImageBitmap(gradiant8);

							break;

						case 9:
							Bitmap gradiant9 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig9);
							mainImageView.setImageBitmap(gradiant9);

							break;

						case 10:
							Bitmap gradiant10 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig10);
							mainImageView.setImageBitmap(gradiant10);
							break;

						case 11:
							Bitmap gradiant11 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig11);
							mainImageView.setImageBitmap(gradiant11);
							break;

						case 12:
							Bitmap gradiant12 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig12);
							mainImageView.setImageBitmap(gradiant12);

							break;

						case 13:
							Bitmap gradiant13 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig13);
							mainImageView.setImageBitmap(gradiant13);
							break;

						case 14:
							Bitmap gradiant14 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig14);
							mainImageView.setImageBitmap(gradiant14);
							break;

						case 15:
							Bitmap gradiant15 = BitmapFactory.decodeResource(
									getResources(), R.drawable.gradiantbig15);
							mainImageView.setImageBitmap(gradiant15);
							break;

						}
					}
				}
			});
		}
	}

	/**
	 * Draws the photo with a matrix built from translation, scale and rotation, and updates these
	 * from one- or two-finger gestures; touches on transparent mask pixels are passed on.
	 */
	public class TouchImageView extends View implements OnTouchListener {
		private final Bitmap image;
		Paint paint;
		private final int imageWidth, imageHeight;
		private Matrix matrix = new Matrix();
		private Vector2D translation = new Vector2D();
		private float scale = 1;
		private float rotation = 0;
		/**
		 * Built with 2, matching the one- and two-pointer cases handled in onTouch.
		 */
		public PointerTracker pointerTracker = new PointerTracker(2);
		/**
		 * Stays false until the first draw, when the view's size is known and the photo is
		 * centred.
		 */
		private boolean centered = false;

		/**
		 * Reset on every touch and set from the tracker, but only the translation, scale and
		 * rotation fields affect drawing.
		 */
		private Vector2D pointer1 = null;
		private Vector2D pointer2 = null;
		private Vector2D pointer1Origin = null;
		private Vector2D pointer2Origin = null;

		public TouchImageView(Context context, Bitmap image) {
			super(context);
			this.image = image;
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			this.setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Converts the stored radians for Matrix.postRotate, which expects degrees; for example PI
		 * / 2 gives 90.
		 */
		private float toDegrees(float radians) {

			return (float) ((radians * 180.0) / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!centered) {
				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();
				translation.set(viewWidth / 2, viewHeight / 2);
				centered = true;
			}
			// Order matters: the image centre is moved to the origin so rotation and scale pivot
			// there, and only then is it moved to the current position. Scaling before rotating
			// would give the same result, but translating first would swing the photo around a
			// corner.
			matrix.reset();
			matrix.postTranslate((float) -imageWidth / 2,
					(float) -imageHeight / 2);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);

			matrix.postTranslate(translation.getX(), translation.getY());
			canvas.drawBitmap(image, matrix, paint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Returning true while the popup is open consumes the touch, so the photo stays still.
			if (isPopupVisible) {
				return true;
			} else {

				disableAllClipArts();
				// Only the photo view is tested against the mask; any other view using this
				// listener skips the test.
				if (v.getId() == touchViewId) {
					touchX = (int) event.getX();
					touchY = (int) event.getY();

					// Ignore touches outside the view or on transparent mask pixels
					if (touchX > 0 && touchY > 0 && touchX < v.getWidth()
							&& touchY < v.getHeight()) {
						// A non-zero mask pixel at the touch point lets the gesture through; a
						// transparent pixel returns false so the touch is not handled here.
						if (maskFrame.getMaskBitmap().getPixel(touchX, touchY) != 0) {

						} else {
							return false;
						}
					} else {
						return false;
					}
				}
				// Gestures are reported as handled even if the tracker update below throws, since
				// that Throwable is swallowed.
				handled = true;
				pointer1 = null;
				pointer2 = null;
				pointer1Origin = null;
				pointer2Origin = null;

				try {

					pointerTracker.update(event);
					// One pointer pans the image. Two pointers scale it by the ratio of their
					// current and previous-event distances and rotate it by the angle between those
					// two vectors.
					if (pointerTracker.getPointerCount() == 1) {
						pointer1 = pointerTracker.getPosition(0);
						pointer1Origin = pointerTracker.getPrevPosition(0);
						// One finger: the pointer's move since the last event is added to
						// translation, so the photo follows the finger.
						translation.add(pointerTracker.getDelta(0));

					} else if (pointerTracker.getPointerCount() == 2) {
						pointer1 = pointerTracker.getPosition(0);
						pointer1Origin = pointerTracker.getPrevPosition(0);
						pointer2 = pointerTracker.getPosition(1);
						pointer2Origin = pointerTracker.getPrevPosition(1);

						Vector2D vectorBetween = pointerTracker
								.getVector(0, 1);
						Vector2D vectorBetweenOrigin = pointerTracker
								.getPrevVector(0, 1);
						float currentDistance = vectorBetween.length();
						float originDistance = vectorBetweenOrigin.length();
						// A zero starting distance between the two pointers would divide by zero,
						// so scaling is skipped for that event. Example: pointers that were 100
						// px apart at the previous event and are now 150 px apart multiply scale by 1.5.
						if (originDistance != 0) {
							scale *= currentDistance
									/ originDistance;

						}

						// The angle between the current and previous finger vectors is subtracted
						// from rotation, in radians, so the photo turns with the fingers.
						rotation -= Vector2D
								.angleBetween(vectorBetween, vectorBetweenOrigin);
					}
					// Redraws with the new matrix values on every handled touch event.
					invalidate();
				} catch (Throwable e) {
				}

				return handled;

			}
		}
	}

	/**
	 * Time of the last accepted save in elapsed-realtime milliseconds; 0 lets the next save run at
	 * once.
	 */
	long lastSaveTime = 0;
	/**
	 * 0 means unmirrored and 1 mirrored; each Mirror tap toggles between them.
	 */
	int mirrorState = 0;

	/**
	 * Only direct children of mainFrame that are ClipArt instances are disabled; other children
	 * are skipped.
	 */
	public void disableAllClipArts() {
		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked photo becomes the new blurred background through ProcessBitmapTask; a null load
		// result shows the unsupported-image message instead.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

			String newImagePath = data.getStringExtra("NewImagePath");

			// Loads the picked file with the screen width as the size argument, larger than the
			// width / 1.5 used for the framed photo.
			Bitmap loadedBitmap = new BitmapLoader(getApplicationContext()).load(newImagePath,
					screenWidth);

			if (loadedBitmap != null) {
				new ProcessBitmapTask().execute(loadedBitmap);

			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The text button's highlight is cleared whether the text screen was confirmed or
		// cancelled; only RESULT_OK adds the text.
		if (requestCode == TEXT_REQUEST) {
			textButton.setBackgroundResource(R.drawable.text);
			if (resultCode == RESULT_OK) {
				applyTextFromIntent(data);
			}
		}
		// Coming back from sharing resets lastSaveTime to 0, so the ten second wait does not block
		// a new save.
		if (requestCode == PHOTO_SHARE_REQUEST) {

			lastSaveTime = 0;
		}
	}

	/**
	 * While the ad panel is open, Back only closes it and requests new ads; otherwise the screen
	 * closes and its bitmaps and view tree are released.
	 */
	@Override
	public void onBackPressed() {
		if (adPanel.getVisibility() == View.VISIBLE) {

			loadNativeAds();
			adContainer.removeAllViews();
			adPanel.setVisibility(View.GONE);
			isPopupVisible = false;
			adClipArt.checkadVisibility(isPopupVisible);
		} else {
			super.onBackPressed();
			// Bitmaps are recycled only if present and not already recycled, and the fields are
			// nulled so nothing uses them again.
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}
			if (pipBitmap != null && !pipBitmap.isRecycled()) {
				pipBitmap.recycle();
				pipBitmap = null;
			}
			touchView = null;
			View view = findViewById(R.id.parent);
			recycleViews(view);
			System.gc();

		}
	}

	/**
	 * Handles toolbar buttons, save and the ad popup button by view id; several branches also
	 * disable all overlays and set which toolbar icon shows green.
	 */
	@Override
	public void onClick(View v) {
		// While the sticker fragment is visible, all toolbar clicks are ignored.
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null) {
			if (getFragmentManager().findFragmentByTag("stickerFragment")
					.isVisible()) {
				return;
			}
		}
		if (isPopupVisible) {
			return;
		}
		if (v.getId() == R.id.Pipframe_btn) {
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);
			pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackground);
			stickerButton.setBackgroundResource(R.drawable.sticker);
			mirrorButton.setBackgroundResource(R.drawable.mirror);
			textButton.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.ChangeBackground_btn) {
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);
			pipFrameButton.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerButton.setBackgroundResource(R.drawable.sticker);
			mirrorButton.setBackgroundResource(R.drawable.mirror);
			textButton.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Sticker_btn) {
			disableAllClipArts();
			// A new sticker fragment replaces any fragment in the holder under the tag the
			// visibility check above looks for.
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setOnStickerGridClickListner(EditorActivity_1Grid.this);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment,
							"stickerFragment").commit();
			pipFrameButton.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackground);
			stickerButton.setBackgroundResource(R.drawable.stickergreen);
			mirrorButton.setBackgroundResource(R.drawable.mirror);
			textButton.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Mirror_btn) {
			// Mirroring flips only inflateLayout, the masked frame and its frame image, by setting
			// its horizontal scale to -1; a second tap sets it back to 1.
			if (mirrorState == 0) {
				inflateLayout.setScaleX(-1);
				mirrorState = mirrorState + 1;
			} else {
				inflateLayout.setScaleX(1);
				mirrorState = mirrorState - 1;
			}
			pipFrameButton.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackground);
			stickerButton.setBackgroundResource(R.drawable.sticker);
			mirrorButton.setBackgroundResource(R.drawable.mirrorgreen);
			textButton.setBackgroundResource(R.drawable.text);
		}
		if (v.getId() == R.id.Text_btn) {
			pipFrameButton.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackground);
			stickerButton.setBackgroundResource(R.drawable.sticker);
			mirrorButton.setBackgroundResource(R.drawable.mirror);
			textButton.setBackgroundResource(R.drawable.textgreen);
			disableAllClipArts();
			Intent intent = new Intent(EditorActivity_1Grid.this,
					TextActivity.class);
			startActivityForResult(intent, TEXT_REQUEST);
		}
		if (v.getId() == R.id.save_Layout) {

			pipFrameButton.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButton
					.setBackgroundResource(R.drawable.changebackground);
			stickerButton.setBackgroundResource(R.drawable.sticker);
			mirrorButton.setBackgroundResource(R.drawable.mirror);
			textButton.setBackgroundResource(R.drawable.text);
			// Taps within ten seconds of the last save are ignored. A save at elapsed time 50000
			// ms blocks a tap at 55000 ms, since 5000 < 10000, but a tap at 61000 ms goes ahead.
			if (SystemClock.elapsedRealtime() - lastSaveTime < 10000) {
				return;
			}
			lastSaveTime = SystemClock.elapsedRealtime();
			disableAllClipArts();
			new SaveImageTask().execute();
		}
		// Stops the pulse, hides and disables the button, opens the panel, then inflates the
		// layout that matches the kind of the stored ad and puts it in the container.
		if (v.getId() == R.id.popupButton) {
			pulseAnimation.cancel();
			pulseAnimation.reset();
			popupButtonLayout.clearAnimation();
			popupButtonLayout.setVisibility(View.INVISIBLE);
			popupButtonLayout.setEnabled(false);
			adPanel.setVisibility(View.VISIBLE);

			isPopupVisible = true;
			adClipArt.checkadVisibility(isPopupVisible);
			if (adPanel.getVisibility() == View.VISIBLE) {
				if (isAppInstallAd == true) {

					NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
							.inflate(R.layout.ad_app_install_popup, null);
					populateAppInstallAd(appInstallAd, adView);
					adContainer.removeAllViews();
					adContainer.addView(adView);

				} else {

					NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
							.inflate(R.layout.native_content_ads, null);
					populateContentAd(contentAd, adView);
					adContainer.removeAllViews();
					adContainer.addView(adView);
				}
			}
		}
	}

	/**
	 * setContentView runs before any findViewById; display and screenWidth are set before
	 * bindViews and before mainFrame is sized, since later steps read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButtonLayout = (LinearLayout) findViewById(R.id.popupButton);
		adContainer = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		adPanel = (LinearLayout) findViewById(R.id.layoutContainer);
		pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);

		context = this;
		resources = context.getResources();

		ArrayList<String> imageList = getIntent().getStringArrayListExtra(
				"imagePathList");
		imagePosition = getIntent().getIntExtra("positionOfImageInGrid", 0);
		// Any list size other than one leaves imagePath null.
		if (imageList != null) {
			if (imageList.size() == 1) {
				imagePath = imageList.get(0);
			}
		}
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		bindViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});

		// mainFrame is made a square as wide as the screen, which also fixes the size of the saved
		// PNG.
		RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) mainFrame
				.getLayoutParams();
		mainFrameParams.width = screenWidth;
		mainFrameParams.height = screenWidth;
		mainFrame.setLayoutParams(mainFrameParams);

		if (imagePath != null) {
			loadImage();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			// finish does not end onCreate, so the ad and popup setup below still runs before the
			// screen closes.
			this.finish();
		}
		adClipArt = new ClipArt(context);
		Bitmap icon11 = BitmapFactory.decodeResource(getResources(),
				R.drawable.save);
		LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup icon is 80 percent of the save icon's width on both sides; a 100 pixel wide
		// save icon gives an 80 by 80 popup image.
		params11.width = (int) (icon11.getWidth() * 0.80);
		params11.height = (int) (icon11.getWidth() * 0.80);
		popUpImage.setLayoutParams(params11);
		adPanel.setVisibility(View.INVISIBLE);
		popupButtonLayout.setOnClickListener(this);
		// The pulse repeats until the popup button is tapped, which cancels and clears it.
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAds();
	}

	/**
	 * Adds the chosen sticker as a new overlay and clears the sticker button's highlight.
	 */
	@Override
	public void stickerOnClick(int drawableId) {
		addClipArt(this,
				BitmapFactory.decodeResource(getResources(), drawableId));
		stickerButton.setBackgroundResource(R.drawable.sticker);
	}

	@Override
	public void stickerOnCancel() {

	}

	/**
	 * Saves the collage in the background with a modal progress dialog, then opens the share
	 * screen if the file exists.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, String> {

		File savedFile;
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_1Grid.this);

		public SaveImageTask() {
		}

		protected String saveImage(String... params) {
			// A random UUID file name keeps each save from overwriting an earlier one in the
			// Collage Grid folder.
			String uuid = UUID.randomUUID().toString();
			uuid = uuid + ".png";
			final String path = Environment.getExternalStorageDirectory()
					+ "/" + "Collage Grid" + "/" + uuid;

			// The collage is drawn on the UI thread, the only one that may draw it.
			ActivityHelper.runOnUiThreadAndWait(EditorActivity_1Grid.this, new Runnable() {
				public void run() {
					saveLayoutAsPng(mainFrame, path);
				}
			});

			// Built from the same folder and name as path, so it points at the file
			// saveLayoutAsPng just wrote.
			savedFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + "Collage Grid" + "/" + uuid);

			// Asks the media scanner to index the new file; the completion callback does nothing.
			MediaScannerConnection.scanFile(context,
					new String[] { savedFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}
					});

			return null;
		}

		/**
		 * Runs on the UI thread after the background step; share opens only when the file exists,
		 * so a failed write just closes the dialog.
		 */
		protected void onSaveComplete(String result) {
			progressDialog.dismiss();
			System.gc();

			if (savedFile.exists()) {
				Uri uri = Uri.fromFile(savedFile);

				if (uri != null) {
					openPhotoShare(uri);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			return saveImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveComplete(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
		}
	}

	/**
	 * Turns a loaded photo into the background: crops it to a centred square, blurs it off the UI
	 * thread and shows it in mainImageView.
	 */
	private class ProcessBitmapTask extends
			AsyncTask<Bitmap, Void, Bitmap> {
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_1Grid.this);

		public ProcessBitmapTask() {

		}

		protected Bitmap processBitmap(Bitmap... bitmaps) {
			Bitmap loadedBitmap = bitmaps[0];
			loadedBitmap = cropToSquare(loadedBitmap);

			BlurFilter blur = new BlurFilter();
			// Blurs the already cropped square with 35 as the blur argument.
			loadedBitmap = blur.blur(loadedBitmap, 35);

			return loadedBitmap;
		}

		/**
		 * A null result leaves the current background and asks the user to try again.
		 */
		protected void onProcessed(Bitmap result) {
			progressDialog.dismiss();

			if (result != null) {
				mainImageView.setImageBitmap(result);
			} else {
				Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return processBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onProcessed(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Loads imagePath off the UI thread, then sets up the whole editor; a null bitmap shows the
	 * unsupported-image message and closes the screen.
	 */
	class LoadImageTask extends AsyncTask<String, Void, String> {

		Bitmap loadedBitmap;
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_1Grid.this);

		protected String loadBitmap(String... params) {
			// The framed photo is loaded with screenWidth / 1.5 as the size argument; on a 1080
			// pixel wide screen that is 720.
			loadedBitmap = new BitmapLoader(context).load(imagePath,
							(int) (screenWidth / 1.5f));
			return null;
		}

		/**
		 * Order matters: touchView must exist before setMaskAndPip adds it and before the frame
		 * gallery, whose clicks call setMaskAndPip again, is filled.
		 */
		protected void onBitmapLoaded(String result) {
			progressDialog.dismiss();

			if (loadedBitmap != null) {

				touchView = new TouchImageView(EditorActivity_1Grid.this, loadedBitmap);
				// View.generateViewId exists only from API 17; earlier versions use the fixed id
				// 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					touchViewId = View.generateViewId();
					touchView.setId(touchViewId);
				} else {
					touchViewId = 1;
					touchView.setId(touchViewId);
				}
				// The first mask and frame come from the grid position passed by the caller.
				maskBitmap = BitmapFactory.decodeResource(resources,
						maskIds[imagePosition]);
				pipBitmap = BitmapFactory.decodeResource(resources,
						pipIds[imagePosition]);

				setMaskAndPip(new BitmapDrawable(resources, maskBitmap),
						new BitmapDrawable(resources, pipBitmap));
				populatePipFrames();
				populateBackgrounds();

				new ActivityHelper().setup(EditorActivity_1Grid.this);
				if (loadedBitmap != null) {
					// The same photo is sent on to become the blurred square background.
					new ProcessBitmapTask().execute(loadedBitmap);
				}

			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
				EditorActivity_1Grid.this.finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onBitmapLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

}

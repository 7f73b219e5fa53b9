/*
 * Builds a five-photo collage: five image paths from the launching intent are decoded in a
 * background task, wrapped in DraggablePieceView objects and placed one per masked frame, and the
 * first photo is blurred to fill the square background preview. After loading, the frame gallery
 * swaps the five mask shapes and the overlay in place, while the pieces keep their own move, scale
 * and rotate state. The background gallery, stickers and text add a picked or gradient background
 * or ClipArt layers to mainFrame. Mirror flips the inflated frame, and save draws mainFrame to a
 * PNG that is then shared. The shared popupShowing flag, set while a native ad popup is open,
 * blocks piece touches, gallery picks and toolbar buttons until the popup is closed.
 */
package com.evnonex.pipcollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout.LayoutParams;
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
import java.util.UUID;

/**
 * Acts as the click listener for the toolbar, save and popup buttons, as a touch relay that
 * forwards events to the masked pieces, and as the listener that receives sticker picks from
 * StickerFragment.
 */
public class EditorActivity_5Grid extends Activity implements
		OnClickListener, OnTouchListener ,StickerGridClickListner {

	/**
	 * Ids of the five piece views, set only when CollageLoadTask finishes;
	 * DraggablePieceView.onTouch compares the touched view's id against them to pick the mask that
	 * decides whether the touch lands on the piece. Until then all five are 0.
	 */
	private int firstPieceId;
	private int secondPieceId;
	private int thirdPieceId;
	private int fourthPieceId;
	private int fifthPieceId;
	/**
	 * Square background behind the collage; it shows either the blurred, centre-cropped photo or a
	 * gradient from the background gallery.
	 */
	private SquareImageView previewImage;
	/**
	 * The frame gallery and the background gallery share the toolbar area; the button handlers
	 * keep exactly one of them visible.
	 */
	private LinearLayout pipFrameGallery;
	private LinearLayout backgroundGallery;
	/**
	 * Each mask layout holds one piece as its only child; setMaskDrawables swaps its mask and
	 * re-adds the piece, and both touch handlers read child 0 of these layouts.
	 */
	private MaskFrameLayout maskLayout1;
	private MaskFrameLayout maskLayout2;
	private MaskFrameLayout maskLayout3;
	private MaskFrameLayout maskLayout4;
	private MaskFrameLayout maskLayout5;
	/**
	 * Its background is the overlay drawable (pipBitmap) that is drawn over the masked pieces for
	 * the chosen layout.
	 */
	private FrameLayout sixthFrame;
	/**
	 * Container for the inflated five-mask frame; the mirror button flips this view only, so
	 * ClipArt layers in mainFrame are not mirrored.
	 */
	private FrameLayout inflateLayout;
	/**
	 * Square root frame sized to the screen width; ClipArt layers are added to it, and it is the
	 * view drawn to the saved PNG.
	 */
	private FrameLayout mainFrame;
	private ImageView pipframeImage;
	private ImageView changeBackgroundImage;
	private ImageView stickerImage;
	private ImageView mirrorImage;
	private ImageView textImage;
	private Display display;
	private Context context;
	private Resources resources;

	/**
	 * These codes must stay distinct, because onActivityResult tells results apart only by them.
	 */
	private static int textRequest = 1;
	/**
	 * Request code for the share screen; its result is received but no action is taken.
	 */
	private static int shareRequest = 3;
	/**
	 * Request code for the background image picker; a successful result is blurred and becomes the
	 * background.
	 */
	private static int pickImageRequest = 123;

	/**
	 * Set only when the intent list holds exactly five paths; otherwise they stay null and
	 * onCreate closes the screen.
	 */
	private String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;

	/**
	 * The five DraggablePieceView instances once loading succeeds; the same objects are re-added
	 * on every layout change, so their position, scale and rotation carry over between frames.
	 */
	private View firstPiece, secondPiece, thirdPiece, fourthPiece, fifthPiece;
	/**
	 * Last touch position, shared by all five pieces because each piece's onTouch writes here
	 * before testing its mask.
	 */
	private int touchX, touchY;
	/**
	 * Bitmaps decoded for the current layout; each gallery pick replaces them, and they are
	 * recycled when the screen is left with back.
	 */
	private Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null,
			maskBitmap4 = null, maskBitmap5 = null, pipBitmap=null;

	/**
	 * Screen width in pixels; it sizes the square main frame, the load size of the pieces and the
	 * size of a picked background.
	 */
	private int screenWidth;
	/**
	 * Layout index chosen on the previous screen; it indexes the five mask arrays and
	 * pipDrawableIds, so it must be below 8, the length of pipDrawableIds.
	 */
	private int imagePosition;

	/**
	 * Overlay per layout index, in the same order as the frame gallery cases; indices 5 and 6 use
	 * the transparent drawable, matching the gallery cases that also decode it, so those layouts
	 * have no visible overlay.
	 */
	private int[] pipDrawableIds = { R.drawable.pip5grid_1_1,
			R.drawable.pip5grid_2_1, R.drawable.pip5grid_3_1,
			R.drawable.pip5grid_4_1, R.drawable.pip5grid_5_1,
			R.drawable.transparent, R.drawable.transparent,
			R.drawable.pip5grid_8_1 };

	// Admob Ad
	InterstitialAd interstitialAd;

	// PopupAd

	FrameLayout popupPlaceholder;
	/**
	 * Panel that holds the inflated native ad; its visibility is what onBackPressed checks to
	 * decide whether back closes the popup or the screen.
	 */
	LinearLayout popupContainer;
	Animation scaleAnimation;
	ImageView popUpImage;
	/**
	 * True when the most recent native ad load delivered an app-install ad, false for a content
	 * ad; the popup button uses it to choose which stored ad and layout to show.
	 */
	boolean isAppInstallAd;
	private NativeAppInstallAd appInstallAd;
	private LinearLayout popupButton;
	/**
	 * While true, piece touches, gallery picks, clip art clicks and all toolbar buttons are
	 * ignored; it is set when the popup opens and cleared by either close button or by back.
	 */
	private boolean popupShowing = false;
	private NativeContentAd contentAd;

	/**
	 * Next id for an added ClipArt; ids run 1, 2, 3 and so on, one per added sticker or text.
	 */
	private int nextClipId = 1;
	/**
	 * 0 when the frame is shown normally, 1 when it is mirrored; each mirror click moves it to the
	 * other value.
	 */
	private int mirrorToggle = 0;

	/**
	 * Setup must run in this order: resource arrays first, because CollageLoadTask reads them,
	 * then the intent extras, then initViews, because mainFrame is resized right after. The five
	 * bitmaps are decoded later in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		// Typed arrays kept open for the whole screen: the thumbnails drive the gallery cell
		// counts and the mask arrays are indexed by imagePosition when loading finishes.
		backgroundThumbs = getResources().obtainTypedArray(
				R.array.backgroundSmallImages_AllPipGrid);
		pipFrameThumbs = getResources().obtainTypedArray(
				R.array.pipFrameSmallImages_5GridPip);
		maskOneIds = getResources().obtainTypedArray(
				R.array.maskImageOne_5GridPip);
		maskTwoIds = getResources().obtainTypedArray(
				R.array.maskImageTwo_5GridPip);
		maskThreeIds = getResources().obtainTypedArray(
				R.array.maskImageThree_5GridPip);
		maskFourIds = getResources().obtainTypedArray(
				R.array.maskImageFour_5GridPip);
		maskFiveIds = getResources().obtainTypedArray(
				R.array.maskImageFive_5GridPip);

		// The ads SDK is initialised before the interstitial and native requests below are made.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		popupPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);

		popupContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);

		context = this;
		resources = context.getResources();
		// The picker screen passes the chosen paths as a string list and the layout index as an
		// int.
		ArrayList<String> imagePathList = getIntent().getStringArrayListExtra(
				"imagePathList");

		// With no extra the first layout, index 0, is used.
		imagePosition = getIntent().getIntExtra("positionOfImageInGrid", 0);

		// Any count other than five, or a missing list, leaves imagePath1 null, which sends the
		// code below to the toast-and-finish branch.
		if (imagePathList != null && imagePathList.size() == 5) {
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
			imagePath3 = imagePathList.get(2);
			imagePath4 = imagePathList.get(3);
			imagePath5 = imagePathList.get(4);
		}

		// Only the width is read here; the height is read later for ad media sizes and clip art
		// bounds.
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// Binds the view fields; mainFrame is used right after this, so the call cannot move
		// later.
		initViews();

		// The interstitial is loaded now so it is ready when a saved image is shared.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();

		// Once a shown interstitial is closed, a fresh one is requested for the next share.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});
		// Forces a square main frame, for example 1080 by 1080 on a 1080-pixel-wide screen; the
		// cast requires mainFrame's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mainFrame
				.getLayoutParams();
		parms.width = screenWidth;
		parms.height = screenWidth;
		mainFrame.setLayoutParams(parms);

		// Only the first path is checked here; if any of the five fails to decode, CollageLoadTask
		// shows the same toast and closes.
		if (imagePath1 != null) {
			loadCollageImages();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT);
			toast.show();
			// finish() only schedules the close, so the rest of onCreate still runs.
			finish();
		}

		// This ClipArt is never added to the layout; it exists so the popup code can pass
		// popupShowing to checkadVisibility.
		clipArtOverlay = new ClipArt(context);

		// The popup icon is sized from the save drawable: 0.8 of its width on both sides, so a
		// 100-pixel-wide drawable gives an 80 by 80 icon.
		Bitmap bitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.width = (int) (bitmap.getWidth() * 0.8);
		layoutParams.height = (int) (bitmap.getWidth() * 0.8);

		popUpImage.setLayoutParams(layoutParams);

		// The ad panel stays hidden until the popup button is pressed.
		popupContainer.setVisibility(View.INVISIBLE);

		// add onlick listner and animation for pop-up ads
		popupButton.setOnClickListener(this);
		// The pulse repeats until the popup button is pressed, which cancels it.
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		// Requests the first native ad; a successful load shows the pulsing popup button.
		loadNativeAds();

	}

	/**
	 * Thumbnails for the background gallery; index 0 opens the picker and 1 to 15 are gradients.
	 */
	private TypedArray backgroundThumbs;

	/**
	 * Thumbnails for the frame gallery; cell index i selects case i of the frame switch.
	 */
	private TypedArray pipFrameThumbs;
	/**
	 * Mask drawable ids for the first mask layout, indexed by imagePosition when loading finishes;
	 * the next four arrays serve mask layouts two to five the same way.
	 */
	private TypedArray maskOneIds;

	private TypedArray maskTwoIds;

	private TypedArray maskThreeIds;

	private TypedArray maskFourIds;

	private TypedArray maskFiveIds;

	/**
	 * Receives popupShowing each time the popup opens or closes.
	 */
	private ClipArt clipArtOverlay;

	/**
	 * Starts the share screen for the saved file and, if an interstitial has finished loading,
	 * shows it at the same time; the share result comes back under shareRequest.
	 */
	private void sharePhoto(Uri imageUri) {

		Intent intent = new Intent(EditorActivity_5Grid.this, Photoshare.class);
		intent.setData(imageUri);
		intent.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
		startActivityForResult(intent, shareRequest);

		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}

	}

	/**
	 * Walks the tree depth first: each view's background drawable loses its callback, and only
	 * after all children are visited is the group emptied, since emptying first would hide them
	 * from the walk. AdapterView subclasses throw UnsupportedOperationException from
	 * removeAllViews, so that exception is caught and those children stay attached.
	 */
	private void recycleViews(View v) {

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleViews(((ViewGroup) v).getChildAt(i));
			}
			try {
				((ViewGroup) v).removeAllViews();
			} catch (UnsupportedOperationException exception) {

			}

		}
	}

	/**
	 * When the layout's first child is a piece, the event goes straight to it so the piece's own
	 * mask test and gesture code run; otherwise the layout itself gets the event.
	 */
	private void dispatchTouchToPiece(FrameLayout layout, MotionEvent event) {

		if (layout.getChildAt(0) instanceof DraggablePieceView) {
			((DraggablePieceView) layout.getChildAt(0))
					.dispatchTouchEvent(event);
		} else {
			layout.dispatchTouchEvent(event);
		}
	}

	/**
	 * Binds an app-install ad to its popup view: the asset views are registered, filled with the
	 * ad's texts and icon, and setNativeAd is called last, after every asset view is in place. The
	 * close button empties the placeholder, hides the panel, clears popupShowing and asks for a
	 * new ad.
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
			final NativeAppInstallAdView adView) {
		VideoController vc = nativeAppInstallAd.getVideoController();
		// The lifecycle callback only passes the end of a video to the default handler.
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
		// Closing tears down this ad view and immediately requests another ad, which can show the
		// popup button again.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupPlaceholder.removeAllViews();

						popupContainer.setVisibility(View.GONE);
						popupShowing = false;
						clipArtOverlay.checkadVisibility(popupShowing);
						loadNativeAds();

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

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		android.view.ViewGroup.LayoutParams layoutParams = mediaView
				.getLayoutParams();
		// Media height is a fixed share of the display height, for example 1920 / 3.5 = 548.57,
		// which truncates to 548 pixels.
		layoutParams.height = (int) (display.getHeight() / 3.5f);
		mediaView.setLayoutParams(layoutParams);
		adView.setMediaView(mediaView);
		// The ad is attached after the media view is registered so the SDK can fill it.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Binds a content ad to its popup view the same way as the app-install case, with a logo and a
	 * main image instead of an icon and a media view.
	 */
	private void populateContentAd(NativeContentAd nativeContentAd,
			final NativeContentAdView adView) {

		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
		ImageView imageView = (ImageView) adView
				.findViewById(R.id.contentAdsImage);
		android.view.ViewGroup.LayoutParams layoutParams = imageView
				.getLayoutParams();
		// Same sizing as the app-install media view: display height divided by 3.5, truncated.
		layoutParams.height = (int) (display.getHeight() / 3.5f);
		imageView.setLayoutParams(layoutParams);

		adView.setImageView(imageView);
		adView.setCallToActionView(adView.findViewById(R.id.contentAction));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
		adView.findViewById(R.id.close_ad_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupPlaceholder.removeAllViews();
						popupContainer.setVisibility(View.GONE);
						popupShowing = false;
						clipArtOverlay.checkadVisibility(popupShowing);
						loadNativeAds();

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

		// A content ad may have no logo; then the logo view is hidden instead of left empty.
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());

			adView.getLogoView().setVisibility(View.VISIBLE);

		}
		// Only the first of the ad's images is shown, and only when the list is not empty.
		if (nativeContentAd.getImages().size() > 0) {
			((ImageView) adView.getImageView())
					.setImageDrawable(nativeContentAd.getImages().get(0)
							.getDrawable());
		}

		// The ad is attached after all asset views are registered and filled.
		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * The picker's result arrives in onActivityResult under pickImageRequest, where the chosen
	 * photo is blurred into the background.
	 */
	private void openImagePicker() {

		Intent i = new Intent(EditorActivity_5Grid.this,
				MyImagePickerActivity.class);
		startActivityForResult(i, pickImageRequest);

	}

	/**
	 * Each call sends a fresh request built with a test device id; it runs once at start and again
	 * after every closed interstitial.
	 */
	private void loadInterstitialAd() {
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
		AdRequest adRequest = builder.build();
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * One loader accepts either ad format. Whichever one arrives is stored, sets isAppInstallAd
	 * and starts the popup button pulsing; a failed load is ignored, so the button keeps whatever
	 * state it had. It is called at start and after each popup close.
	 */
	private void loadNativeAds() {

		AdLoader.Builder builder = new AdLoader.Builder(
				getApplicationContext(),
				"YOUR_NATIVE_AD_UNIT_ID");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				// Marks the stored ad as the app-install kind so the popup button inflates the
				// matching layout.
				isAppInstallAd = true;

				Bitmap imageBitmap = ((BitmapDrawable) ad.getIcon()
						.getDrawable()).getBitmap();

				popUpImage.setImageBitmap(imageBitmap);

				appInstallAd = ad;

				// The button becomes clickable only here or in the content-ad callback, so a press
				// always finds an ad stored by one of them.
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);

				popupButton.startAnimation(scaleAnimation);

			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				// Marks the stored ad as the content kind.
				isAppInstallAd = false;

				Bitmap imageBitmap = null;

				// The logo is cast to BitmapDrawable; if it is missing, has no drawable or the
				// cast throws, the built-in ads icon is used instead.
				try {
					if (ad.getLogo() != null
							&& ad.getLogo().getDrawable() != null) {
						imageBitmap = ((BitmapDrawable) ad.getLogo()
								.getDrawable()).getBitmap();
					}

					if (imageBitmap == null) {
						imageBitmap = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					// Same fallback as the try block, reached when reading or casting the logo
					// throws.
					if (imageBitmap == null) {
						imageBitmap = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.ic_action_ads);
					}
				}

				popUpImage.setImageBitmap(imageBitmap);

				contentAd = ad;

				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);

				popupButton.startAnimation(scaleAnimation);

			}
		});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true).build();
		NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(nativeAdOptions);

		// Failures are dropped, so no popup button is shown for a failed request.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * A bitmap piece that can be moved with one finger and scaled or rotated
	 * with two fingers.
	 */
	public class DraggablePieceView extends View implements OnTouchListener {

		/**
		 * Native size of the piece's bitmap, used to centre the bitmap on the origin before
		 * rotating and scaling.
		 */
		private final Bitmap bitmap;
		private final int width;
		private final int height;

		/**
		 * Rebuilt from scratch on every draw from position, scale and rotation.
		 */
		private Matrix matrix = new Matrix();
		/**
		 * Where the bitmap's centre is drawn, in view coordinates; one-finger drags add to it.
		 */
		private Vector2D position = new Vector2D();
		/**
		 * Scale is multiplied by each pinch ratio, so it accumulates across gestures; rotation is
		 * kept in radians.
		 */
		private float scale = 1.0f;
		private float rotation = 0.0f;

		/**
		 * Tracks up to two pointers and keeps their current and previous positions between events.
		 */
		private PointerTracker pointerTracker = new PointerTracker(2);

		/**
		 * The view's size is only known once it is laid out, so the first draw places the centre
		 * at the middle of the view and this flag stops later draws from resetting it.
		 */
		private boolean centered = false;
		/**
		 * These fields hold the tracker's latest and previous finger positions; they are cleared
		 * at the start of each handled touch and refilled below.
		 */
		private Vector2D firstCurrent = null;
		private Vector2D secondCurrent = null;
		private Vector2D firstPrevious = null;
		private Vector2D secondPrevious = null;
		private Paint paint;

		/**
		 * The piece listens to its own touches, so events sent to it reach its onTouch.
		 */
		public DraggablePieceView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			this.setOnTouchListener(this);

			// Filtering, anti-aliasing and dithering smooth the bitmap when it is scaled or
			// rotated.
			paint = new Paint();

			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);

		}

		/**
		 * Converts radians to degrees for Matrix.postRotate, for example π/2 becomes 90.
		 */
		private float toDegrees(float angle) {
			return (float) (angle * (180.0f / Math.PI));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Runs once on the first draw; the cast applies before the division, so a
			// 1081-pixel-wide view gives x = 540.
			if (!centered) {
				float viewWidth = getWidth();
				float viewHeight = getHeight();

				position.set((int) viewWidth / 2, (int) viewHeight / 2);

				centered = true;
			}

			// The order matters: a 400 by 300 bitmap is first shifted by (-200, -150) so its
			// centre is at the origin, then rotated and scaled about that centre, then moved so
			// the centre lands on position. Rotating before the first shift would turn it about
			// its corner.
			matrix.reset();
			matrix.postTranslate(-width / 2F, -height / 2F);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(position.getX(), position.getY());

			canvas.drawBitmap(bitmap, matrix, paint);

		}

		/** Ignores touches outside the piece's mask, then moves, scales or rotates the piece. */
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
	         
	        // Stays true when popupShowing is set, so the piece swallows touches while the popup
	        // is open without moving.
	        boolean handled = true;
	
            if (!popupShowing) {
                // Any touch on a piece calls disableAll on every ClipArt in mainFrame.
                disableAllClipArts();


            // Each piece tests its own mask. A touch on or past the view's edge, or on a mask
            // pixel equal to 0 (fully transparent), returns false so the event goes on to other
            // handlers instead of moving this piece.
            if(v.getId()==fifthPieceId){
            touchX = (int) event.getX();
            touchY = (int) event.getY();	
            
            // Accepts only strictly inside points; for a 540-wide view x must be 1 to 539.
            if(touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()){
               return handled=false;
            }
            // The mask pixel is read at the raw touch coordinates, so the mask bitmap and the
            // piece view share one coordinate space.
            int pixel = maskLayout5.getMaskBitmap().getPixel(touchX, touchY);	                
            if(pixel==0){	                	    
               return handled=false;
            }
            }
            // The same bounds and transparency test, run against the fourth mask.
            if(v.getId()==fourthPieceId){
                touchX = (int) event.getX();
                touchY = (int) event.getY();	
                
                if(touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()){
                   return handled=false;
                }
                int pixel = maskLayout4.getMaskBitmap().getPixel(touchX, touchY);	                
                if(pixel==0){	                	    
                   return handled=false;
                }
                }
            // The same test against the third mask.
            if(v.getId()==thirdPieceId){
                touchX = (int) event.getX();
                touchY = (int) event.getY();	
                
                if(touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()){
                   return handled=false;
                }
                int pixel = maskLayout3.getMaskBitmap().getPixel(touchX, touchY);	                
                if(pixel==0){	                	    
                   return handled=false;
                }
                }
            // The same test against the second mask.
            if(v.getId()==secondPieceId){
                touchX = (int) event.getX();
                touchY = (int) event.getY();	
                
                if(touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()){
                   return handled=false;
                }
                int pixel = maskLayout2.getMaskBitmap().getPixel(touchX, touchY);	                
                if(pixel==0){	                	    
                   return handled=false;
                }
                }
            // The same test against the first mask.
            if(v.getId()==firstPieceId){
                touchX = (int) event.getX();
                touchY = (int) event.getY();	
                
                if(touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()){
                   return handled=false;
                }
                int pixel = maskLayout1.getMaskBitmap().getPixel(touchX, touchY);	                
                if(pixel==0){	                	    
                   return handled=false;
                }
                }
	         
           
	        	// Cleared before the tracker is read, so values from an earlier event never carry
	        	// over.
	        	firstCurrent = null;
	            secondCurrent = null;               
	            firstPrevious = null;
	            secondPrevious = null;
	         
	        
            try {
                // The tracker must see the event before its counts, positions and deltas are read.
                pointerTracker.update(event);
	
                // With one finger the piece moves by that finger's delta since the last event.
                if (pointerTracker.getPointerCount() == 1) {
                    // the translate movement of one finger is simply the delta
                    firstCurrent = pointerTracker.getPosition(0);
                    firstPrevious = pointerTracker.getPrevPosition(0);
                    position.add(pointerTracker.getDelta(0));
	
                } else if (pointerTracker.getPointerCount() == 2) {
                    // the position of the first finger
                    firstCurrent = pointerTracker.getPosition(0);
                    firstPrevious = pointerTracker.getPrevPosition(0);
                    // the position of the second finger
                    secondCurrent = pointerTracker.getPosition(1);
                    secondPrevious = pointerTracker.getPrevPosition(1);
	
                    // the delta span between two fingers
                    Vector2D currentSpan = pointerTracker.getVector(0, 1);
                    // The span is the vector from the first finger to the second, now and at the
                    // previous event.
                    Vector2D previousSpan = pointerTracker.getPrevVector(0, 1);
                    float currentDistance = currentSpan.length();
                    float previousDistance = previousSpan.length();
	
                    // Scale follows the change in finger distance: spreading from 100 to 150
                    // pixels multiplies the scale by 1.5. A previous distance of 0 is skipped,
                    // since dividing by it would give infinity.
                    if (previousDistance != 0) {
                        scale *= currentDistance / previousDistance;
                    }
	
                    // The turn between the previous and current spans is added to rotation with
                    // its sign reversed.
                    float delta = -Vector2D.angleBetween(currentSpan,
                            previousSpan);
                    rotation += delta;
	
                    // scale = newDistance / oldDistance * scale
                }
	
                // Triggers onDraw, which rebuilds the matrix from the updated values.
                invalidate();

            } catch (Throwable t) {

            }
        }
	         // True after a touch inside the mask, or whenever the popup is open.
	         return handled;
        }
	}

	/**
	 * Only direct children of mainFrame are checked, which is where addClipArt puts every sticker
	 * and text layer.
	 */
	public void disableAllClipArts() {
		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				((ClipArt) (mainFrame.getChildAt(i))).disableAll();
			}
		}

	}

	/**
	 * Looks up the toolbar and gallery views and inflates the five-mask frame. mainFrame is passed
	 * as parent only to build layout params; the frame is then added to inflateLayout.
	 */
	void initViews() {
		inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
		pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
		mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
		previewImage = (SquareImageView) findViewById(R.id.squareImageview);

		findViewById(R.id.save_Layout).setOnClickListener(this);
		pipframeImage = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
		stickerImage = (ImageView) findViewById(R.id.Sticker_image);
		mirrorImage = (ImageView) findViewById(R.id.Mirror_image);
		textImage = (ImageView) findViewById(R.id.Text_image);

		LayoutInflater inflater = getLayoutInflater();
		View inflatedView = inflater.inflate(R.layout.frameinflate_for5grid,
				mainFrame, false);

		inflateLayout.addView(inflatedView); // This will populate the view
		// programatically.

		maskLayout1 = (MaskFrameLayout) inflatedView
				.findViewById(R.id.five_maskedframelayout1);
		maskLayout2 = (MaskFrameLayout) inflatedView
				.findViewById(R.id.five_maskedframelayout2);
		maskLayout3 = (MaskFrameLayout) inflatedView
				.findViewById(R.id.five_maskedframelayout3);
		maskLayout4 = (MaskFrameLayout) inflatedView
				.findViewById(R.id.five_maskedframelayout4);
		maskLayout5 = (MaskFrameLayout) inflatedView
				.findViewById(R.id.five_maskedframelayout5);

		// The sixth frame carries no mask; setMaskDrawables sets the overlay as its background.
		sixthFrame = (FrameLayout) inflatedView
				.findViewById(R.id.five_framelayout6);

		// The screen opens on the frame gallery, with its icon highlighted and the other icons
		// plain.
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);

		pipframeImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage
				.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		mirrorImage.setBackgroundResource(R.drawable.mirror);
		textImage.setBackgroundResource(R.drawable.text);

	}

	/**
	 * Adds a bitmap as a new ClipArt above everything in mainFrame, sized to the full display. On
	 * API 17 and later the size is the screen width and display height; older versions call
	 * getRawWidth and getRawHeight by reflection, and if that fails both stay 0. A null bitmap,
	 * such as the one createTextBitmap returns for empty text, adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap bitmap) {

        if (bitmap != null) {

            int height = 0;
            int width = 0;

            // full screen size
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                width = screenWidth;
                height = display.getHeight();
            /* ** Old api level ** */
            } else {

                try {

                    // Looked up by name, so a missing method leaves width and height at 0 rather
                    // than stopping the call.
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");

                    try {

                        width = (Integer) mGetRawW.invoke(display);
                        height = (Integer) mGetRawH.invoke(display);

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
            /* ** end Old api level ** */

           ClipArt clipArt = new ClipArt(context, bitmap, width, height);

           // Added last, so it is drawn above the collage pieces and earlier clip arts.
           mainFrame.addView(clipArt);

            // Ids count up from 1, one per clip art.
            clipArt.setId(nextClipId++);
            // A click on a clip art calls disableAll on every clip art unless the popup is open.
            clipArt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!popupShowing) {

                        disableAllClipArts();

                    }

                }

            });


        }


    }

	/**
	 * Turns the text screen's result into a text bitmap and adds it as a clip art. With no
	 * typeface extra the default typeface is used; otherwise the extra is treated as an asset
	 * path. A colour of 0 becomes opaque black.
	 */
	void addTextFromIntent(Intent data) {
		String text = null;
		float textSize = 0;
		int textColor = 0;
		Typeface typeface = null;
		if (data != null) {
			text = data.getExtras().getString("text");
			if (data.getExtras().getString("typeface") == null) {
				typeface = Typeface.DEFAULT;
			} else {
				typeface = Typeface.createFromAsset(getAssets(), data
						.getExtras().getString("typeface"));
			}
			textSize = data.getExtras().getFloat("textsize");
			textColor = data.getExtras().getInt("textcolor");
			if (textColor == 0) {
				textColor = Color.BLACK;
			}
		}

		// Empty text gives a null bitmap, which addClipArt ignores.
		Bitmap textBitmap = createTextBitmap(text, textSize, textColor,
				typeface);
		addClipArt(this, textBitmap);
	}

	/**
	 * Sets the five mask drawables and the overlay, then re-adds each piece to its mask layout.
	 * The pieces must already exist, which holds because the galleries that call this are only
	 * built after CollageLoadTask has made them. Since the same piece objects are re-added, their
	 * moves, scales and rotations are kept.
	 */
	void setMaskDrawables(Drawable drawable1, Drawable drawable2,
			Drawable drawable3, Drawable drawable4, Drawable drawable5,
			Drawable drawable6) {
		maskLayout1.setmDrawableMask(drawable1);
		maskLayout2.setmDrawableMask(drawable2);
		maskLayout3.setmDrawableMask(drawable3);
		maskLayout4.setmDrawableMask(drawable4);
		maskLayout5.setmDrawableMask(drawable5);
		sixthFrame.setBackgroundDrawable(drawable6);

		// Each layout is emptied before its piece is added, so it never holds two pieces and child
		// 0 is always the piece.
		maskLayout1.removeAllViews();
		maskLayout1.addView(firstPiece);
		maskLayout2.removeAllViews();
		maskLayout2.addView(secondPiece);
		maskLayout3.removeAllViews();
		maskLayout3.addView(thirdPiece);
		maskLayout4.removeAllViews();
		maskLayout4.addView(fourthPiece);
		maskLayout5.removeAllViews();
		maskLayout5.addView(fifthPiece);
	}

	/**
	 * Loads the five photos off the main thread; the piece views, masks and galleries are set up
	 * when the task finishes.
	 */
	void loadCollageImages() {
		CollageLoadTask collageLoadTask = new CollageLoadTask();
		collageLoadTask.execute();
	}

	/**
	 * Adds one cell per thumbnail and gives each image view its index as id, so the click switch
	 * maps cell i to layout case i. Indexes 0 to 7 have a case; a higher one does nothing. Every
	 * case decodes five masks and an overlay and hands them to setMaskDrawables.
	 */
	void setupPipFrameGallery() {
		for (int i = 0; i < pipFrameThumbs.length(); i++) {

			View theGalleryCell = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			ImageView galleryImageView = (ImageView) theGalleryCell
					.findViewById(R.id.lookup_img);
			// The index doubles as the view id that the click switch reads.
			galleryImageView.setId(i);
			galleryImageView.setImageResource(pipFrameThumbs
					.getResourceId(i, 0));
			galleryImageView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(theGalleryCell);

			galleryImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Gallery picks are ignored while the ad popup is open.
                    if (!popupShowing) {
                        try {
                            switch (v.getId()) {

                                case 0:

                                    // Layout 0: masks 1_1 to 1_5 go to mask layouts one to five in
                                    // order, with overlay pip5grid_1_1.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_1_1);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_1_2);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_1_3);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_1_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_1_5);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_1_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 1:
                                    // Layout 1 uses masks 2_1 to 2_5 in order.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_2_1);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_2_2);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_2_3);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_2_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_2_5);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_2_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 2:
                                    // Layout 2 uses masks 3_1 to 3_5 in order.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_3_1);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_3_2);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_3_3);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_3_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_3_5);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_3_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 3:
                                    // In layout 3 the masks are not in file order: mask layout
                                    // three gets 4_5 and mask layout five gets 4_3. The nth
                                    // decoded bitmap always goes to mask layout n.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_4_1);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_4_2);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_4_5);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_4_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_4_3);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_4_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 4:
                                    // Layout 4 uses masks 5_1 to 5_5 in order.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_5_1);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_5_2);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_5_3);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_5_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_5_5);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_5_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 5:
                                    // Layout 5 assigns its masks in the order 6_2, 6_4, 6_5, 6_3,
                                    // 6_1 and uses the transparent overlay.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_6_2);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_6_4);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_6_5);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_6_3);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_6_1);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.transparent);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;
                                case 6:
                                    // Layout 6 assigns its masks in the order 7_3, 7_5, 7_2, 7_4,
                                    // 7_1 and uses the transparent overlay.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_7_3);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_7_5);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_7_2);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_7_4);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_7_1);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.transparent);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                                case 7:
                                    // Layout 7 assigns its masks in reverse file order, 8_5 down
                                    // to 8_1, with overlay pip5grid_8_1.
                                    maskBitmap1 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_8_5);
                                    maskBitmap2 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_8_4);
                                    maskBitmap3 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_8_3);
                                    maskBitmap4 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_8_2);
                                    maskBitmap5 = BitmapFactory.decodeResource(
                                            resources, R.drawable.mask5grid_8_1);
                                    pipBitmap = BitmapFactory.decodeResource(
                                            resources, R.drawable.pip5grid_8_1);

                                    setMaskDrawables(new BitmapDrawable(resources,
                                                    maskBitmap1), new BitmapDrawable(
                                                    resources, maskBitmap2),
                                            new BitmapDrawable(resources,
                                                    maskBitmap3), new BitmapDrawable(
                                                    resources, maskBitmap4),
                                            new BitmapDrawable(resources,
                                                    maskBitmap5), new BitmapDrawable(
                                                    resources, pipBitmap));

                                    break;

                            }
                        } catch (Exception e) {

                            // If decoding or applying fails, the mask fields already set in this
                            // case keep their new bitmaps; the handler asks for a garbage
                            // collection and logs the stack trace.
                            System.gc();

                            e.printStackTrace();
                        }
                    }
				}
			});

		}
	}

	/**
	 * Adds one cell per background thumbnail, with the index as view id. Cell 0 opens the photo
	 * picker, whose result is blurred later; cells 1 to 15 put the matching gradient straight into
	 * the preview without blurring, and higher indexes do nothing.
	 */
	void setupBackgroundGallery() {
		for (int i = 0; i < backgroundThumbs.length(); i++) {

			View theGalleryCell = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			ImageView galleryImageView = (ImageView) theGalleryCell
					.findViewById(R.id.lookup_img);
			galleryImageView.setId(i);
			galleryImageView.setImageResource(backgroundThumbs.getResourceId(i,
					0));
			galleryImageView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(theGalleryCell);

			galleryImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    if (!popupShowing) {
                        switch (v.getId()) {
                            case 0:
                                openImagePicker();
                                break;
                            case 1:
                                Bitmap bitmap01 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig1);
                                previewImage.setImageBitmap(bitmap01);
                                break;
                            case 2:
                                Bitmap bitmap02 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig2);
                                previewImage.setImageBitmap(bitmap02);
                                break;
                            case 3:
                                Bitmap bitmap03 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig3);
                                previewImage.setImageBitmap(bitmap03);
                                break;
                            case 4:
                                Bitmap bitmap04 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig4);
                                previewImage.setImageBitmap(bitmap04);
                                break;
                            case 5:
                                Bitmap bitmap05 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig5);
                                previewImage.setImageBitmap(bitmap05);
                                break;
                            case 6:
                                Bitmap bitmap06 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig6);
                                previewImage.setImageBitmap(bitmap06);
                                break;
                            case 7:
                                Bitmap bitmap07 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig7);
                                previewImage.setImageBitmap(bitmap07);
                                break;
                            case 8:
                                Bitmap bitmap08 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig8);
                                previewImage.setImageBitmap(bitmap08);
                                break;
                            case 9:
                                Bitmap bitmap09 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig9);
                                previewImage.setImageBitmap(bitmap09);
                                break;

                            case 10:
                                Bitmap bitmap10 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig10);
                                previewImage.setImageBitmap(bitmap10);
                                break;
                            case 11:
                                Bitmap bitmap11 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig11);
                                previewImage.setImageBitmap(bitmap11);
                                break;

                            case 12:
                                Bitmap bitmap12 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig12);
                                previewImage.setImageBitmap(bitmap12);
                                break;

                            case 13:
                                Bitmap bitmap13 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig13);
                                previewImage.setImageBitmap(bitmap13);
                                break;
                            case 14:
                                Bitmap bitmap14 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig14);
                                previewImage.setImageBitmap(bitmap14);
                                break;
                            case 15:
                                Bitmap bitmap15 = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.gradiantbig15);
                                previewImage.setImageBitmap(bitmap15);
                                break;

                        }
                    }
				}
			});

		}

	}

	/**
	 * Handles the three request codes. A picked photo is decoded with screenWidth as the size
	 * argument and then blurred into the background; a failed decode only shows a toast. The text
	 * result resets the text icon whatever the outcome and adds text only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == pickImageRequest && resultCode == RESULT_OK) {

			// The picker returns the chosen file path in the NewImagePath extra.
			String newImagePath = data.getStringExtra("NewImagePath");

           Bitmap bitmap = new BitmapLoader(getApplicationContext()).load(newImagePath, screenWidth);

            if (bitmap!= null) {

                        // Blurring runs in the background and puts the result into previewImage.
                        BlurTask blurTask = new BlurTask();
                        blurTask.execute(bitmap);

            } else {

                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();

            }

		}

		if (requestCode == textRequest) {
			// The icon turned green when the text screen opened, so it is reset here whether or
			// not text was added.
			textImage.setBackgroundResource(R.drawable.text);
			if (resultCode == RESULT_OK) {
				addTextFromIntent(data);
			}
		}

		if (requestCode == shareRequest) {

		}


	}

	/**
	 * Back first closes an open ad popup and stays on the screen, requesting a new ad. Otherwise
	 * the screen closes and the mask and overlay bitmaps are recycled, the pieces are released and
	 * the view tree is emptied.
	 */
	@Override
	public void onBackPressed() {

		if (popupContainer.getVisibility() == View.VISIBLE) {
			loadNativeAds();
			popupPlaceholder.removeAllViews();

			popupContainer.setVisibility(View.GONE);
			popupShowing = false;
			clipArtOverlay.checkadVisibility(popupShowing);

		} else {

			super.onBackPressed();

			// Each bitmap is recycled only if present and not yet recycled, then set to null, so
			// no bitmap is recycled twice.
			if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {

				maskBitmap1.recycle();

				maskBitmap1 = null;

			}

			if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {

				maskBitmap2.recycle();

				maskBitmap2 = null;

			}

			if (maskBitmap3 != null && !maskBitmap3.isRecycled()) {

				maskBitmap3.recycle();

				maskBitmap3 = null;

			}

			if (maskBitmap4 != null && !maskBitmap4.isRecycled()) {

				maskBitmap4.recycle();

				maskBitmap4 = null;

			}

			if (maskBitmap5 != null && !maskBitmap5.isRecycled()) {

				maskBitmap5.recycle();

				maskBitmap5 = null;

			}

			if (pipBitmap != null && !pipBitmap.isRecycled()) {

				pipBitmap.recycle();

				pipBitmap = null;

			}

			// Releases the piece views and, with them, their photo bitmaps.
			firstPiece = null;
			secondPiece = null;
			thirdPiece = null;
			fourthPiece = null;
			fifthPiece = null;

			// Detaches drawable callbacks and empties every group under the root layout.
			recycleViews(findViewById(R.id.parent));
			System.gc();

		}

	}

	/**
	 * Handles the toolbar, save and popup buttons. All of them are ignored while the sticker
	 * picker is visible or the popup is open. Each toolbar branch highlights its own icon and
	 * resets the other four.
	 */
	@Override
	public void onClick(View v) {

		FragmentManager fm = getFragmentManager();
		// The sticker fragment is found by the tag it is added with below; a missing or hidden
		// fragment lets the click through.
		if ((fm.findFragmentByTag("stickerFragment") == null || !fm
				.findFragmentByTag("stickerFragment").isVisible())
				&& !popupShowing) {
			if (v.getId() == R.id.Pipframe_btn) {
				disableAllClipArts();
				pipFrameGallery.setVisibility(View.VISIBLE);
				backgroundGallery.setVisibility(View.GONE);
				pipframeImage.setBackgroundResource(R.drawable.pipframegreen);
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
				pipframeImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage
						.setBackgroundResource(R.drawable.changebackgroundgreen);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				mirrorImage.setBackgroundResource(R.drawable.mirror);
				textImage.setBackgroundResource(R.drawable.text);

			}
			if (v.getId() == R.id.Sticker_btn) {
				disableAllClipArts();
				// The fragment reports picks through stickerOnClick; the tag lets later clicks
				// find it.
				StickerFragment stickerFragment = new StickerFragment();
				stickerFragment.setOnStickerGridClickListner(this);
				getFragmentManager().beginTransaction()
						.replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment")
						.commit();
				pipframeImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage
						.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.stickergreen);
				mirrorImage.setBackgroundResource(R.drawable.mirror);
				textImage.setBackgroundResource(R.drawable.text);
			}

			if (v.getId() == R.id.Mirror_btn) {

				// Flips the frame horizontally about its centre and back on the next press.
				// Because the flip is on inflateLayout inside mainFrame, saved images show the
				// mirrored frame, while clip arts stay unflipped.
				if (mirrorToggle == 0) {
					inflateLayout.setScaleX(-1f);
					mirrorToggle++;
				} else {
					inflateLayout.setScaleX(1f);
					mirrorToggle--;
				}
				pipframeImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage
						.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
				textImage.setBackgroundResource(R.drawable.text);
			}

			if (v.getId() == R.id.Text_btn) {
				pipframeImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage
						.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				mirrorImage.setBackgroundResource(R.drawable.mirror);
				textImage.setBackgroundResource(R.drawable.textgreen);
				disableAllClipArts();
				// The result arrives in onActivityResult under textRequest.
				Intent intent = new Intent(this, TextActivity.class);
				startActivityForResult(intent, textRequest);

			}

			if (v.getId() == R.id.save_Layout) {

				pipframeImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage
						.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				mirrorImage.setBackgroundResource(R.drawable.mirror);
				textImage.setBackgroundResource(R.drawable.text);
				// disableAll runs on every clip art before the save task draws mainFrame.
				disableAllClipArts();

                // Saving, scanning and sharing all run through SaveTask.
                SaveTask saveTask = new SaveTask();
                saveTask.execute();

            }

			if (v.getId() == R.id.popupButton) {

				// The pulse is stopped and the button hidden until the next ad loads.
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButton.clearAnimation();
				popupButton.setVisibility(View.INVISIBLE);
				popupButton.setEnabled(false);
				popupContainer.setVisibility(View.VISIBLE);
				// From here until a close button or back, every other input is ignored.
				popupShowing = true;
				clipArtOverlay.checkadVisibility(popupShowing);

				if (popupContainer.getVisibility() == View.VISIBLE) {
					// The stored ad of the kind last loaded is bound to a freshly inflated layout,
					// which replaces anything already in the placeholder.
					if (isAppInstallAd) {

						NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
								.inflate(R.layout.ad_app_install_popup, null);

						populateAppInstallAd(appInstallAd, adView);

						popupPlaceholder.removeAllViews();
						popupPlaceholder.addView(adView);

					} else {
						NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
								.inflate(R.layout.native_content_ads, null);

						populateContentAd(contentAd, adView);
						popupPlaceholder.removeAllViews();
						popupPlaceholder.addView(adView);
					}

				}
			}
		}
	}

	/** Passes the touch on to the mask layout below the uppermost one that holds a piece. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	    // Forwards the touch to the mask layout just below the highest one that holds a piece.
	    // Once loading has filled all five, maskLayout5 always holds one, so touches go to
	    // maskLayout4. It returns false, so the event goes on to other handlers.
	    if(maskLayout5.getChildCount()>0 && maskLayout5.getChildAt(0) instanceof DraggablePieceView)
	    	dispatchTouchToPiece(maskLayout4,event);
	    else if(maskLayout4.getChildCount()>0 && maskLayout4.getChildAt(0) instanceof DraggablePieceView)    
	    	dispatchTouchToPiece(maskLayout3,event);
	    else if(maskLayout3.getChildCount()>0 && maskLayout3.getChildAt(0) instanceof DraggablePieceView)    
	    	dispatchTouchToPiece(maskLayout2,event);
	    else if(maskLayout2.getChildCount()>0 && maskLayout2.getChildAt(0) instanceof DraggablePieceView)    
	    	dispatchTouchToPiece(maskLayout1,event);
		
		  
	    return false;
	}


	/**
	 * Decodes the chosen sticker at full resource size, adds it as a clip art and resets the
	 * sticker icon.
	 */
	@Override
	public void stickerOnClick(int drawableId) {
		addClipArt(this,BitmapFactory.decodeResource(getResources(), drawableId));
		stickerImage.setBackgroundResource(R.drawable.sticker);
	}

	@Override
	public void stickerOnCancel() {
		
	}

	/**
	 * Loads the five selected images and builds the collage pieces from them.
	 */
	class CollageLoadTask extends AsyncTask<Object, Object, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; the task framework makes the
		 * background results visible on the main thread.
		 */
		Bitmap firstBitmap;
		Bitmap secondBitmap;
		Bitmap thirdBitmap;
		Bitmap fourthBitmap;
		Bitmap fifthBitmap;

		ProgressDialog progressDialog;

		/**
		 * The dialog is built when the task is created, which happens on the main thread.
		 */
		public CollageLoadTask() {

			progressDialog = new ProgressDialog(EditorActivity_5Grid.this);

		}

		/**
		 * A non-cancelable dialog keeps the user from acting before the pieces exist.
		 */
		protected void onPreExecute() {

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		};

		@Override
		protected String doInBackground(Object... params) {

			// Each photo is loaded with a size argument of two thirds of the screen width, for
			// example 720 on a 1080-pixel screen.
			firstBitmap = new BitmapLoader(context).load(imagePath1,
					(int) (screenWidth / 1.5F));
			secondBitmap = new BitmapLoader(context).load(imagePath2,
					(int) (screenWidth / 1.5F));
			thirdBitmap = new BitmapLoader(context).load(imagePath3,
					(int) (screenWidth / 1.5F));
			fourthBitmap = new BitmapLoader(context).load(imagePath4,
					(int) (screenWidth / 1.5F));
			fifthBitmap = new BitmapLoader(context).load(imagePath5,
					(int) (screenWidth / 1.5F));

			return null;
		}

		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			// All five photos must decode; if any one fails, the screen shows a toast and closes.
			if (firstBitmap != null && secondBitmap != null
					&& thirdBitmap != null && fourthBitmap != null
					&& fifthBitmap != null) {

				firstPiece = new DraggablePieceView(context, firstBitmap);
				secondPiece = new DraggablePieceView(context, secondBitmap);
				thirdPiece = new DraggablePieceView(context, thirdBitmap);
				fourthPiece = new DraggablePieceView(context, fourthBitmap);
				fifthPiece = new DraggablePieceView(context, fifthBitmap);

				// generateViewId exists only from API 17; older versions get the fixed ids 1 to 5.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

					firstPieceId = View.generateViewId();
					firstPiece.setId(firstPieceId);
					secondPieceId = View.generateViewId();
					secondPiece.setId(secondPieceId);
					thirdPieceId = View.generateViewId();
					thirdPiece.setId(thirdPieceId);
					fourthPieceId = View.generateViewId();
					fourthPiece.setId(fourthPieceId);
					fifthPieceId = View.generateViewId();
					fifthPiece.setId(fifthPieceId);
					
				} else {
					firstPiece.setId(1);
					firstPieceId = 1;
					secondPiece.setId(2);
					secondPieceId = 2;
					thirdPiece.setId(3);
					thirdPieceId = 3;
					fourthPiece.setId(4);
					fourthPieceId = 4;
					fifthPiece.setId(5);
					fifthPieceId = 5;
				}

                // Masks for the starting layout come from the typed arrays at imagePosition, with
                // 0 used if an entry has no resource.
                maskBitmap1 = BitmapFactory.decodeResource(
                        resources, maskOneIds.getResourceId(
                        imagePosition, 0));
                maskBitmap2 = BitmapFactory.decodeResource(
                        resources, maskTwoIds.getResourceId(
                        imagePosition, 0));
                maskBitmap3 = BitmapFactory.decodeResource(
                        resources, maskThreeIds.getResourceId(
                        imagePosition, 0));
                maskBitmap4 = BitmapFactory.decodeResource(
                        resources, maskFourIds.getResourceId(
                        imagePosition, 0));
                maskBitmap5 = BitmapFactory.decodeResource(
                        resources, maskFiveIds.getResourceId(
                        imagePosition, 0));
                // The overlay for the same layout index.
                pipBitmap = BitmapFactory.decodeResource(resources, pipDrawableIds[imagePosition]);

                setMaskDrawables(new BitmapDrawable(
                                resources, maskBitmap1),
                        new BitmapDrawable(resources, maskBitmap2),
                        new BitmapDrawable(resources, maskBitmap3),
                        new BitmapDrawable(resources, maskBitmap4),
                        new BitmapDrawable(resources, maskBitmap5),
                        new BitmapDrawable(resources, pipBitmap));

				// The galleries are built only now, so every gallery click that calls
				// setMaskDrawables finds the pieces in place.
				setupPipFrameGallery();
				setupBackgroundGallery();
				new ActivityHelper().setup(EditorActivity_5Grid.this);

				if (firstBitmap != null) {
					// The first photo, cropped and blurred, becomes the initial background.
					BlurTask blurTask = new BlurTask();
					blurTask.execute(firstBitmap);
				}

			} else {
				Toast toast = Toast.makeText(context, getResources()
						.getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}

		};

	}

	/**
	 * Saves the collage and shares it: the PNG is written on the main thread, a media scan is
	 * requested in the background, and the file is shared only if it exists afterwards.
	 */
	private class SaveTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		/**
		 * Set in doInBackground and checked in onPostExecute.
		 */
		File imageFile;

		public SaveTask() {
			progressDialog = new ProgressDialog(EditorActivity_5Grid.this);

		}

		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();

		};

		protected String doInBackground(String... params) {

			// A random UUID name keeps each save from overwriting an earlier one.
			final String imageName = UUID.randomUUID().toString() + ".png";

			// Saves go into the Collage Grid folder under external storage, the same folder that
			// saveLayoutToFile creates.
			final String path = Environment.getExternalStorageDirectory()
					+ "/Collage Grid/" + imageName;

			// The collage is drawn on the UI thread, the only one that may draw it.
			ActivityHelper.runOnUiThreadAndWait(EditorActivity_5Grid.this, new Runnable() {
				public void run() {
					saveLayoutToFile(mainFrame, path);
				}
			});

			// Rebuilt from the same folder and name as the path passed to saveLayoutToFile.
			imageFile = new File(Environment.getExternalStorageDirectory()
					+ "/Collage Grid/" + imageName);

			// Asks the media scanner to index the file so other apps can see it; the request is
			// sent whether or not the write succeeded.
			MediaScannerConnection.scanFile(context,
					new String[] { imageFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {

						}
					});

			return null;

		}

		protected void onPostExecute(String result) {

			// The dialog is dismissed on every outcome, including a failed save.
			progressDialog.dismiss();

			System.gc();

			// saveLayoutToFile swallows write errors and removes the file, so its existence is the
			// only sign the save worked. Nothing is shared otherwise.
			if (imageFile.exists()) {
				Uri uri = Uri.fromFile(imageFile);

				if (uri != null) {
					sharePhoto(uri);
				}
			}

		};

	}

	/**
	 * Centre-crops a bitmap to a square and blurs it in the background, then shows the result in
	 * previewImage; a null result only shows a toast.
	 */
	private class BlurTask extends AsyncTask<Bitmap, String, Bitmap> {

		ProgressDialog progressDialog;

		public BlurTask() {
			progressDialog = new ProgressDialog(EditorActivity_5Grid.this);

		}

		protected void onPreExecute() {

			// Blocks input while the blur runs.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		};

		protected Bitmap doInBackground(Bitmap... params) {

			// Only the first argument is used.
			Bitmap srcBitmap = params[0];
			srcBitmap = cropToSquare(srcBitmap);

			// The square crop is blurred with 35 as the blur filter's second argument.
			Bitmap blurredBitmap = new BlurFilter().blur(srcBitmap, 35);

			return blurredBitmap;

		}

		protected void onPostExecute(Bitmap result) {
			progressDialog.dismiss();

			if (result != null) {

				previewImage.setImageBitmap(result);

			} else {
				Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT)
						.show();
			}

		};

	}

	// Crops the centre square of the bitmap.
	public Bitmap cropToSquare(Bitmap srcBmp) {
		// Trace: an 800 by 600 image gives dim 600, cropHeight 600, left 100 and top 0; a 600 by
		// 800 image gives dim 600, cropHeight 800 - 200 = 600, left 0 and top 100; a square image
		// is returned at its full size from 0, 0.
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();

		int dim = height > width ? width : height;
		int cropHeight = height > width ? height - (height - width) : height;
		int offsetX = (width - height) / 2;
		int left = offsetX < 0 ? 0 : offsetX;
		int offsetY = (height - width) / 2;

		return Bitmap.createBitmap(srcBmp, left, offsetY >= 0 ? offsetY : 0,
				dim, cropHeight);
	}

	/**
	 * Draws the frame, with all of its children, through its drawing cache and writes it as a PNG
	 * to path. It is called on the main thread from SaveTask.
	 */
	public Bitmap saveLayoutToFile(FrameLayout frame, String path) {

		frame.setDrawingCacheEnabled(true);
		frame.buildDrawingCache();

		// If the cache cannot be built this is null, compress throws, and the catch removes any
		// partly written file.
		Bitmap bmResult = frame.getDrawingCache();
		FileOutputStream fos = null;

		try {

			String mPath = Environment.getExternalStorageDirectory()
					+ File.separator + "Collage Grid" + File.separator;
			File sdFile = new File(mPath);
			// Creates the Collage Grid folder; if it already exists, nothing changes.
			sdFile.mkdirs();

			fos = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 has no effect.
			bmResult.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			// The failed write is closed and removed, so the save task finds no file.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException closeError) {
			}
			// Deleting the partial file is how SaveTask learns that the write failed.
			new File(path).delete();
		} finally {
			// The cache is released on success and on failure.
			frame.destroyDrawingCache();
		}
		System.gc();
		return bmResult;

	}

	/**
	 * Renders one line of text into a bitmap that fits it exactly. Width is the measured width
	 * rounded (100.3 becomes 100); height is the ascent's size plus the descent, rounded, so an
	 * ascent of -28 and a descent of 7.5 give (int)(28 + 7.5 + 0.5) = 36.
	 */
	public Bitmap createTextBitmap(String text, float textSize, int textColor,
			Typeface typeFace) {

		Paint paint = new Paint();

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(typeFace);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The ascent is negative above the baseline, so its absolute value is the distance from
		// the top of the bitmap to the baseline.
		float baseline = Math.abs(paint.ascent());
		int imageWidth = (int) (paint.measureText(text) + 0.5f);
		int imageHeight = (int) (baseline + paint.descent() + 0.5f);
		// Empty text measures 0 wide, and a 0-width bitmap cannot be created, so null is returned
		// and addClipArt skips it.
		if (imageWidth == 0)
			return null;
		Bitmap image = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Drawing at y = baseline puts the tallest glyphs against the top edge and the descenders
		// against the bottom.
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

}

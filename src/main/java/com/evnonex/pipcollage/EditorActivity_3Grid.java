/*
 * Builds a three-photo collage editor: three picked images are decoded off the UI thread, each is
 * wrapped in a StickerView that can be dragged, pinch-scaled and rotated, and each view is placed
 * inside a MaskFrameLayout whose shape comes from the chosen layout, with a frame overlay on a
 * fourth layer and a square-cropped, blurred copy of the first image behind everything. The two
 * galleries swap mask sets or the background, and stickers and rendered text are added as ClipArt
 * children of the main frame. Saving draws the main frame into a PNG on external storage from the
 * UI thread, then opens a share screen. The shared isBusy flag is set while the native ad popup is
 * open and blocks piece touches, gallery taps and toolbar clicks. onCreate must read the extras
 * and typed arrays and call initViews before loadImages, because LoadImagesTask needs the mask
 * layouts, the arrays and the galleries' containers.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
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
 * Acts as the click listener for the toolbar, save and ad popup buttons, as a touch listener that
 * forwards events between mask layers, and as the callback StickerFragment calls when a sticker is
 * chosen.
 */
public class EditorActivity_3Grid extends Activity implements View.OnClickListener, View.OnTouchListener,
		StickerFragment.StickerGridClickListner {

	private ImageView  stickerButtonImage, mirrorButtonImage, textButtonImage;
	private LinearLayout pipGallery,backgroundGallery;
	private ImageView pipFrameButtonImage,changeBackgroundButtonImage;
	private FrameLayout inflateFrame;
	private SquareImageView mainImageView;
	private FrameLayout mainFrame;
	/**
	 * Request codes route results in onActivityResult; pick, text and share use 123, 1 and 3, so
	 * no two branches there can match the same result.
	 */
	private static int pickImageRequestCode = 123, textRequestCode = 1;
	private View thirdPieceView,firstPieceView,secondPieceView;
	private Context context;
	/**
	 * True only while the native ad popup is open; piece touches, gallery taps, ClipArt clicks and
	 * every toolbar click except the popup button are ignored while it is set.
	 */
	private boolean isBusy = false;
	private Resources resources;
	private String imagePath1, imagePath2, imagePath3;
	private Display display;
	private int screenWidth;
	/**
	 * Each of the three mask layouts holds exactly one piece view after setMaskDrawables;
	 * maskFrame4 holds no piece and only shows the frame overlay as its background.
	 */
	private MaskFrameLayout maskLayout1, maskLayout2, maskLayout3;
	private FrameLayout maskFrame4;
	/**
	 * Ids for added ClipArt views start at 1000 and grow by one per sticker or text, which keeps
	 * them above the gallery thumbnail ids, which start at 0, and the fallback piece ids 1 to 3.
	 */
	private int nextViewId = 1000;
	/**
	 * Last touch position inside a piece view, in that view's coordinates, used for the mask hit
	 * test.
	 */
	private int touchX, touchY;
	/**
	 * StickerView.onTouch compares a view's id with these to know which mask bitmap to hit-test
	 * against.
	 */
	private int maskViewId1, maskViewId2, maskViewId3;
	/**
	 * Toggles between 0 and 1; 1 means the inflated collage is currently flipped horizontally.
	 */
	private int mirrorState = 0;
	/**
	 * elapsedRealtime of the last accepted save; a new save is only accepted 10 seconds later, and
	 * the value is set back to 0 when the share screen returns.
	 */
	private long lastSaveTime = 0;
	/**
	 * Kept as fields so onBackPressed can recycle the current mask and overlay bitmaps when
	 * leaving.
	 */
	private Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null,pipBitmap = null;
	private InterstitialAd interstitialAd;
	private static int shareRequestCode = 3;
	/**
	 * Index of the layout chosen before this screen opened; the same index selects an entry from
	 * each of the four mask and overlay arrays, and defaults to 0 when the extra is absent.
	 */
	private int imagePosition;
	/**
	 * Typed arrays obtained in onCreate; the thumbnail arrays size the galleries, one thumbnail
	 * per entry.
	 */
	TypedArray backgroundImages;
	TypedArray pipFrameImages;
	TypedArray maskImagesOne;
	TypedArray maskImagesTwo;
	TypedArray maskImagesThree,pipImages;
	
	// Native ad popup
	LinearLayout adContainer;
	FrameLayout adPlaceholder;
	private LinearLayout popupButtonLayout;
	Animation popupAnimation;
	ImageView adImageView;
	/**
	 * Only the ad from the most recent load callback is shown; isAppInstallAd tells onClick which
	 * of the two fields to use.
	 */
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	boolean isAppInstallAd;
	/**
	 * Receives checkadVisibility with the current isBusy value whenever the ad popup opens or
	 * closes.
	 */
	ClipArt clipArt;
	
	/**
	 * Looks up the editor views and inflates the three-piece mask layout; it must run after
	 * setContentView and before LoadImagesTask, which fills the mask layouts it finds.
	 */
	void initViews()
	{
		inflateFrame = (FrameLayout) findViewById(R.id.Inflatelayout);
		pipGallery= (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery= (LinearLayout) findViewById(R.id.BackgroundGallery);
		mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
		mainImageView = (SquareImageView) findViewById(R.id.squareImageview);
	
		
		findViewById(R.id.save_Layout).setOnClickListener(this);
		pipFrameButtonImage = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundButtonImage = (ImageView) findViewById(R.id.ChangeBackground_image);
		stickerButtonImage = (ImageView) findViewById(R.id.Sticker_image);
		mirrorButtonImage = (ImageView) findViewById(R.id.Mirror_image);
		textButtonImage = (ImageView) findViewById(R.id.Text_image);
		
		// Inflated with mainFrame only as the source of layout params (attachToRoot is false) and
		// then added to inflateFrame, so the mask layouts live inside inflateFrame, which the
		// mirror button flips.
		View inflate = getLayoutInflater()
				.inflate(R.layout.frameinflate_for3grid, mainFrame, false);
		inflateFrame.addView(inflate);
		maskLayout1 = (MaskFrameLayout) inflate
				.findViewById(R.id.three_maskedframelayout1);
		maskLayout2 = (MaskFrameLayout) inflate
				.findViewById(R.id.three_maskedframelayout2);
		maskLayout3 = (MaskFrameLayout) inflate
				.findViewById(R.id.three_maskedframelayout3);
		maskFrame4 = (FrameLayout) inflate
				.findViewById(R.id.three_framelayout4);
		
		// Starts in the same state a click on the frame button produces: frame gallery shown,
		// background gallery hidden, frame icon highlighted.
		pipGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		
		pipFrameButtonImage
				.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundButtonImage
				.setBackgroundResource(R.drawable.changebackground);
		stickerButtonImage.setBackgroundResource(R.drawable.sticker);
		mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
		textButtonImage.setBackgroundResource(R.drawable.text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		
	    // These arrays must exist before LoadImagesTask runs, since its onPostExecute indexes them
	    // with imagePosition and builds the galleries from them.
	    backgroundImages = getResources().obtainTypedArray(R.array.backgroundSmallImages_AllPipGrid);
		pipFrameImages = getResources().obtainTypedArray(R.array.pipFrameSmallImages_3GripPip);
		maskImagesOne = getResources().obtainTypedArray(R.array.maskImageOne_3GripPip);
	    maskImagesTwo = getResources().obtainTypedArray(R.array.maskImageTwo_3GripPip);
	    maskImagesThree = getResources().obtainTypedArray(R.array.maskImageThree_3GridPip);
	    pipImages=getResources().obtainTypedArray(R.array.pipImages_3GridPip);
		
		// initializing ads
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButtonLayout = (LinearLayout) findViewById(R.id.popupButton);
		adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		adContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		popupAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);
		adImageView = (ImageView) findViewById(R.id.popUpImageView);
		
		context = EditorActivity_3Grid.this;
		resources = context.getResources();
		Intent intent = getIntent();
		// The caller passes the chosen image paths and the index of the layout that was picked.
		ArrayList<String> imagePathList = intent
				.getStringArrayListExtra("imagePathList");
		imagePosition = intent.getIntExtra("positionOfImageInGrid", 0);

		// Only a list of exactly three paths is accepted; any other size leaves the paths null,
		// which sends the activity to the toast-and-finish branch below.
		if (imagePathList != null && imagePathList.size() == 3) {
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
			imagePath3 = imagePathList.get(2);
		}

		display = getWindowManager().getDefaultDisplay();
		// Screen width is the side of the square collage frame and the base size for decoding the
		// photos.
		screenWidth = display.getWidth();
		initViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		loadInterstitialAd();

		// Loading a new interstitial after each close means a loaded ad is ready for the next
		// share.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});

		// Makes the collage frame a square as wide as the screen; the cast requires mainFrame's
		// parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		mainFrame.setLayoutParams(params);
	
		if (imagePath1 != null && imagePath2 != null && imagePath3 != null) {
			loadImages();
		} else {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();

			// finish() does not return, so the rest of onCreate, including ad setup, still runs
			// before the activity closes.
			finish();
		}
		clipArt=new ClipArt(context);
		
		// setting image size of ad image 
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.save);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The ad icon is sized from the save icon's width for both sides, e.g. a 100 px wide save
		// icon gives an 80 by 80 ad icon.
		lp.width=(int) (bitmap.getWidth()*0.8);
		lp.height=(int)(bitmap.getWidth()*0.8);
		adImageView.setLayoutParams(lp);
		// The popup container stays hidden until the popup button is tapped.
		adContainer.setVisibility(View.INVISIBLE);
		popupButtonLayout.setOnClickListener(this);
		// Infinite repeat makes the popup button pulse until onClick cancels and resets the
		// animation.
		popupAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAds();
		}

	// ********************** Native Ads Implementation and
	// closing****************************

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		interstitialAd.loadAd(adRequest);
	}

	// NativeAds
	private void loadNativeAds() {
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");
		 // if app install ad is loaded
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(
							NativeAppInstallAd install_ad) {
						isAppInstallAd = true;
						// The icon drawable is cast straight to BitmapDrawable to reuse its bitmap
						// on the popup button.
						Bitmap iconBitMap = ((BitmapDrawable)install_ad.getIcon().getDrawable()).getBitmap();
						adImageView.setImageBitmap(iconBitMap);
						
						appInstallAd = install_ad;
						popupButtonLayout
								.setVisibility(LinearLayout.VISIBLE);
						popupButtonLayout.setEnabled(true);
						popupButtonLayout.startAnimation(popupAnimation);
						
						
					}
				});
		// if content ad is loaded
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd content_ad) {
						isAppInstallAd = false;
						Bitmap iconBitMap = null;
						try {
							// A content ad's logo may be absent; both a null logo and any
							// exception while reading it fall back to the bundled ad icon, so the
							// popup button always gets an image.
							iconBitMap = (content_ad.getLogo() != null && content_ad
								.getLogo().getDrawable() != null) ? ((BitmapDrawable)content_ad.getLogo().getDrawable()).getBitmap() : null;
							if(iconBitMap==null)
							{
								 iconBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
							}
						}
						catch(Exception ex)
						{
							if(iconBitMap==null)
							{
								iconBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
							}
								
						}
						
						adImageView.setImageBitmap(iconBitMap);
						contentAd = content_ad;
						popupButtonLayout
								.setVisibility(LinearLayout.VISIBLE);
						popupButtonLayout.setEnabled(true);
						popupButtonLayout
								.startAnimation(popupAnimation);

					}
				});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(
				true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		// A failed load does nothing, so the popup button keeps its current state and no ad is
		// stored.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Binds an app install ad's text, icon and media into the inflated popup view and wires its
	 * close button; setNativeAd is called last, once every asset view is registered.
	 */
	private void populateAppInstallAd(NativeAppInstallAd _Appinstall_ad,NativeAppInstallAdView adView) {
		// Get the video controller for the ad.
		VideoController vc = _Appinstall_ad.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		View closeButton =adView.findViewById(R.id.close_ad_popup);


		// Closing clears the popup, hides its container, clears isBusy, tells clipArt, and
		// requests a new ad for the next popup.
		closeButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adPlaceholder.removeAllViews();
				adContainer.setVisibility(View.GONE);
				isBusy=false;
				clipArt.checkadVisibility(isBusy);
				loadNativeAds();
			}

		} );
		
		((TextView) adView.getHeadlineView()).setText(_Appinstall_ad.getHeadline());
		((TextView) adView.getBodyView()).setText(_Appinstall_ad.getBody());
		
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(_Appinstall_ad.getCallToAction());
	
		((ImageView) adView.getIconView()).setImageDrawable(_Appinstall_ad.getIcon().getDrawable());

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams videoLayoutParams = mediaView.getLayoutParams();
		float heightFactor = 3.5f;
		// Media height is the display height divided by 3.5, e.g. 1920 px gives 548 px.
		videoLayoutParams.height = (int) (display.getHeight() / heightFactor);
		mediaView.setLayoutParams(videoLayoutParams);
		adView.setMediaView(mediaView);


		// This method tells the Google Mobile Ads SDK that you have finished
		// populating your native ad view with this native ad.
		adView.setNativeAd(_Appinstall_ad);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 */
	private void populateContentAd(NativeContentAd _Content_Ad,
			NativeContentAdView _AdView) {
		_AdView.setHeadlineView(_AdView.findViewById(R.id.contentAdsTitle));
		_AdView.setBodyView(_AdView.findViewById(R.id.contentAdsBody));

		// The content image gets the same height rule as the app install media, display height
		// over 3.5.
		ImageView imageview=(ImageView) _AdView.findViewById(R.id.contentAdsImage);
		ViewGroup.LayoutParams videoLayoutParams = imageview.getLayoutParams();
		float heightFactor = 3.5f;
		videoLayoutParams.height = (int) (display.getHeight() / heightFactor);
		imageview.setLayoutParams(videoLayoutParams);
		_AdView.setImageView(imageview);
		_AdView.setCallToActionView(_AdView.findViewById(R.id.contentAction));
		_AdView.setLogoView(_AdView.findViewById(R.id.contentAdsLogo));

		// The close button behaves exactly like the one in the app install popup.
		View closeButton =_AdView.findViewById(R.id.close_ad_content);


		closeButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adPlaceholder.removeAllViews();
				adContainer.setVisibility(View.GONE);
				isBusy=false;
				clipArt.checkadVisibility(isBusy);
				loadNativeAds();
			}


		} );
		
		((TextView) _AdView.getHeadlineView()).setText(_Content_Ad.getHeadline());
		((TextView) _AdView.getBodyView()).setText(_Content_Ad.getBody());
	
		((Button) _AdView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) _AdView.getCallToActionView()).setText(_Content_Ad.getCallToAction());
	
		((TextView) _AdView.getCallToActionView()).setText(_Content_Ad
				.getCallToAction());

		// The logo may be missing, so it is checked before being shown.
		NativeAd.Image logoImage = _Content_Ad.getLogo();

		if (logoImage == null) {
			_AdView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) _AdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			_AdView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Only the first image of the ad is shown; an empty list leaves the image view as
		// inflated.
		List<NativeAd.Image> Images = _Content_Ad.getImages();

		if (Images.size() > 0) {
			((ImageView) _AdView.getImageView()).setImageDrawable(Images.get(0).getDrawable());
		}
		
		// This method tells the Google Mobile Ads SDK that you have finished
		// populating your native ad view with this native ad.
		_AdView.setNativeAd(_Content_Ad);
	}

	// ********************** Native Ads Implementation and closing ******************

	private void pickImage() {
		Intent intent = new Intent(EditorActivity_3Grid.this,
				MyImagePickerActivity.class);
		startActivityForResult(intent, pickImageRequestCode);
	}

	/**
	 * Crops the centre square whose side is the shorter edge. A 400 by 300 image gives edge 300,
	 * widthStart 50 and heightStart clamped from -50 to 0, so 300 by 300 from (50,0); a 300 by 500
	 * image gives diffHeight 200, newHeight 300 and heightStart 100, so 300 by 300 from (0,100); a
	 * square image is returned whole.
	 */
	public Bitmap cropSquare(Bitmap srcBmp) {
		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();
		int edgeLength = (srcHeight > srcWidth ? srcWidth : srcHeight);

		int diffHeight = (srcHeight > srcWidth ? srcHeight - srcWidth : srcHeight);

		int newHeight = srcHeight > srcWidth ? srcHeight - diffHeight : srcHeight;

		// One of the two start offsets is negative unless the image is square, so each is clamped
		// to 0.
		int widthStart = (srcWidth - srcHeight) / 2;
		widthStart = widthStart < 0 ? 0 : widthStart;

		int heightStart = (srcHeight - srcWidth) / 2;
		heightStart = heightStart < 0 ? 0 : heightStart;

		Bitmap dstBmp = Bitmap.createBitmap(srcBmp, widthStart, heightStart,edgeLength, newHeight);
		return dstBmp;
	}

	/**
	 * Decodes the three photos in the background and, on the UI thread, builds the piece views,
	 * applies the starting masks, builds both galleries and starts the background blur. Any photo
	 * that fails to decode closes the activity.
	 */
	class LoadImagesTask extends AsyncTask<String, Void, String> {

		Bitmap bitmap1, bitmap2, bitmap3;
		ProgressDialog dialog = new ProgressDialog(EditorActivity_3Grid.this);

		@Override
		protected String doInBackground(String... params) {

			// Each photo is loaded with screenWidth / 1.5 as the size argument, e.g. 720 on a 1080
			// px wide screen.
			bitmap1 = new BitmapLoader(context)
					.load(imagePath1, (int) (screenWidth / 1.5f));
			
			bitmap2 = new BitmapLoader(context)
					.load(imagePath2, (int) (screenWidth / 1.5f));
			
			bitmap3 = new BitmapLoader(context)
					.load(imagePath3, (int) (screenWidth / 1.5f));

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {

				firstPieceView = new StickerView(context, bitmap1);
				secondPieceView = new StickerView(context, bitmap2);
				thirdPieceView = new StickerView(context, bitmap3);

				// The ids stored here are what StickerView.onTouch matches to choose a mask; from
				// API 17 they are generated, below it they are fixed at 1, 2 and 3.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					maskViewId1 = View.generateViewId();
					firstPieceView.setId(maskViewId1);

					maskViewId2 = View.generateViewId();
					secondPieceView.setId(maskViewId2);

					maskViewId3 = View.generateViewId();
					thirdPieceView.setId(maskViewId3);
				} else {
					firstPieceView.setId(1);
					maskViewId1 = 1;
					secondPieceView.setId(2);
					maskViewId2 = 2;
					thirdPieceView.setId(3);
					maskViewId3 = 3;
				}
				
				// getResourceId defaults to 0 when the entry at imagePosition is missing.
				maskBitmap1 = BitmapFactory.decodeResource(resources,maskImagesOne.getResourceId(imagePosition, 0));
				maskBitmap2 = BitmapFactory.decodeResource(resources,maskImagesTwo.getResourceId(imagePosition, 0));
				maskBitmap3 = BitmapFactory.decodeResource(resources,maskImagesThree.getResourceId(imagePosition, 0));
				pipBitmap=BitmapFactory.decodeResource(resources,pipImages.getResourceId(imagePosition, 0));
				// Must follow piece view creation, since setMaskDrawables adds those views to the
				// mask layouts.
				setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3),new BitmapDrawable(resources, pipBitmap));

				// creating gallery's
				setupPipFrameGallery();
				setupBackgroundGallery();
				new ActivityHelper().setup(EditorActivity_3Grid.this);

				// The blurred background is made from the first photo.
				if (bitmap1 != null) {
					new ProcessImageTask().execute(bitmap1);
				}

			} else {

				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();

				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}
	}
	
	/**
	 * Sets the three mask shapes and the frame overlay, then re-parents each piece view into its
	 * layout. Each layout is emptied first because a view with a parent cannot be added again; the
	 * same StickerView objects are reused, so their position, scale and rotation survive a layout
	 * change.
	 */
	void setMaskDrawables(Drawable _mask1, Drawable _mask2, Drawable _mask3,Drawable _mask4) {
		maskLayout1.setmDrawableMask(_mask1);
		maskLayout2.setmDrawableMask(_mask2);
		maskLayout3.setmDrawableMask(_mask3);
		maskFrame4.setBackgroundDrawable(_mask4);

		maskLayout1.removeAllViews();
		maskLayout1.addView(firstPieceView);

		maskLayout2.removeAllViews();
		maskLayout2.addView(secondPieceView);

		maskLayout3.removeAllViews();
		maskLayout3.addView(thirdPieceView);

	}
	/**
	 * Turns a photo into the collage background: crops it square, then blurs it with radius
	 * argument 35; a null result only shows a retry toast.
	 */
	private class ProcessImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_3Grid.this);

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap croppedBitmap = cropSquare(params[0]);
			return new BlurFilter().blur(croppedBitmap, 35);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			dialog.dismiss();
			if (result != null) {
				mainImageView.setImageBitmap(result);
			} else {
				Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}
	}

	/**
	 * Saves the collage to a PNG with a random UUID name under the "Collage Grid" folder, asks the
	 * media scanner to index it, then opens the share screen if the file exists.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_3Grid.this);
		File saveFile;

		@Override
		protected String doInBackground(String... params) {

			String uniqueStamp = UUID.randomUUID().toString();

			// The UUID name keeps every save in its own file, so repeated saves never overwrite
			// each other.
			final String path = Environment.getExternalStorageDirectory()+ "/"+"Collage Grid" + "/" + uniqueStamp + ".png";
			// The collage is drawn on the UI thread, the only one that may draw it.
			ActivityHelper.runOnUiThreadAndWait(EditorActivity_3Grid.this, new Runnable() {
				public void run() {
					saveLayoutAsPng(mainFrame, path);
				}
			});
			// Rebuilt from the same pieces as path, so it names the file saveLayoutAsPng wrote.
			saveFile = new File(Environment.getExternalStorageDirectory()+ "/"+"Collage Grid"+"/" + uniqueStamp + ".png");
			// The scan is requested even when the write failed; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(context,new String[] { saveFile.toString() }, null,new MediaScannerConnection.OnScanCompletedListener() {
										@Override
										public void onScanCompleted(String path,Uri uri) {
										}
									});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();
			System.gc();
			// saveLayoutAsPng swallows write errors and removes the file, so its existence is the
			// only signal that the save worked. When it is missing, no share screen opens.
			if (saveFile.exists()) {
				Uri uri = Uri.fromFile(saveFile);
				if (uri != null) {
					openPhotoShare(uri);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Saving your image...");
			dialog.show();
		}
	}

	/**
	 * Renders the layout through its drawing cache and writes it as PNG to the given path,
	 * creating the folder first. Any exception is swallowed and removes the file, and the cache is
	 * destroyed in finally on every path.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout saveLayout, String path) {
		FileOutputStream out = null;
		// The drawing cache is a bitmap of the frame as it looks now, with background, masked
		// pieces, overlay and every ClipArt child, which is what gets written.
		saveLayout.setDrawingCacheEnabled(true);
		saveLayout.buildDrawingCache();
		Bitmap bmp = saveLayout.getDrawingCache();
		try {
			String extStorageDirectory = Environment
					.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory + File.separator
					+ "Collage Grid" + File.separator);
			// Creates the folder when absent; the result is not checked, so a folder that cannot
			// be made surfaces as the stream failure below.
			folder.mkdirs();
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			// The failed write is closed and removed, so the save task finds no file.
			try {
				if (out != null)
					out.close();
			} catch (IOException closeError) {
			}
			new File(path).delete();
		} finally {
			saveLayout.destroyDrawingCache();
		}
		System.gc();
		return bmp;
	}

	/**
	 * Draws one line of text into a bitmap just big enough for it. With ascent -37.1 and descent
	 * 9.8 the baseline is 37.1 and the height is (int)(9.8 + 37.1 + 0.5) = 47; width is the
	 * measured text width rounded the same way.
	 */
	public Bitmap renderText(String text, float fontSize, int color,
			Typeface font) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(fontSize);
		textPaint.setColor(color);

		textPaint.setTypeface(font);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		float baseline = Math.abs(textPaint.ascent());
		int width = (int) (textPaint.measureText(text) + 0.5f);
		int height = (int) (textPaint.descent() + baseline + 0.5f);

		Bitmap bmp = null;
		// An empty string measures 0 wide, so no bitmap is made and null is returned, which
		// addStickerFromBitmap ignores.
		if (width != 0) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawText(text, 0, baseline, textPaint);
		}
		return bmp;
	}

	/**
	 * Reads text, font asset path, size and colour from the text screen's result, renders them and
	 * adds the result as a sticker.
	 */
	void addTextFromIntent(Intent data) {
		String text = null;
		Typeface font = null;
		float fontSize = 0;
		int fontColor = 0;

		if (data != null) {
			text = data.getExtras().getString("text");
			// A missing typeface extra falls back to the default font; otherwise the string is an
			// asset path.
			if (data.getExtras().getString("typeface") == null) {
				font = Typeface.DEFAULT;
			} else {
				font = Typeface.createFromAsset(getAssets(), data.getExtras()
						.getString("typeface"));
			}
			fontSize = data.getExtras().getFloat("textsize");
			fontColor = data.getExtras().getInt("textcolor");

			// A colour of 0 is read as no colour chosen and becomes black.
			if (fontColor == 0) {
				fontColor = Color.BLACK;
			}

		}

		addStickerFromBitmap(EditorActivity_3Grid.this, renderText(text,
				fontSize, fontColor, font));
	}

	/**
	 * Wraps a bitmap in a ClipArt sized by the display and adds it to the collage frame; a null
	 * bitmap adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addStickerFromBitmap(Context context, Bitmap bitmap) {

		if (bitmap != null) {

			int sdkVersion = Build.VERSION.SDK_INT;
			int width = 0, height = 0;

			try {
				// From API 17 the screen width and display height are used; below it the raw size
				// is read by reflection, and any reflection failure leaves width or height at 0.
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

					width = screenWidth;
					height = display.getHeight();
				} else {
					// Raw display size is only reachable through hidden methods before API 17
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

				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			ClipArt art = new ClipArt(context, bitmap, width, height);
			// Adding to mainFrame puts the sticker in the saved image and within reach of
			// disableAllStickers.
			mainFrame.addView(art);

			art.setId(nextViewId++);

			// Tapping a sticker while no popup is open deselects all stickers.
			art.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isBusy) {
						disableAllStickers();
					}

				}
			});

		}
	}

	/**
	 * A piece of the collage: one photo drawn through a matrix built from a centre point, scale
	 * and rotation that touches update. Its bitmap and size are fixed at construction.
	 */
	public class StickerView extends View implements View.OnTouchListener {

		Paint paint;

		private Matrix matrix = new Matrix();
		private Vector2D center = new Vector2D();

		private float scale = 1.0f;
		private float rotation = 0.0f;

		/**
		 * Supplies current and previous positions of the tracked pointers that onTouch turns into
		 * moves, scaling and rotation.
		 */
		public PointerTracker touchTracker = new PointerTracker(2);

		private boolean isInitialized = false;

		private Vector2D finger1Start = null;
		private Vector2D finger2Start = null;
		private Vector2D finger1End = null;
		private Vector2D finger2End = null;

		private final Bitmap stickerBitmap;

		private final int bitmapWidth;
		private final int bitmapHeight;

		public StickerView(Context context, Bitmap bitmap) {
			super(context);
			this.stickerBitmap = bitmap;
			bitmapWidth = stickerBitmap.getWidth();
			bitmapHeight = stickerBitmap.getHeight();

			this.setOnTouchListener(this);

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);

		}

		/**
		 * Rotation is stored in radians and converted for Matrix, e.g. π becomes 180.
		 */
		private float toDegrees(float angle) {
			return (float) (angle * 180.0 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The view has no size until its first layout, so the centre is set to the middle of
			// the view on the first draw; after that only touches move it.
			if (!isInitialized) {
				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();
				center.set(viewWidth / 2, viewHeight / 2);

				isInitialized = true;
			}

			matrix.reset();

			// Order matters: the bitmap is first centred on the origin so rotation and scaling act
			// about its middle, then moved to the centre. A 400 by 300 bitmap at scale 2 with
			// centre (540,540) has its top-left corner go from (-200,-150) to (-400,-300) to
			// (140,240).
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(center.getX(), center.getY());

			canvas.drawBitmap(stickerBitmap, matrix, paint);
		}

		/**
		 * Ignores touches while the popup is open but still consumes them. Otherwise it deselects
		 * stickers, hit-tests the matching mask, and then moves, scales or rotates the piece.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (!isBusy) {
				disableAllStickers();
				
				// A touch outside the view or on a fully transparent mask pixel returns false, so
				// the event is not consumed here and the touch is not treated as moving this
				// piece.
				if (v.getId() == maskViewId3) {
					touchX = (int) event.getX();
					touchY = (int) event.getY();

					// Coordinates must be strictly positive, so a touch exactly on the left or top
					// edge is refused too.
					if (touchX > 0 && touchY > 0) {
						if (touchX < v.getWidth()
								&& touchY < v.getHeight()) {
							// A pixel value of 0 has alpha 0, meaning the mask hides the photo
							// there.
							if (maskLayout3.getMaskBitmap().getPixel(touchX, touchY) == 0) {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				}

				if (v.getId() == maskViewId2) {

					touchX = (int) event.getX();
					touchY = (int) event.getY();

					if (touchX > 0 && touchY > 0) {
						if (touchX < v.getWidth()
								&& touchY < v.getHeight()) {
							if (maskLayout2.getMaskBitmap().getPixel(touchX, touchY) == 0) {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				}

				if (v.getId() == maskViewId1) {
					touchX = (int) event.getX();
					touchY = (int) event.getY();

					if (touchX > 0 && touchY > 0) {
						if (touchX < v.getWidth()
								&& touchY < v.getHeight()) {
							if (maskLayout1.getMaskBitmap().getPixel(touchX, touchY) == 0) {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
				// Finger points are cleared on every event so no values linger from an earlier
				// gesture.
				finger1Start = null;
				finger2Start = null;
				finger1End = null;
				finger2End = null;

				try {
					touchTracker.update(event);
					// With one finger the piece's centre jumps to the finger, which drags the
					// photo.
					if (touchTracker.getPointerCount() == 1) {
						finger1Start = touchTracker.getPosition(0);
						finger1End = touchTracker.getPrevPosition(0);

						center.set(touchTracker.getPosition(0));

					} else if (touchTracker.getPointerCount() == 2) {
						finger1Start = touchTracker.getPosition(0);
						finger1End = touchTracker.getPrevPosition(0);
						finger2Start = touchTracker.getPosition(1);
						finger2End = touchTracker.getPrevPosition(1);

						Vector2D start = touchTracker.getVector(0, 1);
						Vector2D end = touchTracker.getPrevVector(0, 1);

						float startLength = start.length();
						float endLength = end.length();

						// A zero previous distance would divide by zero, so the scale is left
						// unchanged for that event.
						if (endLength != 0.0f) {
							scale = (startLength / endLength) * scale;
						}

						rotation -= Vector2D.angleBetween(start, end);
					}

					invalidate();
				} catch (Throwable e) {
				}

			}
			return true;

		}

	}

	void loadImages() {
		new LoadImagesTask().execute();
	}

	/**
	 * Adds one thumbnail per entry of the frame array, using its index as the view id. On tap the
	 * id selects a hard-coded set of three masks and one overlay for indexes 0 to 12, and any
	 * other index does nothing.
	 */
	void setupPipFrameGallery() {
		for (int i = 0; i < pipFrameImages.length(); i++) {

			View inflate1 = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			ImageView img = (ImageView) inflate1.findViewById(R.id.lookup_img);
			img.setId(i);
			img.setImageResource(pipFrameImages.getResourceId(i, 0));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(lp);

			pipGallery.addView(inflate1);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isBusy) {
						try {
							switch (v.getId()) {
							case 0:
								// Each case decodes all four bitmaps before calling
								// setMaskDrawables, so the layout changes only once the whole set
								// has been decoded.
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_1_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_1_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_1_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_1_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3), new BitmapDrawable(resources,pipBitmap));
									break;
							case 1:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_2_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_2_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_2_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_2_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3), new BitmapDrawable(resources,pipBitmap));
								break;
								
							
							case 2:
								
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_3_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_3_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_3_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_3_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 3:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_4_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_4_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_4_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_4_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 4:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_5_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_5_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_5_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_5_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 5:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_6_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_6_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_6_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_6_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
								
							case 6:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_7_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_7_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_7_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_7_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));
								break;
								
							case 7:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_8_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_8_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_8_3);
								
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_8_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 8:
								// This set assigns its mask files to the layouts in reverse order
								// of their file numbers, as do cases 11 and 12 in their own
								// orders.
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_9_3);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_9_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_9_1);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_9_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));
								break;
								
								
								
							case 9:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_10_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_10_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_10_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_10_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));
								break;
								
							case 10:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_11_1);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_11_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_11_3);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_11_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 11:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_12_2);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_12_3);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_12_1);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_12_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
							case 12:
								maskBitmap1 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_13_3);
								maskBitmap2 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_13_2);
								maskBitmap3 = BitmapFactory.decodeResource(
										resources, R.drawable.mask3grid_13_1);
								pipBitmap = BitmapFactory.decodeResource(
										resources, R.drawable.pip3grid_13_1);

								setMaskDrawables(
										new BitmapDrawable(resources,
												maskBitmap1),
										new BitmapDrawable(resources,
												maskBitmap2),
										new BitmapDrawable(resources,
												maskBitmap3),new BitmapDrawable(resources,pipBitmap));

								break;
								
								
							}
						} catch (Exception ex) {
							System.gc();
							ex.printStackTrace();
						}
					}
				}
			});

		}
	}
	/**
	 * Adds one thumbnail per entry of the background array, using its index as the view id. On
	 * tap, index 0 opens the image picker, 1 to 15 replace the background with a bundled large
	 * gradient, and any other index does nothing.
	 */
	void setupBackgroundGallery() {
		for (int i = 0; i < backgroundImages.length(); i++) {
			
			
			
			View inflate = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView img = (ImageView) inflate.findViewById(R.id.lookup_img);
			img.setId(i);
			img.setImageResource(backgroundImages.getResourceId(i, 0));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(lp);

			backgroundGallery.addView(inflate);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isBusy) {

						switch (v.getId()) {
						case 0:
							pickImage();
							break;
						case 1:
							Bitmap one=  BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig1);
							mainImageView.setImageBitmap(one);
							break;
						case 2:
							Bitmap two=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig2);
							mainImageView.setImageBitmap(two);
							break;
						case 3:
							Bitmap three=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig3);
							mainImageView.setImageBitmap(three);
							break;
						case 4:
							Bitmap four=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig4);
							mainImageView.setImageBitmap(four);
							break;
						case 5:
							Bitmap five=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig5);
							mainImageView.setImageBitmap(five);
							break;
							
						case 6:
							Bitmap six=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig6);
							mainImageView.setImageBitmap(six);
							break;
							
						case 7:
							
							Bitmap seven=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig7);
							mainImageView.setImageBitmap(seven);
							break;
							

						case 8:
							Bitmap eight=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig8);
							mainImageView.setImageBitmap(eight);
							break;
							
						case 9:
							Bitmap nine=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig9);
							mainImageView.setImageBitmap(nine);
							break;
							
						case 10:
							Bitmap ten=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig10);
							mainImageView.setImageBitmap(ten);
							break;
							
						case 11:
							Bitmap eleven=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig11);
							mainImageView.setImageBitmap(eleven);
							break;
							
						case 12:
							Bitmap twelve=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig12);
							mainImageView.setImageBitmap(twelve);
							break;
							
						case 13:
							Bitmap thirteen=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig13);
							mainImageView.setImageBitmap(thirteen);
							break;
						
							
						case 14:
							Bitmap fourteen=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig14);
							mainImageView.setImageBitmap(fourteen);
							break;
							
						case 15:
							Bitmap fifteen=BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig15);
							mainImageView.setImageBitmap(fifteen);
							break;
							
							
						}
					}
				}
			});

		}
	}

	
	@Override
	public void stickerOnCancel() {

	}

	/**
	 * The id is a drawable resource id from the sticker grid; it is decoded, added like any
	 * sticker, and the sticker icon is set back to unselected.
	 */
	@Override
	public void stickerOnClick(int id) {

		addStickerFromBitmap(this, BitmapFactory.decodeResource(getResources(),id));
		stickerButtonImage.setBackgroundResource(R.drawable.sticker);
	}

	/**
	 * Only ClipArt children of the collage frame are disabled; the piece views live in the mask
	 * layouts and are not affected.
	 */
	public void disableAllStickers() {

		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				ClipArt art = (ClipArt) mainFrame.getChildAt(i);
				art.disableAll();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new background is decoded on the UI thread at full screen width before the blur task
		// runs; a decode failure only shows a toast. A RESULT_OK result is expected to carry an
		// intent.
		if (requestCode == pickImageRequestCode && resultCode == RESULT_OK) {

			String newImagePath = data.getStringExtra("NewImagePath");
			
			Bitmap bitmap = new BitmapLoader(getApplicationContext()).load(newImagePath, screenWidth);
			
			if (bitmap != null) {
				new ProcessImageTask().execute(bitmap);
			}
			else
			{
				Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			}

		}

		// The text icon is reset whether or not text was returned, since the text screen has
		// closed.
		if (requestCode == textRequestCode) {

			textButtonImage.setBackgroundResource(R.drawable.text);

			if (resultCode == RESULT_OK) {

				addTextFromIntent(data);

			}
		}

		if (requestCode == shareRequestCode) {
			// allow saving again once the share screen returns
			lastSaveTime = 0;
			
		}
	}

	@Override
	public void onBackPressed() {
		
		// With the popup open, back acts like its close button, including requesting a new ad, and
		// the activity stays open.
		if(adContainer.getVisibility()==View.VISIBLE)
		{
			loadNativeAds();
			adPlaceholder.removeAllViews();
			adContainer.setVisibility(View.GONE);
			isBusy=false;
			clipArt.checkadVisibility(isBusy);
		}
		else
		{
			  // Otherwise the activity is closed first and then its mask and overlay bitmaps are
			  // recycled and every view is detached.
			  super.onBackPressed();
			  // Cleanup images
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
				if (pipBitmap != null && !pipBitmap.isRecycled()) {
					pipBitmap.recycle();
					pipBitmap = null;
				}
			
				firstPieceView = null;
				secondPieceView = null;
				thirdPieceView = null;
			
				releaseViews(findViewById(R.id.parent));
				System.gc();
			
		}
	
	}

	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback from its view
	 * and emptying every ViewGroup after its children are processed. removeAllViews throws
	 * UnsupportedOperationException for AdapterView subclasses, so that case is skipped.
	 */
	private void releaseViews(View v) {

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}

		if ((v instanceof ViewGroup)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				releaseViews(((ViewGroup) v).getChildAt(i));
			}
			try {
				((ViewGroup) v).removeAllViews();
			} catch (java.lang.UnsupportedOperationException localUnsupportedOperationException) {
			}
		}

		return;
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored while the sticker grid is visible or while the ad popup is open.
		if ((getFragmentManager().findFragmentByTag("stickerFragment") != null&& getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) 
				|| isBusy) {
			return;
		}
		
		if (v.getId() == R.id.Pipframe_btn) {

			disableAllStickers();
			
			pipGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);

			// Each toolbar branch sets all five icons so that exactly the chosen one shows its
			// green state.
			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
			stickerButtonImage.setBackgroundResource(R.drawable.sticker);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
			textButtonImage.setBackgroundResource(R.drawable.text);

		}

		if (v.getId() == R.id.ChangeBackground_btn) {

			disableAllStickers();
			pipGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);
			
			
			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerButtonImage.setBackgroundResource(R.drawable.sticker);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
			textButtonImage.setBackgroundResource(R.drawable.text);

		}

		if (v.getId() == R.id.Sticker_btn) {

			disableAllStickers();

			// Each press replaces any earlier sticker fragment under the same tag, which is the
			// tag checked at the top of this method.
			StickerFragment sticker = new StickerFragment();
			sticker.setOnStickerGridClickListner(this);
			getFragmentManager().beginTransaction()
					.replace(R.id.stickerFragmentHolder, sticker, "stickerFragment")
					.commit();

			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
			stickerButtonImage.setBackgroundResource(R.drawable.stickergreen);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
			textButtonImage.setBackgroundResource(R.drawable.text);

		}

		if (v.getId() == R.id.Mirror_btn) {

			if (mirrorState == 0) {
				// Only inflateFrame and its children are mirrored, so the pieces and overlay flip
				// while views outside it do not.
				inflateFrame.setScaleX(-1);
				mirrorState++;
			} else {
				inflateFrame.setScaleX(1);
				mirrorState--;
			}

			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
			stickerButtonImage.setBackgroundResource(R.drawable.sticker);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirrorgreen);
			textButtonImage.setBackgroundResource(R.drawable.text);

		}

		if (v.getId() == R.id.Text_btn) {

			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
			stickerButtonImage.setBackgroundResource(R.drawable.sticker);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
			textButtonImage.setBackgroundResource(R.drawable.textgreen);

			disableAllStickers();
			startActivityForResult(new Intent(EditorActivity_3Grid.this,TextActivity.class), textRequestCode);
		}

		if (v.getId() == R.id.save_Layout) {

			pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
			stickerButtonImage.setBackgroundResource(R.drawable.sticker);
			mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
			textButtonImage.setBackgroundResource(R.drawable.text);

			// A save runs only if 10,000 ms have passed since the last accepted one: a save
			// accepted at 50,000 blocks a click at 55,000 but allows one at 61,000.
			// elapsedRealtime counts from boot, so the starting value of 0 lets the first save
			// through.
			if (!(SystemClock.elapsedRealtime() - lastSaveTime < 10000)) {
				lastSaveTime = SystemClock.elapsedRealtime();
				disableAllStickers();
				new SaveImageTask().execute();
			}

		}
		
		// Stops and hides the pulsing button, shows the popup, sets isBusy and fills the
		// placeholder with a view for whichever ad format loaded last.
		if (v.getId() == R.id.popupButton) {
			popupAnimation.cancel();
			popupAnimation.reset();
			popupButtonLayout.clearAnimation();
			popupButtonLayout.setVisibility(LinearLayout.INVISIBLE);
			popupButtonLayout.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			isBusy=true;
			clipArt.checkadVisibility(isBusy);
			if (adContainer.getVisibility() == View.VISIBLE) {
				if (isAppInstallAd) {

					NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
							.inflate(R.layout.ad_app_install_popup, null);

					populateAppInstallAd(appInstallAd, adView);
					adPlaceholder.removeAllViews();
					adPlaceholder.addView(adView);

				} else {

					NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
							.inflate(R.layout.native_content_ads, null);
					populateContentAd(contentAd, adView);
					adPlaceholder.removeAllViews();
					adPlaceholder.addView(adView);

				}
			}
		}
	}

	/**
	 * The share screen is opened for a result so its return resets the save timer; the
	 * interstitial is shown only if one has finished loading.
	 */
	private void openPhotoShare(Uri uri) {
		Intent intent = new Intent(this, Photoshare.class);
		intent.setData(uri);
		intent.putExtra("NativeAdId", "YOUR_FACEBOOK_NATIVE_AD_ID");
		startActivityForResult(intent, shareRequestCode);
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	/**
	 * Passes the event to the piece in the second mask layer when the third layer holds a
	 * StickerView, or else to the first layer when the second holds one; it always returns false
	 * so the event continues to other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (maskLayout3.getChildCount() > 0 && maskLayout3.getChildAt(0) instanceof StickerView) {
			forwardTouch(maskLayout2, event);
		} else if (maskLayout2.getChildCount() > 0 && maskLayout2.getChildAt(0) instanceof StickerView) {
			forwardTouch(maskLayout1, event);
		}

		return false;
	}

	/**
	 * Delivers the event to the layout's first child when it is a StickerView, otherwise to the
	 * layout itself.
	 */
	private void forwardTouch(FrameLayout layout, MotionEvent event) {

		View view = layout.getChildAt(0);
		if (view instanceof StickerView) {
			view.dispatchTouchEvent(event);
		} else {
			layout.dispatchTouchEvent(event);
		}
	}
}

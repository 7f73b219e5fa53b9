/*
 * Builds a four-photo collage editor: it reads four image paths and a layout index from the
 * launching intent, loads the photos off the UI thread, and places each in its own masked slot
 * under a frame overlay. Each photo can be dragged, rotated and pinch-scaled inside its slot, and
 * a touch only counts where that slot's mask pixel is non-transparent. Toolbar buttons switch
 * between the frame-layout gallery and the background gallery, add stickers and text as clip art
 * on the main frame, mirror the collage, or save the main frame as a PNG and open the share
 * screen. Native and interstitial ads run alongside, and the shared isPopupShown flag blocks
 * editing while the ad popup is open.
 */
package com.evnonex.pipcollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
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
import java.util.UUID;

/**
 * Serves as the click listener for the toolbar and popup buttons, a touch listener, and the
 * receiver of sticker grid choices from StickerFragment.
 */
public class EditorActivity_4Grid extends Activity implements View.OnClickListener, View.OnTouchListener,
StickerFragment.StickerGridClickListner {

	private LinearLayout pipFrameGallery;
	private LinearLayout backgroundGallery;
	private SquareImageView backgroundImageView;
	private ImageView pipFrameButtonImage;
	private ImageView changeBackgroundButtonImage;
	private ImageView stickerButtonImage;
	private ImageView mirrorButtonImage;
	private ImageView textButtonImage;

	/**
	 * Read once in onCreate from the default display. It sizes the square main frame, sets the
	 * load target for photos and backgrounds, and bounds clip art on API 17 and later.
	 */
	private int screenWidth;
	/**
	 * Last touch position inside a photo slot, written by DraggablePhotoView.onTouch for the mask
	 * hit test.
	 */
	private int touchX;
	private int touchY;
	private Display display;
	private Context context;
	private Resources resources;
	/**
	 * Index into the typed arrays that chooses the first frame layout shown; it comes from the
	 * intent extra and defaults to 0.
	 */
	private int gridPosition;

	private FrameLayout inflateLayout;
	private FrameLayout mainFrame;
	private View photoView1;
	private View photoView2;
	private View photoView3;
	private View photoView4;
	private FrameLayout fifthFrame;

	private MaskFrameLayout maskLayout1;
	private MaskFrameLayout maskLayout2;
	private MaskFrameLayout maskLayout3;
	private MaskFrameLayout maskLayout4;

	/**
	 * Ids given to the four photo views in LoadImagesTask. DraggablePhotoView.onTouch compares the
	 * touched view's id against them to decide which slot's mask to test.
	 */
	private int maskViewId1;
	private int maskViewId2;
	private int maskViewId3;
	private int maskViewId4;

	/**
	 * Replaced each time a frame layout is picked, and recycled and cleared in onBackPressed.
	 */
	private Bitmap maskBitmap1 = null;
	private Bitmap maskBitmap2 = null;
	private Bitmap maskBitmap3 = null;
	private Bitmap maskBitmap4 = null;
	private Bitmap pipBitmap = null;

	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;

	/**
	 * Obtained in onCreate. The mask and pip arrays are indexed by gridPosition for the first
	 * layout, and the small-image arrays fill the two galleries.
	 */
	TypedArray maskImageOne;
	TypedArray maskImageTwo;
	TypedArray maskImageThree;
	TypedArray maskImageFour;
	TypedArray pipFrameSmallImages;
	TypedArray pipImages;

	TypedArray backgroundSmallImages;

	/**
	 * Each new clip art takes the current value and then increments it, so the first sticker gets
	 * id 1000 and the second 1001.
	 */
	private int nextClipArtId = 1000;
	/**
	 * 0 means the collage is drawn normally and 1 means it is flipped horizontally. The Mirror
	 * button toggles between the two.
	 */
	private int mirrorState = 0;
	/**
	 * Elapsed-realtime milliseconds of the last accepted save. Returning from the share screen
	 * resets it to 0, which allows the next save at once.
	 */
	private long lastSaveTime=0;
	/**
	 * These request codes let onActivityResult tell apart the image picker, the text editor and
	 * the share screen.
	 */
	private static int pickImageRequestCode = 123;
	private static int textRequestCode = 1;
	private static int shareRequestCode = 3;

	/**
	 * Created in onCreate from the context alone. It is passed the popup visibility every time
	 * isPopupShown changes.
	 */
	ClipArt adClipArt;

	FrameLayout popupAdContainer;
	private LinearLayout popupButton;
	LinearLayout popupLayout;
	Animation scaleAnimation;
	ImageView popUpImageView;

	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	private InterstitialAd interstitialAd;

	/**
	 * While true, toolbar clicks, gallery clicks, clip-art clicks and photo gestures are ignored.
	 * It is set when the ad popup opens and cleared when it closes.
	 */
	private boolean isPopupShown=false;
	/**
	 * Records which native ad format arrived last: true for app-install, false for content. The
	 * popup button uses it to pick which ad layout to inflate.
	 */
	boolean appInstallAdLoaded;

	/**
	 * Starts the share screen with shareRequestCode, so its return resets the save debounce. The
	 * interstitial is shown only if it has already loaded; otherwise nothing extra appears.
	 */
	private void openShareScreen( Uri uri){
		Intent intent=new Intent(EditorActivity_4Grid.this, Photoshare.class);
		intent.setData(uri);
		intent.putExtra("NativeAdId", "YOUR_NATIVE_AD_ID");
		startActivityForResult(intent,shareRequestCode);
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/** Detaches background callbacks and removes all child views, recursively. */
	private void recycleViews(View root) {
		// Clearing the drawable callback stops the background drawable from holding a reference
		// back to the view.
		Drawable bgd = root.getBackground();
		if(bgd!=null){
			bgd.setCallback(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group=(ViewGroup)root;
			int numberOfChildren = group.getChildCount();
			// Children are visited before this group clears them, so every descendant in the tree
			// gets its background callback cleared.
			for (int i = 0; i < numberOfChildren; i++) {
				recycleViews(group.getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews.
			// Catching it lets the teardown continue through the rest of the tree.
			try{
				group.removeAllViews();
			}catch(UnsupportedOperationException e){

			}
		}

	}

	/**
	 * Forwards the event to the slot's photo when the slot's first child is a DraggablePhotoView.
	 * Otherwise it dispatches to the frame itself.
	 */
	private void dispatchTouchToPhoto(FrameLayout mLayout, MotionEvent event) {

		if (mLayout.getChildAt(0) instanceof DraggablePhotoView) {

			mLayout.getChildAt(0).dispatchTouchEvent(event);

		} else {
			mLayout.dispatchTouchEvent(event);
		}
	}
	/**
	 * Registers each asset view with the app-install ad view and fills in the text, button and
	 * icon. It sizes the media view and attaches the ad last, after every asset view has been
	 * registered.
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {
		VideoController vc = nativeAppInstallAd.getVideoController();

		// Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
		// VideoController will call methods on this object when events occur in the video
		// lifecycle.
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		// Register the view that holds the headline.
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		// Register the view that holds the body copy of the ad.
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));

		// Register the call to action button.
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));

		// Register the icon view.
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// The close button resets the popup state the same way onBackPressed does and requests
		// fresh ads, so the popup button can reappear.
		View btn = adView.findViewById(R.id.close_ad_popup);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupAdContainer.removeAllViews();
				popupLayout.setVisibility(View.GONE);
				isPopupShown=false;
				adClipArt.checkadVisibility(isPopupShown);
				loadNativeAds();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams lp= mediaView.getLayoutParams();
		// The media area is 1/3.5 of the display height, truncated. On a 1920 px tall display that
		// gives 548.57, so the height is 548.
		float imageHeight=display.getHeight()/3.5f;
		lp.height = (int)imageHeight;
		mediaView.setLayoutParams(lp);
		adView.setMediaView(mediaView);
		adView.setNativeAd(nativeAppInstallAd);
	}
	/**
	 * Fills the content-ad layout in the same way as the app-install ad, except that the logo and
	 * main image are optional assets.
	 */
	private void populateContentAd(
			NativeContentAd nativeContentAd, NativeContentAdView adView) {

		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
		ImageView imgView=(ImageView)adView.findViewById(R.id.contentAdsImage);
		ViewGroup.LayoutParams lp= imgView.getLayoutParams();
		float imageHeight=display.getHeight()/3.5f;
		lp.height = (int)imageHeight;
		imgView.setLayoutParams(lp);
		adView.setImageView(imgView);
		adView.setCallToActionView(adView.findViewById(R.id.contentAction));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

		View btn = adView.findViewById(R.id.close_ad_content);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupAdContainer.removeAllViews();
				popupLayout.setVisibility(View.GONE);
				isPopupShown=false;
				adClipArt.checkadVisibility(isPopupShown);
				loadNativeAds();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		NativeAd.Image logoImage = nativeContentAd.getLogo();

		// Without a logo the logo view is hidden, so no empty placeholder is left in the layout.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Only the first image is shown. When the ad has no images, the image view keeps whatever
		// the inflated layout gave it.
		if (nativeContentAd.getImages().size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
		}


		// Assign native ad object to the native view.

		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * The picked path comes back through onActivityResult under pickImageRequestCode and becomes a
	 * blurred background.
	 */
	private void launchImagePicker() {
		Intent pickImageIntent = new Intent(EditorActivity_4Grid.this, MyImagePickerActivity.class);
		startActivityForResult(pickImageIntent, pickImageRequestCode);
	}

	/**
	 * Called in onCreate and again from onAdClosed, so a fresh interstitial is requested after
	 * each one is dismissed.
	 */
	private void loadInterstitialAd(){
		//Requesting ad
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		.build();
		interstitialAd.loadAd(adRequest);

	}
	/**
	 * Requests one native ad that may come back as either format. Whichever listener fires stores
	 * the ad and records its format in appInstallAdLoaded, then shows the popup button with the
	 * ad's icon and starts its pulse. The method runs on create, on back from the popup, and when
	 * the popup's close button is tapped.
	 */
	private void loadNativeAds() {

		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				appInstallAdLoaded = true;
				// The icon drawable is cast straight to BitmapDrawable to get a bitmap for the
				// popup button.
				Bitmap icon = ((BitmapDrawable) appInstallAd.getIcon().getDrawable()).getBitmap();

				popUpImageView.setImageBitmap(icon);
				EditorActivity_4Grid.this.appInstallAd = appInstallAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);

			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

			@Override
			public void onContentAdLoaded(NativeContentAd contentAd) {
				appInstallAdLoaded = false;
				Bitmap icon = null;
				// The logo is used only if it exists and is a BitmapDrawable. A missing logo, or a
				// cast failure caught below, falls back to the bundled ic_action_ads image.
				try {
					if ((contentAd.getLogo()!=null) && (contentAd.getLogo().getDrawable() != null)) {
						icon = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();
					}
					if (icon == null)
					{
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				}catch (Exception e2) {
					if (icon == null)
					{
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				}
				popUpImageView.setImageBitmap(icon);
				EditorActivity_4Grid.this.contentAd = contentAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});

		// Video ads start with their sound muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
		.setStartMuted(true)
		.build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
		.setVideoOptions(videoOptions)
		.build();

		builder.withNativeAdOptions(adOptions);

		// A failed load is ignored, so the popup button keeps whatever state it already had.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Centre-crops to a square whose side is the shorter dimension. For a 400×300 bitmap, newWidth
	 * and newHeight are both 300, cropW is (400-300)/2 = 50 and cropH clamps from -50 to 0.
	 */
	public  Bitmap cropToSquare(final Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int newWidth = height > width ? width : height;
		// Both branches reduce to the smaller of width and height, because height - (height -
		// width) equals width.
		final int newHeight = height > width ? height - ( height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0: cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0) ? 0: cropH;

		final Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);

		return cropImg;
	}

	/**
	 * Renders the layout through its drawing cache and writes it as a PNG to the given path. It
	 * returns the cache bitmap read before the write, whether or not the write succeeded; the
	 * cache is destroyed in finally either way.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout layout, String fileToSave)  {
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		Bitmap bmap=layout.getDrawingCache();
		FileOutputStream fos = null;
		try {
			// The folder sits at the external storage root, the same folder SaveCollageTask builds
			// its file path in.
			String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + "Collage Grid" + File.separator;

			File saveDirectory = new File(extStorageDirectory);
			if (!saveDirectory.exists()) {
				saveDirectory.mkdirs();
			}

			// The target path comes from the caller. Only the "Collage Grid" folder is created
			// here, so callers must place the file inside it. Any failure is swallowed and leaves
			// no file, so callers have to check the file themselves.
			fos = new FileOutputStream(fileToSave);
			bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) { 
			// The failed write is closed and removed, so the save task finds no file.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException closeError) {
			}
			new File(fileToSave).delete();
		}
		finally{
			layout.destroyDrawingCache();
		}
		System.gc();
		return bmap;
	}

	/** Creates a bitmap just large enough to hold the given text on one line,
	 *  or returns null when the text has no width.
	 */
	public Bitmap createTextBitmap( String text ,float size, int color,Typeface face) {

		// Get text dimensions
		Paint textPaint = new Paint();
		textPaint.setTextSize(size);
		textPaint.setColor(color);
		textPaint.setTypeface(face); 
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Using the absolute ascent as the baseline puts the tops of the glyphs at y = 0. With an
		// ascent of -28 and a descent of 7.4, the height is (int)(28 + 7.4 + 0.5) = 35.
		float baseline = Math.abs(textPaint.ascent());
		int width = (int) (textPaint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + textPaint.descent() + 0.5f);
		Bitmap image=null;
		// Empty text measures 0 wide, and a zero-width bitmap cannot be created. In that case null
		// is returned, and addStickerClipArt ignores null.
		if(width!=0){
			image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Draw the text onto the bitmap
			Canvas canvasText = new Canvas(image);
			canvasText.drawText(text, 0, baseline, textPaint);

		}

		
		return image;
	}

	/**
	 * Must run after setContentView and before LoadImagesTask calls setMaskDrawables, because it
	 * fills the mask layout and frame fields that method uses. It leaves the frame gallery
	 * showing, with its toolbar icon highlighted.
	 */
	void bindViews(){
		inflateLayout= (FrameLayout) findViewById (R.id.Inflatelayout);
		pipFrameGallery= (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery= (LinearLayout) findViewById(R.id.BackgroundGallery);
		mainFrame= (FrameLayout)findViewById (R.id.mainframelayout);
		backgroundImageView = (SquareImageView)findViewById(R.id.squareImageview);
		findViewById(R.id.save_Layout).setOnClickListener(this); 
		pipFrameButtonImage= (ImageView)findViewById (R.id.Pipframe_image);
		changeBackgroundButtonImage= (ImageView)findViewById (R.id.ChangeBackground_image);
		stickerButtonImage= (ImageView)findViewById (R.id.Sticker_image);
		mirrorButtonImage= (ImageView)findViewById (R.id.Mirror_image);
		textButtonImage= (ImageView)findViewById (R.id.Text_image);
		// mainFrame is passed only to supply layout params; the inflated grid is attached to
		// inflateLayout on the next line.
		View v = getLayoutInflater().inflate(R.layout.frameinflate_for4grid, mainFrame, false);
		inflateLayout.addView(v);
		maskLayout1 = (MaskFrameLayout)v.findViewById (R.id.four_maskedframelayout1);
		maskLayout2 = (MaskFrameLayout)v.findViewById (R.id.four_maskedframelayout2);
		maskLayout3 = (MaskFrameLayout)v.findViewById (R.id.four_maskedframelayout3);
		maskLayout4 = (MaskFrameLayout)v.findViewById (R.id.four_maskedframelayout4);
		fifthFrame = (FrameLayout)v.findViewById (R.id.four_framelayout5);

		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameButtonImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
		stickerButtonImage.setBackgroundResource(R.drawable.sticker);
		mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
		textButtonImage.setBackgroundResource(R.drawable.text);
	}

	/**
	 * Wraps a bitmap in a ClipArt on the main frame, so it is included when the frame is saved. A
	 * null bitmap is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addStickerClipArt(Context context ,Bitmap bitmap){
		if (bitmap==null)return;
		int width = 0;
		int height=0;
		// From API 17 the bounds are screenWidth and the display height. Older versions call
		// getRawWidth and getRawHeight by reflection, and any failure there leaves 0 for the value
		// passed to ClipArt.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			width= screenWidth;

			height=display.getHeight();
		}
		else{
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");


				try {
					width=(Integer) mGetRawW.invoke(display);
					height=(Integer) mGetRawH.invoke(display);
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
		ClipArt cliparts = new ClipArt(context,bitmap,width,height);
		mainFrame.addView(cliparts);
		cliparts.setId(nextClipArtId++);
		// Tapping a clip art deselects every clip art unless the ad popup is open.
		cliparts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isPopupShown){
					disableAllClipArts();
				}
			}
		});

	}

	/**
	 * Turns the text editor's result extras into a text bitmap and adds it as clip art. A missing
	 * typeface falls back to the default font; otherwise the value is loaded as an asset path.
	 */
	void addTextFromIntent(Intent data){
		String text=null;
		Typeface font=null;
		float textsize=0;
		int textcolor=0;
		if(data!=null){
			text = data.getExtras().getString("text");
			if(data.getExtras().getString("typeface")==null){
				font=Typeface.DEFAULT;
			}
			else{
				font = Typeface.createFromAsset(getAssets(), data.getExtras().getString("typeface"));
			}
			textsize=data.getExtras().getFloat("textsize");
			textcolor=data.getExtras().getInt("textcolor");
			// A missing textcolor extra reads as 0, which is mapped to black. A colour of exactly
			// 0 therefore cannot be chosen.
			if(textcolor==0){
				textcolor=Color.BLACK;
			}
		}
		Bitmap textBitmap=createTextBitmap(text, textsize, textcolor,font);
		addStickerClipArt(EditorActivity_4Grid.this,textBitmap);
	}
	/**
	 * Applies four slot masks and the frame overlay, then re-inserts each photo view. The photo
	 * views must already exist, so this runs only after LoadImagesTask has created them.
	 */
	void setMaskDrawables(Drawable mask1, Drawable mask2, Drawable mask3, Drawable mask4, Drawable pip){

		maskLayout1.setmDrawableMask(mask1);
		maskLayout2.setmDrawableMask(mask2);
		maskLayout3.setmDrawableMask(mask3);
		maskLayout4.setmDrawableMask(mask4);
		fifthFrame.setBackgroundDrawable(pip);

		// Each slot is emptied first because adding a view that still has a parent throws
		// IllegalStateException, and the photo is usually still in this same slot.
		maskLayout1.removeAllViews();
		maskLayout1.addView(photoView1);

		maskLayout2.removeAllViews();
		maskLayout2.addView(photoView2);

		maskLayout3.removeAllViews();
		maskLayout3.addView(photoView3);

		maskLayout4.removeAllViews();
		maskLayout4.addView(photoView4);
	}

	void loadImages(){


		// Loading runs in LoadImagesTask so that decoding the four files does not block the UI
		// thread.
		new LoadImagesTask().execute();
	}

	/**
	 * Adds one thumbnail per entry of pipFrameSmallImages. Each thumbnail's view id is its index,
	 * and a tap on it swaps in the matching mask set.
	 */
	void populatePipFrameGallery(){
		for(int i = 0;i < pipFrameSmallImages.length();i++)
		{
			View v = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView galleryImage = (ImageView)v.findViewById(R.id.lookup_img);
			// The index is stored as the view id so that the click handler's switch can identify
			// the thumbnail.
			galleryImage.setId(i);
			galleryImage.setImageResource(pipFrameSmallImages.getResourceId(i, 0));
			galleryImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(v);
			galleryImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!isPopupShown){
						try
						{	
							// Cases 0 to 8 each load four masks and one overlay; any other index
							// does nothing. In several cases a slot does not receive the mask file
							// with its own number, so keep each case's pairing when editing.
							switch(view.getId())
							{
							case 0:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_1_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_1_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_1_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_1_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_1_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 1:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_2_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_2_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_2_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_2_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_2_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 2:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_3_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_3_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_3_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_3_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_3_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 3:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_4_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_4_4);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_4_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_4_2);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_4_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 4:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_5_4);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_5_1);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_5_2);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_5_3);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_5_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 5:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_6_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_6_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_6_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_6_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_6_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 6:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_7_2);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_7_1);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_7_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_7_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_7_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 7:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_8_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_8_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_8_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_8_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_8_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							case 8:
							{
								maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_9_4);
								maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_9_3);
								maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_9_1);
								maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.mask4grid_9_2);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip4grid_9_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
										new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
										new BitmapDrawable(resources, pipBitmap));
								break;
							}

							}
						}
						catch(Exception e){
							// A failed decode requests a garbage collection and logs the error,
							// and the current frame stays on screen.
							System.gc();
							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	/**
	 * Adds one thumbnail per background entry, each with its index as the view id. Index 0 opens
	 * the image picker, and 1 to 15 set a bundled gradient directly.
	 */
	void populateBackgroundGallery(){
		for(int i = 0;i < backgroundSmallImages.length();i++)
		{
			View v = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView galleryImage = (ImageView)v.findViewById(R.id.lookup_img);
			galleryImage.setId(i);
			galleryImage.setImageResource(backgroundSmallImages.getResourceId(i, 0));
			galleryImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(v);
			galleryImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bitmap bitmap = null;
					if(!isPopupShown){
						switch(v.getId())
						{
						case 0:
							// The picked image comes back through onActivityResult and is cropped
							// and blurred before it is shown.
							launchImagePicker();
							break;
						case 1: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
							backgroundImageView.setImageBitmap(bitmap);

							break;
						case 2: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 3: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 4: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 5: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 6: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 7: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 8: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
							backgroundImageView.setImageBitmap(bitmap);
							break;

						case 9: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 10: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 11: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 12: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 13: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 14: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						case 15: 
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
							backgroundImageView.setImageBitmap(bitmap);
							break;
						// Indices above 15 have no background and are ignored.
						default:

							break;
						}
					}


				}
			});
		}
	}

	/**
	 * Calls disableAll on every ClipArt child of the main frame; other children are skipped.
	 */
	public void disableAllClipArts(){
		for(int i=0;i<mainFrame.getChildCount();i++){
			if(mainFrame.getChildAt(i) instanceof ClipArt){
				((ClipArt)mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == pickImageRequestCode  && resultCode == Activity.RESULT_OK) {
			// The picker returns the chosen file path in the NewImagePath extra.
			String filePath= data.getStringExtra("NewImagePath");
			BitmapLoader mLoader = new BitmapLoader(getApplicationContext());
			int widthPixels= screenWidth;

			// The image is loaded with the screen width as its target size. A null result means it
			// could not be decoded, which shows the unsupported-image toast.
			final Bitmap backgroundBitmap= mLoader.load(filePath,widthPixels);
			if(backgroundBitmap!=null){
				ProcessImageTask task= new ProcessImageTask();
				task.execute(backgroundBitmap);
			}
			else{
				Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			}

		}
		if (requestCode == textRequestCode) {
			// The text icon is reset whether the text editor returned a result or was cancelled.
			textButtonImage.setBackgroundResource(R.drawable.text);
			if (resultCode == Activity.RESULT_OK) {
				addTextFromIntent(data);
			}
		}
		if (requestCode == shareRequestCode) {
			// Returning from the share screen clears the 10-second save debounce.
			lastSaveTime=0;
		}

	}

	@Override
	public void onBackPressed() {
		// When the ad popup is open, back closes it and requests new ads instead of leaving the
		// screen.
		if (popupLayout.getVisibility() == View.VISIBLE) {
			loadNativeAds();
			popupAdContainer.removeAllViews();
			popupLayout.setVisibility(View.GONE);
			isPopupShown=false;
			adClipArt.checkadVisibility(isPopupShown);
		} else {


			// Leaving the screen frees the mask and overlay bitmaps, drops the photo views and
			// clears the view tree. Each recycle is guarded so that a bitmap is never recycled
			// twice.
			super.onBackPressed();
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
			if (pipBitmap != null && !pipBitmap.isRecycled()) {
				pipBitmap.recycle();
				pipBitmap = null;
			}
			photoView1 = null;
			photoView2 = null;
			photoView3 = null;
			photoView4 = null;
			View root=findViewById(R.id.parent);
			recycleViews(root);
			System.gc();

		}
	}

	/**
	 * Handles every toolbar and popup button. Clicks are ignored while the sticker fragment is
	 * visible or the ad popup is open, and each handled button highlights its own icon and resets
	 * the others.
	 */
	@Override
	public void onClick(View view) {
		Fragment fragment = getFragmentManager().findFragmentByTag("stickerFragment");
		if((fragment == null || !fragment.isVisible())  &&  !isPopupShown){
			if(view.getId()==R.id.Pipframe_btn){
				disableAllClipArts();
				pipFrameGallery.setVisibility(View.VISIBLE);
				backgroundGallery.setVisibility(View.GONE);
				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframegreen);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
				stickerButtonImage.setBackgroundResource(R.drawable.sticker);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
				textButtonImage.setBackgroundResource(R.drawable.text);

			}
			if(view.getId()==R.id.ChangeBackground_btn){
				disableAllClipArts();
				pipFrameGallery.setVisibility(View.GONE);
				backgroundGallery.setVisibility(View.VISIBLE);
				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackgroundgreen);
				stickerButtonImage.setBackgroundResource(R.drawable.sticker);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
				textButtonImage.setBackgroundResource(R.drawable.text);

			}


			if(view.getId()==R.id.Sticker_btn){
				disableAllClipArts();
				StickerFragment stickerFragment=new StickerFragment();
				stickerFragment.setOnStickerGridClickListner(EditorActivity_4Grid.this);
				getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder,stickerFragment,"stickerFragment").commit();

				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
				stickerButtonImage.setBackgroundResource(R.drawable.stickergreen);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
				textButtonImage.setBackgroundResource(R.drawable.text);

			}
			if(view.getId()==R.id.Mirror_btn){

				// Flips inflateLayout horizontally by toggling scaleX between -1 and 1 and
				// mirrorState between 1 and 0.
				if(mirrorState==0){
					inflateLayout.setScaleX(-1.0f);
					mirrorState=mirrorState+1;
				}
				else{
					inflateLayout.setScaleX(1.0f);
					mirrorState=mirrorState-1;
				}


				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
				stickerButtonImage.setBackgroundResource(R.drawable.sticker);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirrorgreen);
				textButtonImage.setBackgroundResource(R.drawable.text);
			} 

			if(view.getId()==R.id.Text_btn){
				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
				stickerButtonImage.setBackgroundResource(R.drawable.sticker);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
				textButtonImage.setBackgroundResource(R.drawable.textgreen);
				disableAllClipArts();
				Intent intent=new Intent(EditorActivity_4Grid.this, TextActivity.class);
				startActivityForResult(intent, textRequestCode);

			}

			if(view.getId()==R.id.save_Layout){
				pipFrameButtonImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButtonImage.setBackgroundResource(R.drawable.changebackground);
				stickerButtonImage.setBackgroundResource(R.drawable.sticker);
				mirrorButtonImage.setBackgroundResource(R.drawable.mirror);
				textButtonImage.setBackgroundResource(R.drawable.text);
				// Saves are limited to one every 10 seconds. A save accepted at 50,000 ms elapsed
				// causes a tap at 57,000 ms (difference 7,000) to be ignored.
				if (SystemClock.elapsedRealtime() - lastSaveTime < 10000) return;
				lastSaveTime= SystemClock.elapsedRealtime();
				// Deselecting clip art first keeps its selection state out of the saved image.
				disableAllClipArts();
				SaveCollageTask task=new SaveCollageTask();
				task.execute();
			}
			// Stops the pulse, hides and disables the popup button, opens the popup and inflates
			// the layout for whichever ad format arrived last.
			if(view.getId() == R.id.popupButton){
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButton.clearAnimation();
				popupButton.setVisibility(View.INVISIBLE);
				popupButton.setEnabled(false);
				popupLayout.setVisibility(View.VISIBLE);
				isPopupShown=true;
				adClipArt.checkadVisibility(isPopupShown);
				if(popupLayout.getVisibility() == View.VISIBLE){
					if (appInstallAdLoaded){
						NativeAppInstallAdView  adView1 =(NativeAppInstallAdView)getLayoutInflater()
								.inflate(R.layout.ad_app_install_popup, null);

						populateAppInstallAd(appInstallAd, adView1);
						popupAdContainer.removeAllViews();
						popupAdContainer.addView(adView1);
					} else {
						NativeContentAdView  adView2 = (NativeContentAdView)getLayoutInflater()
								.inflate(R.layout.native_content_ads, null);

						populateContentAd(contentAd, adView2);
						popupAdContainer.removeAllViews();
						popupAdContainer.addView(adView2);
					}
				}
			}

		}
	}

	/**
	 * Sets up the ad resources and ad views, reads the four image paths and the layout index,
	 * sizes the main frame as a square, and starts loading the images. Missing paths end the
	 * screen at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		maskImageOne = getResources().obtainTypedArray(R.array.maskImageOne_4GridPip);
		maskImageTwo = getResources().obtainTypedArray(R.array.maskImageTwo_4GridPip);
		maskImageThree = getResources().obtainTypedArray(R.array.maskImageThree_4GridPip);
		maskImageFour = getResources().obtainTypedArray(R.array.maskImageFour_4GridPip);
		pipFrameSmallImages = getResources().obtainTypedArray(R.array.pipFrameSmallImages_4GridPip);
		pipImages = getResources().obtainTypedArray(R.array.pipImages_4GridPip);

		backgroundSmallImages = getResources().obtainTypedArray(R.array.backgroundSmallImages_AllPipGrid);

		
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		popupAdContainer = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		popupLayout =  (LinearLayout) findViewById(R.id.layoutContainer);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		popUpImageView = (ImageView) findViewById(R.id.popUpImageView);


		context=this;
		resources=context.getResources(); 


		ArrayList<String> imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);
		if (imagePathList != null) {
			// Exactly four paths are accepted. Any other count leaves the paths null, and the
			// check further down shows a toast and finishes.
			if(imagePathList.size() == 4){
				imagePath1 = imagePathList.get(0);
				imagePath2 = imagePathList.get(1);
				imagePath3 = imagePathList.get(2);
				imagePath4 = imagePathList.get(3);
			}
		}
		
		display = getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();

		bindViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				loadInterstitialAd(); // load a new ad
			}

		});

		// The main frame is made screenWidth by screenWidth, so the saved collage is square.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mainFrame.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		mainFrame.setLayoutParams(params);
		if (imagePath1 != null && imagePath2 != null && imagePath3 != null && imagePath4 != null) {
			loadImages();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		}

		adClipArt = new ClipArt(context);

		// The popup icon is 0.8 times the width of the save drawable on both sides. A 100 px wide
		// drawable gives an 80×80 icon.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int)(bm.getWidth()*0.8);
		layoutParams.height= (int)(bm.getWidth()*0.8);
		popUpImageView.setLayoutParams(layoutParams);
		popupLayout.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);

		// Repeating the animation indefinitely keeps the popup button pulsing until it is clicked.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAds();

	}

	/**
	 * Passes the event down one slot: to slot 3 when slot 4 holds a photo, otherwise to slot 2 or
	 * slot 1 by the same check. It returns false, so the event is never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (maskLayout4.getChildCount() > 0 && maskLayout4.getChildAt(0) instanceof DraggablePhotoView) {
			dispatchTouchToPhoto(maskLayout3, event);
		} else if (maskLayout3.getChildCount() > 0 && maskLayout3.getChildAt(0) instanceof DraggablePhotoView) {
			dispatchTouchToPhoto(maskLayout2, event);
		} else if (maskLayout2.getChildCount() > 0 && maskLayout2.getChildAt(0) instanceof DraggablePhotoView) {
			dispatchTouchToPhoto(maskLayout1, event);
		}

		return false;
	}


	@Override
	public void stickerOnCancel() {

	}


	/**
	 * Decodes the chosen sticker resource, adds it as clip art and un-highlights the sticker icon.
	 */
	@Override
	public void stickerOnClick(int ResourceID) {
		
		Bitmap stickerBit=BitmapFactory.decodeResource(getResources(), ResourceID);
		addStickerClipArt(this,stickerBit);
		stickerButtonImage.setBackgroundResource(R.drawable.sticker);
	}

	/**
	 * Saves the main frame as a PNG, has the media scanner index it, then opens the share screen
	 * if the file exists.
	 */
	private class SaveCollageTask extends AsyncTask<String, String, String > {

		File savedFile;
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_4Grid.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String appDirectory="/Collage Grid/";
			// A random UUID name keeps each save from overwriting an earlier one.
			String fname = UUID.randomUUID().toString()+ ".png";
			final FrameLayout draftView=mainFrame;
			final File file1 = new File( Environment.getExternalStorageDirectory() +appDirectory,fname);
			// The collage is drawn on the UI thread, the only one that may draw it.
			ActivityHelper.runOnUiThreadAndWait(EditorActivity_4Grid.this, new Runnable() {
				public void run() {
					saveLayoutAsPng(draftView, file1.toString());
				}
			});
			savedFile=file1;
			// Scanning registers the new file with the media store. Nothing is done on completion.
			MediaScannerConnection.scanFile(context, new String[] { file1.toString() } , null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			System.gc();

			// saveLayoutAsPng deletes the file when the write fails, so this check stops the share
			// screen from opening on a failed save.
			if(savedFile.exists()){

				Uri uri = Uri.fromFile(savedFile);
				if(uri!=null){
					openShareScreen(uri);
				}
			}
		}
	}


	/**
	 * Centre-crops a bitmap to a square, blurs it and shows it as the background; a null result
	 * shows a retry toast.
	 */
	private class ProcessImageTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {

	    ProgressDialog progressDialog = new ProgressDialog(EditorActivity_4Grid.this);

	    @Override
	    protected void onPreExecute() {
	        progressDialog.setCancelable(false);
	        progressDialog.setMessage("Loading...");
	        progressDialog.show();
	    }

	    @Override
	    protected Bitmap doInBackground(Bitmap... params) {

	        Bitmap sourceBackgroundBitmap = params[0];

	        Bitmap croppedImage = cropToSquare(sourceBackgroundBitmap);
	        BlurFilter blurEffect = new BlurFilter();
	        // BlurFilter is called with 35 on the cropped square. Cropping first means only the
	        // square area is blurred.
	        Bitmap resultBitmap = blurEffect.blur(croppedImage, 35);
	        return resultBitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        progressDialog.dismiss();
	        if (result != null) {
	            backgroundImageView.setImageBitmap(result);
	        } else {
	            Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
	        }
	    }
	}

	/**
	 * Loads the four photos in the background, then on the UI thread builds the photo views,
	 * applies the starting masks, fills both galleries and sets a blurred first photo as the
	 * background.
	 */
	class LoadImagesTask extends AsyncTask<String, String, String> {
		Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
		ProgressDialog pd = new ProgressDialog(EditorActivity_4Grid.this);

		@Override
		protected void onPreExecute() {
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			BitmapLoader mLoader1 = new BitmapLoader(context);
			// The target size is two-thirds of the screen width: 1080 / 1.5 gives 720.
			bitmap1 = mLoader1.load(imagePath1, (int)(screenWidth/1.5f));
			BitmapLoader mLoader2 = new BitmapLoader(context);
			bitmap2 = mLoader2.load(imagePath2 ,(int)(screenWidth/1.5f));
			BitmapLoader mLoader3 = new BitmapLoader(context);
			bitmap3 = mLoader3.load(imagePath3 ,(int)(screenWidth/1.5f));
			BitmapLoader mLoader4 = new BitmapLoader(context);
			bitmap4 = mLoader4.load(imagePath4 ,(int)(screenWidth/1.5f));

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// All four bitmaps must load. If any is null, the screen shows a toast and finishes.
			if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {
				photoView1 = new DraggablePhotoView(context, bitmap1);
				photoView2 = new DraggablePhotoView(context, bitmap2);
				photoView3 = new DraggablePhotoView(context, bitmap3);
				photoView4 = new DraggablePhotoView(context, bitmap4);
				// View.generateViewId exists from API 17. Older versions use fixed ids 1 to 4, and
				// either way the ids are kept for the hit test in DraggablePhotoView.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
					maskViewId1 = View.generateViewId();
					photoView1.setId(maskViewId1);

					maskViewId2 = View.generateViewId();
					photoView2.setId(maskViewId2);

					maskViewId3 = View.generateViewId();
					photoView3.setId(maskViewId3);

					maskViewId4 = View.generateViewId();
					photoView4.setId(maskViewId4);

				}else{
					photoView1.setId(1);
					maskViewId1=1;
					photoView2.setId(2);
					maskViewId2=2;
					photoView3.setId(3);
					maskViewId3=3;
					photoView4.setId(4);
					maskViewId4=4;
				}

				// Each mask comes from its typed array at gridPosition, so all five resources
				// share that index.
				maskBitmap1 = BitmapFactory.decodeResource(resources, maskImageOne.getResourceId(gridPosition, 0));
				maskBitmap2 = BitmapFactory.decodeResource(resources, maskImageTwo.getResourceId(gridPosition, 0));
				maskBitmap3 = BitmapFactory.decodeResource(resources, maskImageThree.getResourceId(gridPosition, 0));
				maskBitmap4 = BitmapFactory.decodeResource(resources, maskImageFour.getResourceId(gridPosition, 0));
				pipBitmap = BitmapFactory.decodeResource(resources, pipImages.getResourceId(gridPosition, 0));

				setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
						new BitmapDrawable(resources, maskBitmap2),
						new BitmapDrawable(resources, maskBitmap3),
						new BitmapDrawable(resources, maskBitmap4),
						new BitmapDrawable(resources, pipBitmap));

				// The galleries are filled only now because their click handlers call
				// setMaskDrawables, which needs the photo views created above.
				populatePipFrameGallery();
				populateBackgroundGallery();
				new ActivityHelper().setup(EditorActivity_4Grid.this);

				// The first photo, cropped and blurred, becomes the starting background.
				if (bitmap1 != null) {
					ProcessImageTask task= new ProcessImageTask();
					task.execute(bitmap1);
				}
			} else {
				Toast.makeText(context,getResources().getString( R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				finish();
			}

		}

	}
	/**
	 * Draws one photo in a slot and turns touch gestures into translation, rotation and scale.
	 * Being an inner class, it reads the activity's popup flag, slot ids and mask layouts.
	 */
	public  class DraggablePhotoView extends View implements View.OnTouchListener {
		// Transformations
		private Matrix matrix = new Matrix();
		Paint paint;
		/**
		 * Position of the bitmap's centre in view coordinates.
		 */
		private Vector2D translation = new Vector2D();
		/**
		 * Multiplied by the ratio of finger spacing on each two-pointer move; it starts at 1.0.
		 */
		private float scale = 1.0f;
		/**
		 * Kept in radians; onDraw converts it to degrees.
		 */
		private float rotation = 0.0f;
		public PointerTracker touchTracker = new PointerTracker(2);

		// Initialization
		private boolean initialized = false;

		// Bitmaps + Dimensions
		private final Bitmap bitmap;
		private final int bitmapWidth;
		private final int bitmapHeight;

		// Touches
		private Vector2D firstPoint = null;
		private Vector2D secondPoint = null;
		private Vector2D firstPrevPoint = null;
		private Vector2D secondPrevPoint = null;

		/**
		 * Creates a view that draws the given bitmap and lets the user move, rotate and scale it.
		 */
		public DraggablePhotoView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Converts radians to degrees
		 * 
		 * @param radians
		 * @return degrees
		 */
		private float toDegrees(float radians) {
			// For example, π/2 radians gives 90 degrees.
			return (float) (radians * 180 / Math.PI);
		}

		/**
		 * Draw method
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The view's size is only known once it has been laid out, so the photo is centred on
			// the first draw.
			if (!initialized) {
				int centerX = this.getWidth() / 2;
				int centerY = this.getHeight() / 2;
				translation.set(centerX, centerY);
				initialized = true;
			}
			// The matrix moves the bitmap's centre to the origin, rotates, scales, then moves it
			// to the translation point. This order makes rotation and scaling pivot around the
			// photo's centre.
			matrix.reset();
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(translation.getX(), translation.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		/**
		 * Touch Listener
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With the popup open the touch is still consumed (true is returned below), but
			// nothing changes.
			if(!isPopupShown){
				boolean matchFound=false;
				disableAllClipArts();

				/*If view id is 4 */
				if(v.getId() == maskViewId4){
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					// The bounds are strict, so a touch on row or column 0 or beyond the view's
					// size never counts as a hit.
					if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){
						Bitmap maskMap = maskLayout4.getMaskBitmap();
						int color = maskMap.getPixel(touchX, touchY);
						// A pixel value of 0 is fully transparent; any other value counts as being
						// inside the mask.
						if(color != 0) {
							matchFound=true;
						}
					}
					if (matchFound)
						matchFound=false;
					else
						return false;
				}

				/*If view id is 3 */
				if(!matchFound && v.getId() == maskViewId3){
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){
						Bitmap maskMap = maskLayout3.getMaskBitmap();
						int color = maskMap.getPixel(touchX, touchY);
						if(color != 0) {
							matchFound=true;
						}
					}
					if (matchFound)
						matchFound=false;
					else
						return false;
				}

				/*If view id is 2 */
				if(!matchFound && v.getId() == maskViewId2){
					int x = (int) event.getX();
					int y = (int) event.getY();
					if(x>0 && y>0 && x<v.getWidth() && y<v.getHeight()){
						Bitmap maskMap = maskLayout2.getMaskBitmap();
						int color = maskMap.getPixel(x, y);
						if(color != 0) {
							matchFound=true;
						}
					}
					if (matchFound)
						matchFound=false;
					else
						return false;
				}

				/*If view id is 1 */

				if(!matchFound && v.getId() == maskViewId1){
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){
						Bitmap maskMap = maskLayout1.getMaskBitmap();
						int color = maskMap.getPixel(touchX, touchY);
						if(color != 0) {
							matchFound=true;
						}
					}
					if (matchFound)
						matchFound=false;
					else
						return false;
				}


				// The touch points are cleared before each update so that values from an earlier
				// gesture do not carry over.
				firstPoint = null;
				secondPoint = null;
				firstPrevPoint = null;
				secondPrevPoint = null;
				try{
					touchTracker.update(event);

					// One pointer drags the photo by that pointer's movement since the last event.
					if (touchTracker.getPointerCount() == 1) {
						// Drag
						firstPoint = touchTracker.getPosition(0);
						firstPrevPoint = touchTracker.getPrevPosition(0);
						translation.add(touchTracker.getDelta(0));
					} else if (touchTracker.getPointerCount() == 2) {
						// Rotate + Scale
						firstPoint = touchTracker.getPosition(0);
						firstPrevPoint = touchTracker.getPrevPosition(0);
						secondPoint = touchTracker.getPosition(1);
						secondPrevPoint = touchTracker.getPrevPosition(1);

						// Two pointers scale by the change in their distance and rotate by the
						// change in angle of the line between them.
						Vector2D vector = touchTracker.getVector(0, 1);
						Vector2D prevVector = touchTracker.getPrevVector(0, 1);

						float length = vector.length();
						float prevLength = prevVector.length();
						// Skipping when the previous length is 0 avoids dividing by zero. Spacing
						// that goes from 100 to 150 px multiplies the scale by 1.5.
						if (prevLength != 0) {
							scale = (length / prevLength) * scale;
						}
						// The angle is subtracted, so the photo turns in the opposite sense to the
						// value angleBetween returns.
						rotation -= Vector2D.angleBetween(vector, prevVector);
					}
					// Redrawing applies the new transform through onDraw.
					invalidate();
				}catch(Throwable ignored){

				}
			}
			// A touch that passes the mask test is always consumed, so later events of the same
			// gesture keep coming to this photo.
			return true;
		}

		
	
	}
}

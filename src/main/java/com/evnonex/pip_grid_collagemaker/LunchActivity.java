/*
 * Shows a full-screen start screen whose button or gallery panel opens MainActivityStart. When a
 * network is connected it also shows a web panel, and it loads two native ads. onCreate measures
 * the screen, sets up the web view, starts a dialog ad load through refreshAd_dialog and starts an
 * inline native ad through displayNativeAd. The loader callbacks store the latest ad and the
 * adloaded and isNativeInstall_dialog flags. showExitDialog, opened by the back key, reads those
 * fields to decide which ad layout, if any, to fill. Store links go out through actionView, which
 * checks connectivity first.
 */
package com.evnonex.pip_grid_collagemaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class LunchActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate only when this activity is the task root. The ad code and displayNativeAd
	 * use it, so they must not run before that assignment.
	 */
	private Context context;
	// Ads
	private AdChoicesView adChoicesView;
	/**
	 * The current inline ad; onAdLoaded ignores a callback for any other instance.
	 */
	private NativeAd nativeAd;
	private LayoutInflater inflater;
	private LinearLayout adView;
	private LinearLayout nativeAdContainer;

	/**
	 * Latest dialog ads. isNativeInstall_dialog records which of the two the most recent
	 * successful load filled, so showExitDialog reads the matching field.
	 */
	private NativeContentAd adviewNativeContent_dialog;
	private NativeAppInstallAd adviewNative_dialog;
	boolean isNativeInstall_dialog;
	Display display;
	/**
	 * Screen size in pixels from the default display, taken once in onCreate and used for the web
	 * panel and ad container heights.
	 */
	private int width, height;
	private ScrollView scrollView;
	private LinearLayout layoutGallery;
	WebView webView;
	private TextView startText;
	LinearLayout startlayout;
	/**
	 * Start page shown in the web panel; it is reloaded whenever a link inside it is tapped.
	 */
	String URL1 = "http://www.ads-host.example/BadgeAd/Android/startadsnew.php?id=com.evnonex.pip_grid_collagemaker";

	/**
	 * Set by either loader callback and cleared on a failed load; showExitDialog fills the ad area
	 * only when it is true.
	 */
	boolean adloaded = false;
	/**
	 * Static, so all instances share it; displayNativeAd points it at the container's params and
	 * edits their height in place.
	 */
	static ViewGroup.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature and fullscreen flags come before setContentView, since window
		// features must be requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lunch_activity);

		// When the activity is started into a task that already has activities beneath it, it
		// closes at once and none of the setup below runs.
		if (!isTaskRoot()) {
			finish();

		} else {

			context = this;

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			display = wm.getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			height = displaymetrics.heightPixels;

			scrollView = (ScrollView) findViewById(R.id.scrollView);
			scrollView.smoothScrollTo(0, 0);

			ImageButton btngallery = (ImageButton) findViewById(R.id.btnStart);
			webView = (WebView) findViewById(R.id.webView);

			startText = (TextView) findViewById(R.id.startText);
			Typeface type = Typeface.createFromAsset(getAssets(),
					"fonts/roboto_light.ttf");
			startText.setTypeface(type);

			btngallery.setOnClickListener(this);

			layoutGallery = (LinearLayout) findViewById(R.id.layoutGallery);
			layoutGallery.setOnClickListener(this);

			// Any exception during web setup is swallowed, and the rest of onCreate still runs.
			try {
				// When offline, the web panel is hidden instead of loading.
				if (isConnectedToInternet()) {

					ViewGroup.LayoutParams params = webView.getLayoutParams();
					// Panel height is 72% of screen width, e.g. 1080 px wide gives 1080*72/100 =
					// 777 px.
					params.height = (width * 72) / 100;
					webView.setLayoutParams(params);
					// JavaScript plus wide viewport and overview mode let the page scale to the
					// panel width.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.loadUrl(URL1);
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.setVisibility(View.VISIBLE);

					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							String pickedUrl = url.replace(
									"market://details?id=", "");
							// Reloads the start page so the panel does not stay on the tapped
							// link.
							webView.loadUrl(URL1);
							actionView("market://details?id=" + pickedUrl);
							// Handled here, so the web view stays on the start page.
							return true;
						}
					});
				} else {
					webView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			// Starts the dialog ad load early so an ad may be ready when the exit dialog opens.
			refreshAd_dialog();

			// Needs context and height, which are set above.
			displayNativeAd();

		}
	}

	/** Refresh an ad. */
	private void refreshAd_dialog() {
		// Builds a loader that accepts both native formats. Each result replaces the stored ad for
		// its format and sets isNativeInstall_dialog to match, so only the most recent format is
		// shown. The load is asynchronous, so the fields change later, not when this method
		// returns.
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

				adloaded = true;

				isNativeInstall_dialog = true;
				adviewNative_dialog = appInstallAd;

			}

		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

			@Override
			public void onContentAdLoaded(NativeContentAd contentAd) {

				adloaded = true;

				isNativeInstall_dialog = false;
				adviewNativeContent_dialog = contentAd;

			}
		});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(
				true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

				// A failure hides the ad area in the next dialog even if an earlier ad is still
				// stored.
				adloaded = false;

			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().
		build());
	}

	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, not auto-repeats, starts a new ad load and opens the
		// dialog. The dialog uses the ad already stored, because the new load finishes later. The
		// event then goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			refreshAd_dialog();
			showExitDialog("Thanks for using this app",
					"Would you like to try more?", "No", "Yes");

		}
		return super.onKeyDown(keyCode, event);
	}

	public void showExitDialog(String title, String stringmessage,
			String yesstring, String nostring) {

		// Full-screen, untitled dialog drawn over the activity from pic_reset_dialog.
		final Dialog exit_dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		exit_dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_box);
		exit_dialog.setContentView(R.layout.pic_reset_dialog);

		FrameLayout frameLayout_dialog = (FrameLayout) exit_dialog
				.findViewById(R.id.popup_adplaceholder_dialog);
		LinearLayout layoutcontainer_dialog = (LinearLayout) exit_dialog
				.findViewById(R.id.layoutContainer_dialog);
		View bottomline = exit_dialog.findViewById(R.id.bottomline);

		// Without a loaded ad, the ad container and divider keep whatever visibility the layout
		// defines.
		if (adloaded) {

			layoutcontainer_dialog.setVisibility(View.VISIBLE);
			bottomline.setVisibility(View.VISIBLE);

			// Picks the layout for whichever format loaded last; removeAllViews leaves only one ad
			// in the placeholder.
			if (isNativeInstall_dialog) {

				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.ad_app_install_popup_dialog, null);
				populateAppInstallAdView_dialog(adviewNative_dialog, adView);
				frameLayout_dialog.removeAllViews();
				frameLayout_dialog.addView(adView);

			} else {

				NativeContentAdView adViewContent = (NativeContentAdView) getLayoutInflater()
						.inflate(R.layout.native_content_ads_dialog, null);
				showNativeContentAd_dialog(adviewNativeContent_dialog,
						adViewContent);
				frameLayout_dialog.removeAllViews();
				frameLayout_dialog.addView(adViewContent);

			}
		}

		TextView text, alerttitle;
		text = (TextView) exit_dialog.findViewById(R.id.pic_reset_txt);
		alerttitle = (TextView) exit_dialog.findViewById(R.id.pic_reset_confirm);

		text.setText(stringmessage);
		alerttitle.setText(title);

		TextView dialog_yesbtn = (TextView) exit_dialog
				.findViewById(R.id.pic_dialog_yes);
		TextView dialog_nobtn = (TextView) exit_dialog
				.findViewById(R.id.pic_dialog_no);

		// Labels follow the argument order. The back-key call puts "No" on pic_dialog_yes, which
		// just closes the activity, and "Yes" on pic_dialog_no, which opens a store search before
		// closing.
		dialog_yesbtn.setText(yesstring);
		dialog_nobtn.setText(nostring);

		dialog_yesbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit_dialog.dismiss();
				finish();
			}
		});

		dialog_nobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit_dialog.dismiss();
				// Opens a store search through actionView; the activity finishes whether or not
				// that works.
				actionView("market://search?q=pub:Sample Publisher");
				finish();

			}
		});

		exit_dialog.show();
		// Tapping outside the dialog dismisses it without finishing the activity.
		exit_dialog.setCanceledOnTouchOutside(true);
	}

	private void populateAppInstallAdView_dialog(
			NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		// The video callback only forwards to the default end handling.
		VideoController vc = nativeAppInstallAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline_dialog));

		RelativeLayout.LayoutParams paramsrequestPopup = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Media height is the display height divided by 3.5, e.g. 1920 px gives 548 px.
		paramsrequestPopup.height = (int) (display.getHeight() / 3.5f);

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image_dialog);
		mediaView.setLayoutParams(paramsrequestPopup);
		adView.setMediaView(mediaView);

		// Register the view used for each individual asset.
		adView.setBodyView(adView
				.findViewById(R.id.popup_appinstall_body_dialog));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action_dialog));
		adView.setIconView(adView
				.findViewById(R.id.popup_appinstall_app_icon_dialog));

		// Populate the app install ad view with the ad assets.
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
				.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());

		// setNativeAd comes last, after each asset view is registered and filled.
		adView.setNativeAd(nativeAppInstallAd);
	}

	private void showNativeContentAd_dialog(
			NativeContentAd nativeContentAd,
			NativeContentAdView adViewForNativeContentAdView) {
		RelativeLayout.LayoutParams paramsrequestPopup = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Same height rule as the app install dialog, applied here to the content image.
		paramsrequestPopup.height = (int) (display.getHeight() / 3.5f);

		View imageContainerView = adViewForNativeContentAdView
				.findViewById(R.id.contentAdsImage_dialog);
		imageContainerView.setLayoutParams(paramsrequestPopup);

		adViewForNativeContentAdView
				.setHeadlineView(adViewForNativeContentAdView
						.findViewById(R.id.contentAdsTitle_dialog));
		adViewForNativeContentAdView.setBodyView(adViewForNativeContentAdView
				.findViewById(R.id.contentAdsBody_dialog));
		adViewForNativeContentAdView.setImageView(adViewForNativeContentAdView
				.findViewById(R.id.contentAdsImage_dialog));
		adViewForNativeContentAdView
				.setCallToActionView(adViewForNativeContentAdView
						.findViewById(R.id.contentAction_dialog));
		adViewForNativeContentAdView.setLogoView(adViewForNativeContentAdView
				.findViewById(R.id.contentAdsLogo_dialog));

		((TextView) adViewForNativeContentAdView.getHeadlineView())
				.setText(nativeContentAd.getHeadline());
		((TextView) adViewForNativeContentAdView.getBodyView())
				.setText(nativeContentAd.getBody());
		((Button) adViewForNativeContentAdView.getCallToActionView())
				.setVisibility(View.VISIBLE);
		((Button) adViewForNativeContentAdView.getCallToActionView())
				.setText(nativeContentAd.getCallToAction());
		((TextView) adViewForNativeContentAdView.getCallToActionView())
				.setText(nativeContentAd.getCallToAction());

		com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd
				.getLogo();

		// Some native ads don't have a logo.
		if (logoImage == null) {
			adViewForNativeContentAdView.getLogoView().setVisibility(View.GONE);

		} else {
			((ImageView) adViewForNativeContentAdView.getLogoView())
					.setImageDrawable(logoImage.getDrawable());
			adViewForNativeContentAdView.getLogoView().setVisibility(
					View.VISIBLE);

		}

		// Some ads don't have image assets.
		List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd
				.getImages();

		// Only the first image is used; with none, the image view keeps what the layout shows.
		if (images.size() > 0) {
			((ImageView) adViewForNativeContentAdView.getImageView())
					.setImageDrawable(images.get(0).getDrawable());
		}

		adViewForNativeContentAdView.setNativeAd(nativeContentAd);
	}

	@Override
	public void onClick(View v) {
		// Both the start button and the gallery panel open MainActivityStart. This activity is not
		// finished, so back returns here.
		switch (v.getId()) {
		case R.id.btnStart:
		case R.id.layoutGallery:
			Intent i = new Intent(this, MainActivityStart.class);
			startActivity(i);

			break;

		default:
			break;
		}

	}

	private void actionView(String url) {
		// When offline, a toast is shown in place of the intent. Any exception from startActivity,
		// such as no app handling the URI, is swallowed.
		if (isConnectedToInternet()) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "Please Check Internet Connection..",
					Toast.LENGTH_SHORT).show();
		}

	}

	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// Returns true at the first network in the CONNECTED state. No service, a null
				// array or any exception all give false.
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Ads
	private void showNativeAd() {
		// Each call creates a new ad and replaces the field, so the identity check in onAdLoaded
		// ignores callbacks from older instances.
		nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
		nativeAd.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onLoggingImpression(Ad arg0) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Stale or cleared ads are ignored.
				if (nativeAd == null || nativeAd != ad) {
				} else {

					// Drops any earlier view registration before the layout is inflated and
					// registered again.
					nativeAd.unregisterView();
					// Add the Ad view into the ad container.
					adView = (LinearLayout) inflater.inflate(
							R.layout.ad_unit_new, nativeAdContainer);
					// inflate with a non-null root attaches ad_unit_new to nativeAdContainer and
					// returns the container. adView is therefore the container itself, and
					// inflateAd searches it.
					inflateAd(nativeAd, adView, context);
					// Create a AdChoices icon and add it to my view
					if (adChoicesView == null) {
						// Only one AdChoices view is created per activity, and it is placed first
						// in the container.
						adChoicesView = new AdChoicesView(context, nativeAd,
								true);
						adView.addView(adChoicesView, 0);
					}

					nativeAd.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {

							}
							// Returning false leaves the touch to the ad's own click handling.
							return false;
						}
					});

				}
			}

			@Override
			public void onAdClicked(Ad arg0) {

			}
		});

		nativeAd.loadAd();
	}

	public static void inflateAd(NativeAd nativeAd, View adView, Context context) {

		// Static, so all state comes from the arguments. It fills the text and icon, sizes the
		// media view, then registers the whole view for clicks.
		ImageView nativeAdIcon = (ImageView) adView
				.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView
				.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView
				.findViewById(R.id.nativeAdBody);

		com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView
				.findViewById(R.id.nativeAdMedia);

		Button nativeAdCallToAction = (Button) adView
				.findViewById(R.id.nativeAdCallToAction);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(adView.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Download and display the ad icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// Size the media view to the cover image.
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		int screenWidth;
		int screenHeight;
		int imageWidth;
		int imageHeight;

		// Width of the ad's cover image in pixels
		imageWidth = adCoverImage.getWidth();

		// Height of the ad's cover image in pixels
		imageHeight = adCoverImage.getHeight();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		// The media view spans the screen width, with its height scaled to the cover's aspect
		// ratio and capped at a third of screen height. With 1080 x 1920 px and a 1200x628 cover,
		// 1080/1200*628 = 565, under the 640 cap. A zero image width makes the division infinite,
		// the int cast gives Integer.MAX_VALUE, and the cap applies.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth,
				Math.min((int) (((double) screenWidth / imageWidth) * imageHeight),
						screenHeight / 3));
		nativeAdMedia.setLayoutParams(layoutParams);

		nativeAdMedia.setNativeAd(nativeAd);

		// Register the ad view to listen for clicks.
		nativeAd.registerViewForInteraction(adView);
	}

	void displayNativeAd() {
		// show ads
		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

		// Edits the container's existing params in place during onCreate, before the first layout,
		// so no setLayoutParams call follows.
		layoutParams = nativeAdContainer.getLayoutParams();

		int pixel = dpToPx(50);
		// Container height is a third of screen height plus 1.5 times 50 dp plus 15 px. At 1920 px
		// and density 3: 640 + 150 + 75 + 15 = 880 px.
		int addHeight = (height / 3) + pixel + pixel / 2 + 15;

		layoutParams.height = addHeight;
		// request ad
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs after inflater is set, because the load callback inflates with it.
		showNativeAd();
	}

	public static int dpToPx(int dp) {
		// Uses the system display density and truncates, e.g. 50 dp at density 2.625 gives 131 px.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);
	}

}

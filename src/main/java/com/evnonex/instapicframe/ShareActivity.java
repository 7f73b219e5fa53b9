/*
 * Shows a picture received as the intent's data URI, lets the user lay text and sticker bitmaps
 * over it as ClipArt views inside mFrameLayout, then captures that layout as a JPEG and opens
 * Photoshare with the file's URI. A native ad loads in the background; when it arrives, a pulsing
 * button appears, and tapping it shows the ad in an overlay. The flag IsNativeAdVisible is shared
 * state: while it is true, the action handler returns early, touches and ClipArt clicks skip
 * disableall, and the ClipArt held in the field ca is told through checkadVisibility. Text comes
 * back from TextActivity through onActivityResult and stickers come back through the
 * StickerGridClickListner callback; both end in AddBitmapOnFramelayout. An interstitial is
 * requested when sharing starts and is shown when the share screen returns.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import com.evnonex.watermark.StickerFragment;
import com.evnonex.watermark.TextActivity;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Acts as the touch listener for mFrameLayout and as the callback target for StickerFragment's
 * grid.
 */
public class ShareActivity extends Activity implements View.OnTouchListener, StickerFragment.StickerGridClickListner
{

	Animation animation;
	ImageView popUpImageView;
	private LinearLayout requestPopup;
	FrameLayout frameLayout;
	LinearLayout layoutContainer;
	ClipArt ca;

	/**
	 * Set to true when the ad button is clicked and back to false by back or by the ad's close
	 * button; while true, editing actions are ignored.
	 */
	private boolean IsNativeAdVisible = false;

	Display display;

	/**
	 * Compared with the integer parsed from a clicked view's tag in shreStkrTxtClick; any other
	 * tag value does nothing.
	 */
	private final int ADD_TEXT = 600;
	private final int ADD_STICKER = 601;
	private final int SHARE_FRAME = 602;

	private final String INTENT_FINAL_IMAGE_URI = "final_img_path";

	private NativeAppInstallAd adviewNative;
	private NativeContentAd adviewNativeContent;
	/**
	 * Written by whichever ad-loaded callback fired last, and read by the popup click to choose
	 * between adviewNative and adviewNativeContent, so the chosen field is the one that callback
	 * stored.
	 */
	boolean isNativeInstall = false;


	private final String NATIVE_AD_ID = "YOUR_NATIVE_AD_PLACEMENT_ID";
	private final int REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT = 30;

	private final int REQUEST_FOR_TEXT = 1;
	private final int BASELINE_HEIGHT = 600;
	private FrameLayout mFrameLayout;
	/**
	 * Points at mFrameLayout's drawing cache, which the view owns; callGc drops this reference and
	 * destroys the cache once the image is written.
	 */
	private Bitmap mFinalBitmap = null;
	/**
	 * mTextImage keeps only the most recent text bitmap, so onDestroy recycles just that one;
	 * earlier ones stay reachable only through their ClipArt views.
	 */
	private Bitmap mBitmap = null, mTextImage = null;
	private ImageView mImageView;
	private TextView mAddTextView, mStickerTextView, mShareTextView, mTopTextView;
	private int mCurrentApiVersion;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Screen size in pixels, read once here; used as ClipArt bounds on API 17 and up and to size
	 * ad media, for example a 1920 px height gives 1920 / 3.5 = 548 px.
	 */
	private int mHeight;
	private int mWidth;
	private String mImagePath;
	private InterstitialAd mInterstitial1;
	private AdRequest mAdRequest1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		requestPopup = (LinearLayout) findViewById(R.id.popupButton);
		frameLayout = (FrameLayout) findViewById(R.id.popup_adplaceholder);

		layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

		popUpImageView = (ImageView) findViewById(R.id.popUpImageView);

		mImageView = (ImageView) findViewById(R.id.frameImageview);

		mFrameLayout = (FrameLayout) findViewById(R.id.finalImageLayout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
		mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mHeight = mDisplayMetrics.heightPixels;
		mWidth = mDisplayMetrics.widthPixels;

		// Touches on empty parts of the picture reach onTouch, which deselects every ClipArt.
		mFrameLayout.setOnTouchListener(this);

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");

		mAddTextView = (TextView) findViewById(R.id.text_txt_btn);
		mStickerTextView = (TextView) findViewById(R.id.text_stickertxt);
		mShareTextView = (TextView) findViewById(R.id.text_sharetxt);
		mTopTextView = (TextView) findViewById(R.id.txt_sharestikerpic);

		mAddTextView.setTypeface(type);
		mStickerTextView.setTypeface(type);
		mShareTextView.setTypeface(type);
		mTopTextView.setTypeface(type);
		mInterstitial1 = new InterstitialAd(this);
		mInterstitial1.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mAdRequest1 = new AdRequest.Builder().build();
		// getImage leaves mBitmap null when there is no URI or decoding fails, and the image view
		// is then left without a bitmap.
		getImage();

		if (mBitmap != null)
		{
			mImageView.setImageBitmap(mBitmap);
		}
		// The popup icon is sized from this drawable's width for both sides, so it is square: a
		// 100 px wide drawable gives 110 by 110.
		Bitmap done = BitmapFactory.decodeResource(getResources(), R.drawable.next_btn_insta);
		LinearLayout.LayoutParams paramsrequestPopup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsrequestPopup.width = (int) (done.getWidth() * 1.1);
		paramsrequestPopup.height = (int) (done.getWidth() * 1.1);
		popUpImageView.setLayoutParams(paramsrequestPopup);
		// The ad overlay stays hidden until the ad button is clicked.
		layoutContainer.setVisibility(View.INVISIBLE);

		requestPopup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks are ignored while the sticker grid is on screen.
				if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
				{
				} else
				{

					// The pulse is stopped and the button is hidden and disabled, so the overlay
					// cannot be opened a second time while it shows.
					animation.cancel();
					animation.reset();
					requestPopup.clearAnimation();
					requestPopup.setVisibility(View.INVISIBLE);
					requestPopup.setEnabled(false);
					layoutContainer.setVisibility(View.VISIBLE);
					IsNativeAdVisible = true;
					ca.checkadVisibility(IsNativeAdVisible);
					if (layoutContainer.getVisibility() == View.VISIBLE)
					{
						// Inflates the layout matching the stored ad type, binds it, and replaces
						// whatever ad view the holder had before.
						if (isNativeInstall)
						{
							NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup, null);
							populateAppInstallAdView(adviewNative, adView);
							frameLayout.removeAllViews();
							frameLayout.addView(adView);
						} else
						{

							NativeContentAdView adViewContent = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_content_ads, null);
							showNativeContentAd(adviewNativeContent, adViewContent);
							frameLayout.removeAllViews();
							frameLayout.addView(adViewContent);
						}
					}
				}
			}
		});
		// Makes the pulse that the ad-loaded callbacks start loop until the popup click cancels
		// it.
		animation.setRepeatCount(Animation.INFINITE);
		refreshAd();

		// This ClipArt is never added to a layout here; it only receives checkadVisibility calls,
		// while the ClipArt views that show bitmaps are separate locals made in
		// AddBitmapOnFramelayout.
		ca = new ClipArt(this);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open ad overlay and requests a fresh ad instead of leaving the screen.
		if (layoutContainer.getVisibility() == View.VISIBLE)
		{
			refreshAd();
			frameLayout.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible = false;
			ca.checkadVisibility(IsNativeAdVisible);
		} else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Dispatches the three actions by the clicked view's tag; a tag that is not an integer string
	 * makes parseInt throw NumberFormatException.
	 */
	public void shreStkrTxtClick(View view)
	{
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
		{
			return;
		}
		if (IsNativeAdVisible)
		{
			return;
		}
		int tag = Integer.parseInt(view.getTag().toString());

		Intent first_intent;
		switch (tag)
		{
			case ADD_TEXT:
				disableall();

				first_intent = new Intent(this, TextActivity.class);

				// The reply is handled in onActivityResult under REQUEST_FOR_TEXT.
				startActivityForResult(first_intent, REQUEST_FOR_TEXT);
				break;

			case ADD_STICKER:
				disableall();
				StickerFragment stickerFragment = new StickerFragment();
				stickerFragment.setOnStickerGridClickListner(this);
				// The tag "stickerFragment" is the one the guards look up, and replace keeps at
				// most one fragment in the holder.
				getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
				break;

			case SHARE_FRAME:
				// disableall runs before save, so every ClipArt child is in its disabled state
				// when the layout is captured.
				disableall();
				save();
				break;

			default:
				break;
		}

	}

	/**
	 * Enables and reads the drawing cache of the whole frame, so the photo and every overlay are
	 * flattened into one bitmap.
	 */
	private void save()
	{
		mFrameLayout.setDrawingCacheEnabled(true);

		mFinalBitmap = mFrameLayout.getDrawingCache();

		shareImageToShareKit();
	}

	private void shareImageToShareKit()
	{
		// Loading starts now so the interstitial may be ready when Photoshare returns;
		// onActivityResult shows it only if loaded.
		mInterstitial1.loadAd(mAdRequest1);
		String tempImagePath = saveImage("Collage Grid", 100, mFinalBitmap);
		File file = new File(tempImagePath);
		// saveImage returns the planned path even when writing failed, and removes the file then,
		// so the share screen opens only if the file is really there.
		if (file.exists())
		{
			Uri shareImageUri = Uri.fromFile(file);

			Intent intent = new Intent(this, Photoshare.class);
			intent.setData(shareImageUri);
			intent.putExtra("NativeAdId", "YOUR_SHAREKIT_NATIVE_AD_ID");
			startActivityForResult(intent, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
		}
		System.gc();
	}

	/**
	 * Writes the bitmap as a JPEG at the given quality under external storage, in a folder named
	 * by foldername, with a random UUID file name, so each save makes a new file.
	 */
	private String saveImage(String foldername, int quality, Bitmap myImage)
	{
		String fileName;
		String path = null;
		final String root = Environment.getExternalStorageDirectory() + File.separator + foldername + File.separator;
		final File file = new File(root);
		// The result of mkdirs is not checked; when the folders already exist it just returns
		// false.
		file.mkdirs();
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			fileName = UUID.randomUUID().toString();
			path = root + fileName + ".jpg";
			final File myFile = new File(path);

			// With a fresh UUID name the file normally does not exist yet; in both branches an
			// empty file is created before writing.
			if (!myFile.exists())
			{
				try
				{
					myFile.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} else
			{
				myFile.delete();
				try
				{
					myFile.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				final FileOutputStream fileOutputStream = new FileOutputStream(myFile);
				final BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				try
				{
					myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
					bos.flush();

				} catch (NullPointerException e)
				{
					// No picture was captured: the empty file is removed, so nothing is shared.
					myFile.delete();
				}

				// Closes the stream in both outcomes, including after the bitmap was found null.
				bos.close();
				// Asks the media scanner to index the new file so galleries can list it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(this, new String[] { myFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
				{

					@Override
					public void onScanCompleted(String path, Uri uri)
					{

					}
				});
				// Runs only when the write got this far; a FileNotFoundException skips it and
				// leaves the drawing cache in place.
				callGc();

			} catch (FileNotFoundException e)
			{

			}
		} catch (IOException e)
		{
			// A failed write is removed, so the truncated file is not shared.
			new File(path).delete();
		}
		return path;
	}

	// call garbage collector
	private void callGc()
	{
		// Only acts while mFinalBitmap is set, so a second call does nothing; destroying the cache
		// makes the next getDrawingCache build a new capture.
		if (mFinalBitmap != null)
		{
			mFinalBitmap = null;
			mFrameLayout.clearDisappearingChildren();
			mFrameLayout.destroyDrawingCache();
			System.gc();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Text is added only on RESULT_OK, so cancelling TextActivity leaves the picture
		// unchanged.
		if (requestCode == REQUEST_FOR_TEXT && resultCode == RESULT_OK)
		{
			getText(data);
		}
		// Any return from Photoshare, whatever its result code, shows the interstitial if it has
		// finished loading.
		if (requestCode == REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT)
		{
			if (mInterstitial1.isLoaded())
			{
				mInterstitial1.show();
			}
		}
	}

	/**
	 * Sizes a bitmap to the measured text: width is the text advance and height is ascent plus
	 * descent, each rounded. For ascent -37.1 and descent 9.8, baseline is 37.1 and height is 47;
	 * drawing at y = baseline puts the tallest glyphs at the top row. Empty text measures zero
	 * wide and returns null.
	 */
	public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface textStyle)
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textStyle);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		float baseline = Math.abs(paint.ascent());
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (baseline + paint.descent() + 0.5f);
		if (width == 0)
		{
			return null;
		}
		mTextImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mTextImage);
		canvas.drawText(text, 0, baseline, paint);
		return mTextImage;
	}

	/**
	 * Reads the text settings from the result extras; a missing textcolor reads as 0, transparent
	 * black, and is replaced by opaque black so the text shows.
	 */
	private void getText(Intent data)
	{
		String text = null;
		Typeface typeFace = null;
		float textsize = 0;
		int color = 0;
		if (data != null)
		{
			text = data.getExtras().getString("text");
			// No typeface extra means the default face; otherwise the value is an asset path
			// loaded with createFromAsset.
			if (data.getExtras().getString("typeface") == null)
			{
				typeFace = Typeface.DEFAULT;
			} else
			{
				typeFace = Typeface.createFromAsset(getAssets(), data.getExtras().getString("typeface"));
			}
			textsize = data.getExtras().getFloat("textsize");
			color = data.getExtras().getInt("textcolor");
			if (color == 0)
			{
				color = Color.BLACK;
			}
		}
		AddBitmapOnFramelayout(this, textAsBitmap(text, textsize, color, typeFace));
	}

	/**
	 * Wraps a bitmap in a new ClipArt sized to the screen and adds it on top of mFrameLayout; a
	 * null bitmap, such as one from empty text, adds nothing.
	 */
	public void AddBitmapOnFramelayout(Context context, Bitmap bmp)
	{
		if (bmp != null)
		{
			int width = 0;
			int height = 0;
			try
			{
				// API 17 and up use the metrics read in onCreate; older versions call getRawWidth
				// and getRawHeight by reflection, and if that fails width and height stay 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					width = mWidth;
					height = mHeight;
				} else
				{
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					try
					{
						Display defaultDisplay = getWindowManager().getDefaultDisplay();
						width = (Integer) mGetRawW.invoke(defaultDisplay);
						height = (Integer) mGetRawH.invoke(defaultDisplay);

					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}

				}
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}

			// This local ClipArt shadows the field ca and is the one shown on screen.
			ClipArt ca = new ClipArt(context, bmp, width, height);
			mFrameLayout.addView(ca);
			// Clicking a ClipArt deselects all of them, except while the ad overlay is shown.
			ca.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!IsNativeAdVisible)
					{
						disableall();
					}
				}
			});
		}
	}

	/**
	 * Calls disableAll on every ClipArt child of mFrameLayout and skips any other child.
	 */
	public void disableall()
	{
		for (int i = 0; i < mFrameLayout.getChildCount(); i++)
		{
			if (mFrameLayout.getChildAt(i) instanceof ClipArt)
				((ClipArt) mFrameLayout.getChildAt(i)).disableAll();
		}
	}

	/**
	 * Decodes the full-size bitmap from the intent URI, then deletes the source file when its URI
	 * path names an existing file, so each input is used once. On API 11 and up the removal goes
	 * through deleteFileFromMediaStore. Any exception is swallowed, leaving mBitmap null.
	 */
	private void getImage()
	{
		try
		{
			Intent intent = getIntent();
			Uri getimage_uri = intent.getData();

			if (getimage_uri != null)
			{
				mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getimage_uri);
				if (mBitmap == null)
				{
					Toast.makeText(getApplicationContext(), "in sufficient Memory", Toast.LENGTH_SHORT).show();
				}

				File file = new File(getimage_uri.getPath());

				if (file.exists())
				{
					if (mCurrentApiVersion >= Build.VERSION_CODES.HONEYCOMB)
					{
						deleteFileFromMediaStore(getApplicationContext().getContentResolver(), file);
					} else
					{
						file.delete();
					}
				}
			}

		} catch (Exception e)
		{
		}
	}

	// Deletes the file through the MediaStore content provider.
	private void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file)
	{
		String canonicalPath;
		try
		{
			// Matches the DATA column by canonical path first, which resolves links, and falls
			// back to the absolute path when that fails.
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e)
		{
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
		// Retries with the absolute path only when nothing was deleted and the two paths differ,
		// such as a path under /sdcard against its resolved storage path.
		if (result == 0)
		{
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath))
			{
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
			}
		}
	}

	/**
	 * imageId is a drawable resource id from the sticker grid; it is decoded at full size and
	 * added as a new ClipArt.
	 */
	@Override
	public void stickerOnClick(int imageId)
	{
		AddBitmapOnFramelayout(this, BitmapFactory.decodeResource(getResources(), imageId));
	}

	@Override
	public void stickerOnCancel()
	{
	}

	/**
	 * Returns true for every event, so mFrameLayout consumes the touches it receives even while
	 * the ad overlay is shown.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (!IsNativeAdVisible)
		{
			disableall();
		}

		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Each owned bitmap is recycled only if it is still set and not already recycled;
		// mFinalBitmap is normally already cleared by callGc.
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		if (mFinalBitmap != null && !mFinalBitmap.isRecycled())
		{
			mFinalBitmap.recycle();
			mFinalBitmap = null;
			System.gc();
		}
		if (mTextImage != null && !mTextImage.isRecycled())
		{
			mTextImage.recycle();
			mTextImage = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Requests one native ad that may arrive as either an app install ad or a content ad. The
	 * callback that fires stores the ad, sets isNativeInstall, puts its icon or logo on the popup
	 * button, and shows and pulses the button. Failures do nothing, so the button keeps its
	 * current state. This runs in onCreate and again each time the overlay is closed.
	 */
	private void refreshAd()
	{
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
		{

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad)
			{

				isNativeInstall = true;
				Bitmap ad_icon = (((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap());
				popUpImageView.setImageBitmap(ad_icon);

				adviewNative = ad;

				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);

				requestPopup.startAnimation(animation);

			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
		{
			@Override
			public void onContentAdLoaded(NativeContentAd contentAd)
			{
				isNativeInstall = false;

				Bitmap logoBitmap = null;

				try
				{
					// Uses the ad's logo when it has a drawable; otherwise, or if reading it
					// throws, for example when the drawable is not a BitmapDrawable, falls back to
					// a bundled icon.
					if ((contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null)) logoBitmap = (((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap());

					if (logoBitmap == null)
					{
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				} catch (Exception e)
				{
					if (logoBitmap == null)
					{
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}

				}

				popUpImageView.setImageBitmap(logoBitmap);

				adviewNativeContent = contentAd;

				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);

				requestPopup.startAnimation(animation);

			}
		});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Registers the layout's headline, body, action, icon and media views with the ad view, fills
	 * them from the ad, and wires the close button to hide the overlay, clear the flag and request
	 * a new ad. The media view spans the screen width and one 3.5th of its height.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView)
	{

		VideoController vc = nativeAppInstallAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
		{
			@Override
			public void onVideoEnd()
			{
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frameLayout.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
				IsNativeAdVisible = false;
				ca.checkadVisibility(IsNativeAdVisible);
				refreshAd();
			}
		});


		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

		((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

		RelativeLayout.LayoutParams paramsrequestPopup = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsrequestPopup.width = mWidth;
		paramsrequestPopup.height = (int) (mHeight / 3.5f);

		MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
		mediaView.setLayoutParams(paramsrequestPopup);

		adView.setMediaView(mediaView);

		// setNativeAd comes last, after every asset view has been registered.
		adView.setNativeAd(nativeAppInstallAd);

	}

	/**
	 * Binds a content ad the same way: headline, body, action button, logo and main image, with
	 * the image's height set to one 3.5th of the screen height.
	 */
	private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView adViewForNativeContentAdView)
	{
		adViewForNativeContentAdView.setHeadlineView(adViewForNativeContentAdView.findViewById(R.id.contentAdsTitle));
		adViewForNativeContentAdView.setBodyView(adViewForNativeContentAdView.findViewById(R.id.contentAdsBody));
		ImageView contentImage = (ImageView) adViewForNativeContentAdView.findViewById(R.id.contentAdsImage);

		ViewGroup.LayoutParams layoutParams = contentImage.getLayoutParams();
		layoutParams.height = (int) (mHeight / 3.5f);
		contentImage.setLayoutParams(layoutParams);

		adViewForNativeContentAdView.setImageView(contentImage);
		adViewForNativeContentAdView.setCallToActionView(adViewForNativeContentAdView.findViewById(R.id.contentAction));
		adViewForNativeContentAdView.setLogoView(adViewForNativeContentAdView.findViewById(R.id.contentAdsLogo));


		adViewForNativeContentAdView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frameLayout.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
				IsNativeAdVisible = false;
				ca.checkadVisibility(IsNativeAdVisible);
				refreshAd();
			}
		});

		((TextView) adViewForNativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());

		((TextView) adViewForNativeContentAdView.getBodyView()).setText(nativeContentAd.getBody());

		((Button) adViewForNativeContentAdView.getCallToActionView()).setVisibility(View.VISIBLE);
		((Button) adViewForNativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		((TextView) adViewForNativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		NativeAd.Image logoImage = nativeContentAd.getLogo();

		// Ads without a logo hide the logo view, and ads with one make it visible again.
		if (logoImage == null)
		{
			adViewForNativeContentAdView.getLogoView().setVisibility(View.GONE);
		} else
		{
			((ImageView) adViewForNativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adViewForNativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Only the first image is shown, and only when the ad supplies at least one.
		if (nativeContentAd.getImages().size() > 0)
		{
			((ImageView) adViewForNativeContentAdView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
		}

		adViewForNativeContentAdView.setNativeAd(nativeContentAd);
	}
}

/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/** Loads nothing, so no listener call follows. */
	public void loadAd() {
	}

	public void unregisterView() {
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
	}

	public void registerViewForInteraction(View view) {
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public static void downloadAndDisplayImage(Image image, ImageView view) {
	}

	public static class Image {

		public int getWidth() {
			return 0;
		}

		public int getHeight() {
			return 0;
		}
	}
}

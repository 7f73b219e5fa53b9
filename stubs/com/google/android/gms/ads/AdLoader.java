/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

	private final AdListener listener;

	private AdLoader(AdListener listener) {
		this.listener = listener;
	}

	/** Reports a network error, as a real loader does offline. */
	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onAdFailedToLoad(2);
	}

	public static class Builder {
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(listener);
		}
	}
}

/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

public class VideoOptions {

	public static class Builder {

		public Builder setStartMuted(boolean muted) {
			return this;
		}

		public VideoOptions build() {
			return new VideoOptions();
		}
	}
}

/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

public class VideoController {

	public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
	}

	public abstract static class VideoLifecycleCallbacks {

		public void onVideoEnd() {
		}
	}
}

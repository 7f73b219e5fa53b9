/*
 * Application class built on MultiDexApplication. On creation it starts the service intent built
 * by AviaryIntent.createCdsInitIntent, and any exception from that is swallowed.
 */
package com.evnonex.pip_grid_collagemaker;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.aviary.android.feather.common.AviaryIntent;

public class MainApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Intent cds = AviaryIntent.createCdsInitIntent(getBaseContext(),
					"YOUR_API_KEY", null);
			this.startService(cds);
		} catch (Exception e) {
		}
	}
}

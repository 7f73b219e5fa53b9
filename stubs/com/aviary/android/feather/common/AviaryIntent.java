/*
 * Stand-in for the Aviary SDK's AviaryIntent, which no registry here serves. Its content-delivery
 * service is not rebuilt: the Intent names no service, so starting it fails as it does without
 * the SDK, and MainApplication's catch takes that.
 */
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {

	public static Intent createCdsInitIntent(Context context, String apiKey, String billingKey) {
		return new Intent("aviary.intent.action.CDS_INIT");
	}
}

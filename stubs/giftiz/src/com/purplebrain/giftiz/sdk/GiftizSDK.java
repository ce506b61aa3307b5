// Stand-in for the Giftiz rewards SDK (a rewards service is not rebuilt here): the calls that the
// screens make, each doing nothing.
package com.purplebrain.giftiz.sdk;

import android.app.Activity;

public class GiftizSDK {

	public static void missionComplete(Activity activity) {
	}

	public static void onResumeMainActivity(Activity activity) {
	}

	public static void onPauseMainActivity(Activity activity) {
	}
}

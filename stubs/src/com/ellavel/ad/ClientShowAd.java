/*
 * A stand-in for the ad service's ClientShowAd: the ad service is not part of this tree, so this
 * shows no ad, and a fixed ad is never clicked.
 */
package com.ellavel.ad;

import android.app.Activity;
import android.view.View;

public class ClientShowAd {
	public boolean fixed_isclick;

	public void showAdPOP_UP(Activity activity, int type, String keyword) {
	}

	public void showAdFIXED(Activity activity, int type, AdAdapter adapter, String keyword) {
	}

	public void showAdFIXED_Out(Activity activity, int type, View adView, String keyword) {
	}
}

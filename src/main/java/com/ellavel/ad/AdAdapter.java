/*
 * Callback set an ad slot uses: remove it, attach its view, flag presence.
 */
package com.ellavel.ad;

import android.view.View;

public interface AdAdapter {
	public void remove();

	public void setAdview(View adView);

	public void setHasAd(boolean hasAd);
}

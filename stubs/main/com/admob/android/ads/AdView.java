/*
 * Stand-in for the ad service's banner view (com.admob.android.ads.AdView): a plain view that
 * fetches nothing; asked for an ad, it shows an "ad" placeholder.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
		setText("ad");
	}
}

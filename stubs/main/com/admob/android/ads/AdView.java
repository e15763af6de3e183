/*
 * Stand-in for the ad service's banner view (com.admob.android.ads.AdView): a plain view that
 * fetches nothing; asked for an ad, it shows an "ad" placeholder. With the system property
 * anthill.noad=true no ad comes, and the banner stays 0 high as a real one does without an ad.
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
		if (!Boolean.getBoolean("anthill.noad"))
			setText("ad");
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		if (length() == 0) // no ad
			setMeasuredDimension(getMeasuredWidth(), 0);
	}
}

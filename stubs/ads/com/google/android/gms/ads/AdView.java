/*
 * Stand-in for the ad library's AdView (the ad service is not rebuilt): no network,
 * loadAd shows a plain placeholder banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Shows a fixed "AD" text; the real AdView fetches an ad.
	 */
	public void loadAd(AdRequest request){
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF222222);
		setText("AD");
	}
}

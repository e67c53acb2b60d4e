/*
 * Stand-in for the ad library's AdRequest (the ad service is not rebuilt): carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/**
		 * Builds an empty request; the real Builder also takes targeting options such as keywords.
		 */
		public AdRequest build(){
			return new AdRequest();
		}
	}
}

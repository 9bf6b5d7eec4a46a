/*
 * Stand-in for the ad library's request (an ad service that is not rebuilt here). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

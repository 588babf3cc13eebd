// Stand-in for the ad service: the app builds ad requests, and nothing here serves an ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

// Stand-in for the Google Mobile Ads request. The ad service is not rebuilt here: the request
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

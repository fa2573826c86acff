// Stand-in for the Google Mobile Ads listener, which no registry here serves: only the callback the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}

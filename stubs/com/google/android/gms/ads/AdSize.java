// Stand-in for the ad service's banner size (not served here): only the width
// in dp, -1 for the full width of the screen.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1);

	private final int width;

	private AdSize(int width) {
		this.width = width;
	}

	/**
	 * This stub keeps only the width, unlike the real method, which also works out an adaptive
	 * height.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width);
	}
}

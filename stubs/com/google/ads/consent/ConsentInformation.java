// Stand-in for the consent SDK (not served here): no consent was ever given.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation();
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.UNKNOWN;
	}
}

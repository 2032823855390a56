/*
 * Builds and loads the banner ad request, asking for non-personalised ads unless the stored
 * consent status is PERSONALIZED. AdConsentProcessing must run before StartAds to take effect;
 * until it does, consentStatus is null, which also yields a non-personalised request.
 */
package com.lorroria.kmlwaypoints;

import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {

	ConsentInformation consentInformation;
	AdView adView;
	ConsentStatus consentStatus;

	AdManager(ConsentInformation consentInformation, AdView adView) {
		this.consentInformation = consentInformation;
		this.adView = adView;
	}

	public void AdConsentProcessing() {
		// Takes a snapshot of the status, so later changes in ConsentInformation only count once
		// this runs again.
		consentStatus = consentInformation.getConsentStatus();
	}

	/**
	 * Without personalised consent the request asks for non-personalised ads ("npa").
	 */
	public void StartAds() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (consentStatus != ConsentStatus.PERSONALIZED) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		adView.loadAd(builder.build());
	}
}

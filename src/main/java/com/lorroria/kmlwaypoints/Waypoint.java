/*
 * Holds one waypoint's name, coordinates and description as text, and turns them into map and
 * navigation Intents. A generic geo: view serves any map app, and it can be pinned to Google Maps.
 * The class is Serializable so a whole Waypoint can travel as an Intent extra between screens.
 */
package com.lorroria.kmlwaypoints;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public class Waypoint implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;
	/**
	 * Coordinates stay as the text they were read as, and go into the Uris verbatim.
	 */
	String latitude;
	String longitude;
	String description;

	Waypoint(String name, String latitude, String longitude, String description) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getLat() {
		return latitude;
	}

	public Intent toGMapsIntent() {
		return toGeoIntent().setPackage("com.google.android.apps.maps");
	}

	/**
	 * A geo: Uri at the waypoint, labelled with its name, for whichever map app the user has.
	 */
	public Intent toGeoIntent() {
		// For example, "My Spot" at 37.42,-122.08 gives
		// geo:37.42,-122.08?q=37.42,-122.08(My%20Spot).
		return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + ","
				+ longitude + "(" + Uri.encode(name) + ")"));
	}

	public Intent toNavIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude))
				.setPackage("com.google.android.apps.maps");
	}

	public String toString() {
		return name + " (" + latitude + ", " + longitude + ")";
	}
}

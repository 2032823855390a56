/*
 * Checks the waypoint detail screen: its texts, the map image it downloads and the ad request it
 * loads. It also checks the Intents its map and navigate buttons start under both settings of
 * pref_gMapsOnly. open, mapImage and text are shared with RunApp. open passes the Waypoint under
 * the same extra key the list screen uses.
 */
package com.lorroria.kmlwaypoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.lorroria.kmlwaypointreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import staticmap.StaticMapServer;

@RunWith(RobolectricTestRunner.class)
public class waypointDetailActivityTest {

	static waypointDetailActivity open(Waypoint waypoint) {
		Intent intent = new Intent().putExtra("com.lorroria.kmlwaypoints.serializedWaypoint", waypoint);
		return Robolectric.buildActivity(waypointDetailActivity.class, intent).setup().get();
	}

	/** Idles the main looper until the map image's download has set it, for up to ten seconds. */
	static Bitmap mapImage(waypointDetailActivity activity) throws InterruptedException {
		ImageView imageView = (ImageView) activity.findViewById(R.id.imageView1);
		// Polls every 50 ms and idles the looper so work posted back to the main thread runs. If
		// no drawable is set by the last poll, the call below throws NullPointerException.
		for (int i = 0; i < 200 && imageView.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	}

	static String text(waypointDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsWaypointMapImageAndNonPersonalisedAd() throws Exception {
		// Sends plain-http requests to a local server that draws a grey PNG sized by the request's
		// size= parameter.
		StaticMapServer.route();
		waypointDetailActivity activity = open(new Waypoint("My Spot", "37.42", "-122.08", "Parking"));
		assertEquals("My Spot", text(activity, R.id.textViewName));
		assertEquals("Lat:  37.42", text(activity, R.id.textViewLat));
		assertEquals("Long: -122.08", text(activity, R.id.TextViewLong));
		assertEquals("Description:\nParking", text(activity, R.id.textViewDesc));
		Bitmap image = mapImage(activity);
		// The server draws exactly the requested size, so 400x200 shows the screen asked for
		// size=400x200.
		assertEquals(400, image.getWidth());
		assertEquals(200, image.getHeight());
		AdView adView = (AdView) activity.findViewById(R.id.adView);
		// ConsentInformation reports UNKNOWN rather than PERSONALIZED, so AdManager adds npa=1.
		assertEquals("1", adView.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void mapButtonFollowsSettingsAndNavigateStartsNavigation() {
		waypointDetailActivity activity = open(new Waypoint("My Spot", "37.42", "-122.08", ""));
		activity.findViewById(R.id.mapButton).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", map.getPackage());
		// Uri.encode turns the space in the name into %20.
		assertEquals("geo:37.42,-122.08?q=37.42,-122.08(My%20Spot)", map.getDataString());
		activity.findViewById(R.id.navButton).performClick();
		assertEquals("google.navigation:q=37.42,-122.08", shadowOf(activity).getNextStartedActivity().getDataString());

		// Unchecking the box stores false in the shared preferences, and the detail screen reads
		// them again on each click. So the same activity now starts a plain geo: Intent.
		settingsActivity settings = Robolectric.buildActivity(settingsActivity.class).setup().get();
		((CheckBoxPreference) settings.findPreference("pref_gMapsOnly")).setChecked(false);
		activity.findViewById(R.id.mapButton).performClick();
		Intent geo = shadowOf(activity).getNextStartedActivity();
		// With no package set, any installed app that handles geo: can answer.
		assertNull(geo.getPackage());
		assertEquals(map.getDataString(), geo.getDataString());
	}
}

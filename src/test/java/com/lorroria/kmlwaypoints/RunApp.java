/*
 * Drives the app end to end under Robolectric and prints what each screen shows. It opens the
 * list, taps the chosen row, and builds the detail screen from the Intent that tap started. It
 * then prints the detail texts, the map image size, and the Intents the map and navigate buttons
 * start.
 */
package com.lorroria.kmlwaypoints;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.lorroria.kmlwaypointreader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import staticmap.StaticMapServer;

/** The README's start command: the list screen with -Dkml, then the detail screen of the name -Dpick taps. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		String kml = System.getProperty("kml");
		// Values starting with http are treated as links; anything else is a local path turned
		// into a file: Uri.
		Uri uri = kml.startsWith("http") ? Uri.parse(kml) : Uri.fromFile(new File(kml));
		waypointListActivity list = waypointListActivityTest.view(uri);
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// Falls back to row 0 when no name matches; with duplicate names the last match wins.
		int pick = 0;
		for (int i = 0; i < listView.getCount(); i++) {
			System.out.println("listed: " + listView.getItemAtPosition(i));
			if (listView.getItemAtPosition(i).equals(System.getProperty("pick"))) {
				pick = i;
			}
		}
		shadowOf(listView).performItemClick(pick);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Points the JVM's http proxy at a local server that answers with a grey PNG of the
		// requested size. It must run before the detail screen is built, so that screen's map
		// download gets an image.
		StaticMapServer.route();
		waypointDetailActivity detail = Robolectric.buildActivity(waypointDetailActivity.class, intent).setup().get();
		for (int id : new int[] {R.id.textViewName, R.id.textViewLat, R.id.TextViewLong, R.id.textViewDesc}) {
			System.out.println(waypointDetailActivityTest.text(detail, id));
		}
		Bitmap image = waypointDetailActivityTest.mapImage(detail);
		System.out.println("map image: " + image.getWidth() + "x" + image.getHeight());
		detail.findViewById(R.id.mapButton).performClick();
		// getNextStartedActivity pops started Intents in order, so each is read right after its
		// click.
		Intent map = shadowOf(detail).getNextStartedActivity();
		System.out.println("Map: " + map.getDataString() + " in " + map.getPackage());
		detail.findViewById(R.id.navButton).performClick();
		System.out.println("Navigate: " + shadowOf(detail).getNextStartedActivity().getDataString());
	}
}

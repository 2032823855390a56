/*
 * Checks the list screen: the sort setting applied to names, and the Waypoint handed to the detail
 * screen on a tap. It also checks the settings menu, the file chooser used when the screen starts
 * without a Uri, and the message shown for a source that cannot be read.
 */
package com.lorroria.kmlwaypoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.ListView;

import com.lorroria.kmlwaypointreader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class waypointListActivityTest {

	/**
	 * Starts the screen the way a VIEW Intent from another app would; RunApp uses it too.
	 */
	static waypointListActivity view(Uri uri) {
		return Robolectric.buildActivity(waypointListActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	@Test
	public void listsNamesInChosenOrderTapHandsOnWaypointMenuOpensSettings() {
		settingsActivity settings = Robolectric.buildActivity(settingsActivity.class).setup().get();
		ListPreference sort = (ListPreference) settings.findPreference("pref_sortType");
		// Entry value 2 yields reverse alphabetical order, as the first row "Untitled 1" shows. It
		// is stored before the list screen is built because onCreate reads it.
		sort.setValue(sort.getEntryValues()[2].toString());
		waypointListActivity activity = view(Uri.fromFile(new File(WaypointListTest.KML)));
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		assertEquals(5, listView.getCount());
		assertEquals("Untitled 1", listView.getItemAtPosition(0));
		// Row 1 in reverse order is "Trailhead".
		shadowOf(listView).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(waypointDetailActivity.class.getName(), detail.getComponent().getClassName());
		Waypoint waypoint = (Waypoint) detail.getSerializableExtra("com.lorroria.kmlwaypoints.serializedWaypoint");
		assertEquals("Trailhead (37.42, -122.08)", waypoint.toString());
		// The only menu item sits at index 0.
		shadowOf(activity).clickMenuItem(0);
		assertEquals(settingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bareStartPicksAFile() {
		waypointListActivity activity = Robolectric.buildActivity(waypointListActivity.class).setup().get();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The picker returns a file: Uri, so openWaypoints takes the path branch and reads the
		// KMZ.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(WaypointListTest.KMZ))));
		assertEquals(5, ((ListView) activity.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void unreadableLinkShowsMessage() {
		// An http Uri goes to the URL constructor. The failure is caught and shown as a toast
		// instead of being thrown.
		view(Uri.parse("http://127.0.0.1:1/waypoints.txt"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unreadable), ShadowToast.getTextOfLatestToast());
	}
}

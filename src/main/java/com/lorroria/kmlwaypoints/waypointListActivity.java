/*
 * Lists waypoint names from a KML or KMZ source and opens a detail screen for the tapped one. The
 * source is the launching Intent's Uri or, failing that, a file the user picks. The picked file's
 * Uri comes back through onActivityResult. Both paths end in openWaypoints, which chooses a
 * WaypointList constructor by Uri scheme and fills the list in the pref_sortType order. A tap
 * looks the name up again in waypointList and passes that Waypoint on as a serialized extra.
 */
package com.lorroria.kmlwaypoints;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorroria.kmlwaypointreader.R;

import java.net.URL;

public class waypointListActivity extends AppCompatActivity {

	ListView listView;
	WaypointList waypointList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waypointlistlayout);
		listView = (ListView)findViewById(R.id.listView);

		Uri uri = getIntent().getData();
		if (uri == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 1);
		} else {
			openWaypoints(uri);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(waypointListActivity.this, waypointDetailActivity.class);
				intent.putExtra("com.lorroria.kmlwaypoints.serializedWaypoint",
						waypointList.getByName((String) parent.getItemAtPosition(position)));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			openWaypoints(data.getData());
		}
	}

	void openWaypoints(Uri uri) {
		try {
			if ("content".equals(uri.getScheme())) {
				waypointList = new WaypointList(uri, getContentResolver());
			} else if ("file".equals(uri.getScheme())) {
				waypointList = new WaypointList(uri.getPath());
			} else {
				// Any other scheme, such as http, is read as a java.net.URL. A malformed one
				// throws into the catch below.
				waypointList = new WaypointList(new URL(uri.toString()));
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.unreadable, Toast.LENGTH_LONG).show();
			// Returning here leaves the list as it was before this call.
			return;
		}
		// The stored string must match a SORTTYPE constant name; UNSORTED applies until the
		// setting is saved.
		String sort = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_sortType", "UNSORTED");
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				waypointList.nameStringArray(WaypointList.SORTTYPE.valueOf(sort))));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only one menu item is added, so any selection opens settings.
		startActivity(new Intent(this, settingsActivity.class));
		return true;
	}
}

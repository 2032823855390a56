/*
 * Shows the preference screen from R.xml.preferences. Its values, such as pref_sortType and
 * pref_gMapsOnly, are stored in the default SharedPreferences that the other screens read.
 */
package com.lorroria.kmlwaypoints;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorroria.kmlwaypointreader.R;

public class settingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

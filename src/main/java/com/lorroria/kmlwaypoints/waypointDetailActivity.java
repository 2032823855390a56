/*
 * Shows one waypoint passed in the launching Intent as a serialized extra: its name, coordinates
 * and description, a static map image, and buttons that open it in a map or navigation app.
 * onCreate fills the text views, builds a static map URL from the coordinates and name, starts
 * DownloadImageTask to fetch and show that image in the background, and wires both buttons to
 * intents built by the Waypoint. Ads start only after consent processing, at the end of onCreate.
 */
package com.lorroria.kmlwaypoints;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;
import com.lorroria.kmlwaypointreader.R;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

public class waypointDetailActivity extends AppCompatActivity {

	TextView nameView;
	TextView latView;
	TextView longView;
	TextView descView;
	Button mapButton;
	Button navButton;
	
	Waypoint detailPoint;
	SharedPreferences sharedPref;
	String staticMapURL;
	AdManager adManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waypointdetaillayout);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		nameView = (TextView)findViewById(R.id.textViewName);
		latView = (TextView)findViewById(R.id.textViewLat);
		longView = (TextView)findViewById(R.id.TextViewLong);
		descView = (TextView)findViewById(R.id.textViewDesc);
		mapButton = (Button)findViewById(R.id.mapButton);
		navButton = (Button)findViewById(R.id.navButton);
		
		

		Intent intent = getIntent();
		// This local is what the click listeners below capture, and the extra key must match the
		// one used by the sending activity.
		final Waypoint detailPoint = (Waypoint) intent.getSerializableExtra("com.lorroria.kmlwaypoints.serializedWaypoint");
		
		nameView.setText(detailPoint.name);
		latView.setText("Lat:  " + detailPoint.latitude);
		longView.setText("Long: " + detailPoint.longitude);
		descView.setText("Description:\n" + detailPoint.description);
		
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setVisibility(View.GONE);
		
		
		
        try {
        	
        	// The waypoint name goes into the marker label as is, so spaces or "|" in it are only
        	// made URL-legal by the URI rebuild below.
        	staticMapURL = "http://maps.googleapis.com/maps/api/staticmap?center=" + detailPoint.latitude + "," + detailPoint.longitude + "&zoom=13&size=400x200&markers=color:red|" + 
        			"label:" + detailPoint.name + "|" +
        			detailPoint.latitude + "," + detailPoint.longitude + "&sensor=false";
        	
        	URL url = new URL(staticMapURL);
        	// The multi-argument URI constructor quotes characters that are not legal in a URI, so
        	// "Camp 1" becomes "Camp%201" and "|" becomes "%7C". If any step throws, the unquoted
        	// string is used.
        	URI uri = new URI(url.getProtocol(), url.getUserInfo(),
        	    url.getHost(), url.getPort(), url.getPath(),
        	    url.getQuery(), url.getRef());
        	url = uri.toURL();
        	staticMapURL = url.toString();
           
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        new DownloadImageTask(imageView).execute(staticMapURL);
        
        imageView.setVisibility(View.VISIBLE);
        
        mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The preference is read on each click, defaulting to true, so a changed setting
				// takes effect without reopening the screen.
				boolean gmapsonly = sharedPref.getBoolean("pref_gMapsOnly", true);
				if (gmapsonly) {
					Intent intent = detailPoint.toGMapsIntent();
					startActivity(intent);
				} else {
					Intent intent = detailPoint.toGeoIntent();
					startActivity(intent);
				
			}
			}
        });
        
        navButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = detailPoint.toNavIntent();
				startActivity(intent);
			}
        });
        
		adManager = new AdManager(ConsentInformation.getInstance(this), (AdView)findViewById(R.id.adView));
		adManager.AdConsentProcessing();
		adManager.StartAds();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	

	
	/**
	 * Any error while downloading or decoding leaves the result null, and onPostExecute, which
	 * runs on the UI thread, then sets a null bitmap, so the image view stays blank.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	           
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}

}

/*
 * Builds an ordered list of waypoints from KML or KMZ content read from a URL, a file path, a raw
 * stream or a content Uri, and can write the list back out as KML. Each constructor opens a
 * stream, runs a background AsyncTask that reads it into a string (for KMZ, the first entry whose
 * name contains ".kml"), blocks on get() for that string, then passes it to populateFromKMLString,
 * which turns placemarks into Waypoint objects. Waypoints and WaypointNames are kept in step, so
 * the name lookups depend on every addition going to both lists.
 */
package com.lorroria.kmlwaypoints;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WaypointList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	ArrayList<Waypoint> Waypoints;
	/**
	 * Parallel to Waypoints: index i holds the name of Waypoints.get(i), and getByName and
	 * getLatByName search this list rather than the Waypoint objects.
	 */
	ArrayList<String> WaypointNames;
	public enum SORTTYPE {UNSORTED, ALPHABETICAL, REVERSEALPHA};
	
	WaypointList() {
		Waypoints = new ArrayList<Waypoint>();
		WaypointNames = new ArrayList<String>();                    
	}
	
	WaypointList(URL url) throws Exception {
		
		Waypoints = new ArrayList<Waypoint>();
		WaypointNames = new ArrayList<String>();
		
		// execute(...).get() blocks the calling thread until the task finishes; if opening the URL
		// fails, DownloadFile yields null, and convertStreamToString turns a null stream into an
		// empty string.
		InputStream kml_is = new DownloadFile().execute(url).get();
		
		// The format comes from the URL's file part (path plus query), and ".kml" is tested first,
		// so "/a.kml.kmz" is read as plain KML.
		if (url.getFile().toLowerCase().contains(".kml")) {
			String _kmlString = new OpenFile().execute(kml_is).get();
			populateFromKMLString(_kmlString);
		} else if (url.getFile().toLowerCase().contains(".kmz")) {
			String _kmlString = new OpenKMZFile().execute(kml_is).get();
			populateFromKMLString(_kmlString);
		} else {
			throw new IOException("not a KML or KMZ file");
		}
		
	}
		
	/**
	 * Uses the same substring test on the path; any other extension closes the stream and leaves
	 * the list empty without throwing.
	 */
	WaypointList(String filePath) throws Exception {
		
		Waypoints = new ArrayList<Waypoint>();
		WaypointNames = new ArrayList<String>();
		
		FileInputStream fis = new FileInputStream(filePath);
		
		if (filePath.toLowerCase().contains(".kml")) {
			populateFromKMLString(new OpenFile().execute(fis).get());
		} else if (filePath.toLowerCase().contains(".kmz")) {
			populateFromKMLString(new OpenKMZFile().execute(fis).get());
		} else {
			fis.close();
		}
		
	}
	
	/**
	 * The stream is always read as plain KML text, never unzipped.
	 */
	WaypointList(InputStream kml_is) throws Exception {
		Waypoints = new ArrayList<Waypoint>();
		WaypointNames = new ArrayList<String>();
		String _kmlString = new OpenFile().execute(kml_is).get();
		populateFromKMLString(_kmlString);

	}
	
	WaypointList(Uri uri, ContentResolver resolver) throws Exception {
		
		Waypoints = new ArrayList<Waypoint>();
		WaypointNames = new ArrayList<String>();
		
		InputStream kml_is = resolver.openInputStream(uri);
		
		String type = resolver.getType(uri);
		type = type == null ? "" : type.toLowerCase();
		Log.d("resolved content type", type);
		
		// The resolver's MIME type decides the format here, not the path. No type, or a type
		// containing neither "kml" nor "kmz", leaves the list empty.
		if (type.contains("kml")) {
			String _kmlString = new OpenFile().execute(kml_is).get();
			populateFromKMLString(_kmlString);
		} else if (type.contains("kmz")) {
			String _kmlString = new OpenKMZFile().execute(kml_is).get();
			populateFromKMLString(_kmlString);
		}
		
	}

	
	
	/**
	 * Adds to both lists so their indexes keep matching.
	 */
	public void add(Waypoint toAdd) {
		Waypoints.add(toAdd);
		WaypointNames.add(toAdd.name);
	}
	
	public int size() {
		return Waypoints.size();
	}
	
	public Waypoint get(int i) {
		return this.Waypoints.get(i);
	}
	
	public String toString() {
		
		StringBuilder tempsb = new StringBuilder();
		for (int i = 0; i < this.Waypoints.size(); i++) {
			tempsb.append(this.Waypoints.get(i) + "\n");
		}
	
		return tempsb.toString();
	}
	
	/**
	 * One Placemark per waypoint, in stored order. An empty description is left out.
	 */
	public String toKml() {
		// Coordinates are written as longitude then latitude, the same order the parser reads them
		// in, and the stored strings are written unchanged.
		StringBuilder tempsb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n");
		for (Waypoint w : this.Waypoints) {
			tempsb.append("<Placemark><name>" + escape(w.name) + "</name>");
			if (!w.description.isEmpty()) {
				tempsb.append("<description>" + escape(w.description) + "</description>");
			}
			tempsb.append("<Point><coordinates>" + w.longitude + "," + w.latitude + "</coordinates></Point></Placemark>\n");
		}
		tempsb.append("</Document></kml>\n");
		return tempsb.toString();
		
	}
	
	/**
	 * ALPHABETICAL uses String natural order, which is case-sensitive, so "Zulu" sorts before
	 * "alpha". REVERSEALPHA reverses through Arrays.asList, which is backed by the array, so names
	 * itself is reversed. Any other value, including UNSORTED, keeps stored order.
	 */
	public String[] nameStringArray(SORTTYPE sort) {
		String[] names = new String[this.Waypoints.size()];
		for (int i = 0; i < this.Waypoints.size(); i++) {
			names[i] = this.Waypoints.get(i).getName();
		}
		
		if (sort == SORTTYPE.ALPHABETICAL) {
			Arrays.sort(names, 0, names.length);
		} else if (sort == SORTTYPE.REVERSEALPHA) {
			Arrays.sort(names, 0, names.length);
			Collections.reverse(Arrays.asList(names));
		}
		
		
		return names;
	}
	
	public String getLatByName(String name) {
		// indexOf returns the first match, so a duplicate name resolves to the earliest waypoint,
		// and an unknown name gives -1, which makes get throw IndexOutOfBoundsException.
		return this.Waypoints.get(this.WaypointNames.indexOf(name)).getLat();
	}
	
	public Waypoint getByName(String name) {
		return this.Waypoints.get(this.WaypointNames.indexOf(name));
	}
	
	/**
	 * Only Placemark elements become waypoints. A placemark with filled <coordinates> gives one waypoint.
	 * Otherwise a gx:Track gives one waypoint per point. A placemark with neither is skipped.
	 */
	private void populateFromKMLString(String toPopulateFrom) throws Exception {
	
	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();	
		DocumentBuilder db = dbf.newDocumentBuilder();
		// external entities are never fetched
		db.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource is = new InputSource(new StringReader(toPopulateFrom));
		Document doc = db.parse(is);
		// Normalizing merges adjacent text nodes, so the first child of a coordinates element
		// below holds its whole text.
		doc.getDocumentElement().normalize();
		
		NodeList placemarkList = doc.getElementsByTagName("Placemark");
		
		for (int i = 0; i<placemarkList.getLength(); i++) {
			
			Element nextPlace = (Element) placemarkList.item(i);
			
			// getElementsByTagName searches all descendants in document order, so the first "name"
			// anywhere inside the placemark is used.
			NodeList nameTest = nextPlace.getElementsByTagName("name");
			String name;
			if (nameTest.getLength() > 0) {
				name = nameTest.item(0).getTextContent();
			} else {
				// The fallback uses the placemark's position, so the third placemark without a
				// name becomes "Untitled 2".
				name = "Untitled " + i;
			}

			// The factory is not set to be namespace-aware, so the tag is matched literally,
			// prefix included.
			NodeList gxTrackTest = nextPlace.getElementsByTagName("gx:Track");
			
			NodeList coordTest = nextPlace.getElementsByTagName("coordinates");
		
			// An empty <coordinates/> element falls through to the track test.
			if (coordTest.getLength() > 0 && coordTest.item(0).hasChildNodes()) {
				String coordinateString = ((Element) coordTest.item(0)).getChildNodes()
						.item(0).getNodeValue().trim();

				NodeList descTest = nextPlace.getElementsByTagName("description");
				String desc = "";
				if (descTest.getLength() > 0) {
					desc = descTest.item(0).getTextContent();
				}

				// For "-122.08,37.42,0" the longitude is "-122.08" and the latitude is "37.42",
				// and the altitude is ignored. Text without a comma throws here and ends the whole
				// parse.
				String longitude = coordinateString.split(",")[0];
				String latitude = coordinateString.split(",")[1];

				WaypointNames.add(name);
				Waypoints.add(new Waypoint(name, latitude, longitude, desc));
			} else if (gxTrackTest.getLength() > 0) {
				
				Element gxTrack = (Element) gxTrackTest.item(0);
				
				NodeList when = gxTrack.getElementsByTagName("when");
				
				NodeList gxCoordTest = gxTrack.getElementsByTagName("gx:coord");
				// one waypoint per <when>/<gx:coord> pair of the track
				for (int i2 = 0; i2 < when.getLength() && i2 < gxCoordTest.getLength(); i2++) {
					Node whenText = when.item(i2).getFirstChild();
					Node coordText = gxCoordTest.item(i2).getFirstChild();
					if (whenText == null || coordText == null) {
						continue;
					}
					// Each track point is named by its timestamp text rather than by the placemark
					// name.
					String tName = whenText.getNodeValue();
					String rawString = coordText.getNodeValue();
					// gx:coord values are space-separated, so "-122.2 37.4 156" gives longitude
					// "-122.2" and latitude "37.4".
					String longitude = rawString.split(" ")[0];
					String latitude = rawString.split(" ")[1];
					
					// Every point of a track gets the placemark's first description.
					NodeList descTest = nextPlace.getElementsByTagName("description");
					String desc = "";
					if (descTest.getLength() > 0) {
						desc = descTest.item(0).getTextContent();
					}

					WaypointNames.add(tName);
					Waypoints.add(new Waypoint(tName, latitude, longitude, desc));

				}
				
			}
			
		}	
				
	}
	
	private static String escape(String text) {
		// "&" is replaced first so that the ampersands in the "&lt;" and "&gt;" inserted
		// afterwards are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Reads as UTF-8 in 1024-char chunks and closes the given stream in finally, which for KMZ
	 * also closes the zip stream.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				reader.close();
			} finally {
				is.close();
				writer.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * On failure doInBackground returns null, so the get() call in the constructor receives null
	 * instead of an exception.
	 */
	private class OpenFile extends AsyncTask<InputStream, Integer, String> {
		private Exception exception;

		protected String doInBackground(InputStream... kmlStream) {

			try {
				return convertStreamToString(kmlStream[0]);
			} catch (Exception e) {
				this.exception = e;

				return null;
			}
		}

	}

	

	/**
	 * Opens the URL connection off the calling thread and returns the still-open stream for a
	 * second task to read.
	 */
	private class DownloadFile extends AsyncTask<URL, Integer, InputStream> {
		private Exception exception;

		protected InputStream doInBackground(URL... inputURL) {
			try {
				return inputURL[0].openStream();
			} catch (Exception e) {
				this.exception = e;

				return null;
			}
		}
	}


	
	private class OpenKMZFile extends AsyncTask<InputStream, Integer, String> {
		private Exception exception;

		protected String doInBackground(InputStream... kmzStream) {

			try {

				// Entries are read in archive order; while an entry is current, reading zis yields
				// only that entry's bytes, so only the matched KML text is returned.
				ZipInputStream zis = new ZipInputStream(kmzStream[0]);
				ZipEntry ze = null;

				while ((ze = zis.getNextEntry()) != null) {

					String fname = ze.getName();

					// take the first entry that looks like a KML file
					if (fname.contains(".kml")) {

						return convertStreamToString(zis);

					}
				}
				zis.close();

			} catch (Exception e) {
				this.exception = e;
				return null;
			}
			// An archive with no entry name containing ".kml" yields an empty string.
			return "";
		}


	}

}

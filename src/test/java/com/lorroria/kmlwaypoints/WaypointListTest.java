/*
 * Checks that WaypointList reads the same five waypoints from every kind of source: a KML stream,
 * a KMZ path, an http URL, and content Uris typed by MIME. It also checks name sorting, lookup by
 * name, and that written KML reads back. READ is the expected toString, with one "name (lat,
 * long)" line per waypoint in file order.
 */
package com.lorroria.kmlwaypoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaypointListTest {

	static final String KML = "src/test/resources/waypoints.kml";
	static final String KMZ = "src/test/resources/waypoints.kmz";
	static final String READ = "Trailhead (37.42, -122.08)\nUntitled 1 (37.5, -122.1)\n10:00 (37.4, -122.2)\n"
			+ "10:05 (37.6, -122.3)\nSummit (37.3, -121.9)\n";

	@Test
	public void readsKmlPlacemarksTracksAndDescriptions() throws Exception {
		WaypointList list = new WaypointList(new FileInputStream(KML));
		assertEquals(READ, list.toString());
		assertEquals("Parking", list.get(0).description);
		// An absent description comes back as the empty string, not null.
		assertEquals("", list.get(1).description);
		assertEquals("Loop", list.get(3).description);
	}

	@Test
	public void readsFirstKmlEntryOfKmzByPath() throws Exception {
		assertEquals(READ, new WaypointList(KMZ).toString());
	}

	@Test
	public void readsUrlAndRejectsOtherLinks() throws Exception {
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same KML bytes. So the IOException for waypoints.txt comes from the
		// link itself, not from its content.
		server.createContext("/", exchange -> {
			byte[] kml = Files.readAllBytes(Paths.get(KML));
			exchange.sendResponseHeaders(200, kml.length);
			exchange.getResponseBody().write(kml);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		assertEquals(READ, new WaypointList(new URL(base + "/waypoints.kml")).toString());
		assertThrows(IOException.class, () -> new WaypointList(new URL(base + "/waypoints.txt")));
		server.stop(0);
	}

	/** Answers the MIME type given in the Uri's "type" parameter. */
	public static class TypeProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return uri.getQueryParameter("type"); }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void readsContentUriByMimeType() throws Exception {
		// Registers TypeProvider under the authority "waypoints", so getType on these Uris returns
		// their type parameter.
		Robolectric.setupContentProvider(TypeProvider.class, "waypoints");
		// %2B decodes to +, giving the MIME type application/vnd.google-earth.kml+xml.
		Uri kml = Uri.parse("content://waypoints/a?type=application/vnd.google-earth.kml%2Bxml");
		Uri kmz = Uri.parse("content://waypoints/b?type=application/vnd.google-earth.kmz");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The shadow resolver returns these streams from openInputStream for the matching Uri.
		shadowOf(resolver).registerInputStream(kml, new FileInputStream(KML));
		shadowOf(resolver).registerInputStream(kmz, new FileInputStream(KMZ));
		assertEquals(READ, new WaypointList(kml, resolver).toString());
		assertEquals(READ, new WaypointList(kmz, resolver).toString());
		Uri none = Uri.parse("content://waypoints/c");
		shadowOf(resolver).registerInputStream(none, new FileInputStream(KML));
		// With no type parameter getType returns null, and the result holds no waypoints even
		// though the stream contains KML.
		assertEquals("", new WaypointList(none, resolver).toString());
	}

	@Test
	public void sortsNames() throws Exception {
		WaypointList list = new WaypointList(KML);
		assertArrayEquals(new String[] {"Trailhead", "Untitled 1", "10:00", "10:05", "Summit"},
				list.nameStringArray(WaypointList.SORTTYPE.UNSORTED));
		// Names starting with digits come before those starting with capitals, as in char code
		// order.
		assertArrayEquals(new String[] {"10:00", "10:05", "Summit", "Trailhead", "Untitled 1"},
				list.nameStringArray(WaypointList.SORTTYPE.ALPHABETICAL));
		// REVERSEALPHA is exactly the ALPHABETICAL array reversed.
		assertArrayEquals(new String[] {"Untitled 1", "Trailhead", "Summit", "10:05", "10:00"},
				list.nameStringArray(WaypointList.SORTTYPE.REVERSEALPHA));
	}

	@Test
	public void findsByName() throws Exception {
		WaypointList list = new WaypointList(KML);
		assertEquals("-121.9", list.getByName("Summit").longitude);
		assertEquals("37.6", list.getLatByName("10:05"));
	}

	@Test
	public void toKmlReadsBackTheSameWaypoints() throws Exception {
		WaypointList list = new WaypointList();
		// The & in the name and the HTML tags in the description must survive toKml and parse back
		// unchanged.
		list.add(new Waypoint("Fish & Chips", "51.5", "-0.12", "<b>Open</b> late"));
		list.add(new Waypoint("Pier", "50.8", "-0.13", ""));
		// The written KML is parsed again through the stream constructor from its UTF-8 bytes.
		WaypointList read = new WaypointList(new ByteArrayInputStream(list.toKml().getBytes("UTF-8")));
		assertEquals("Fish & Chips (51.5, -0.12)\nPier (50.8, -0.13)\n", read.toString());
		assertEquals("<b>Open</b> late", read.get(0).description);
		assertEquals("", read.get(1).description);
	}
}

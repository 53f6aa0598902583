/*
 * Holds what the screen tests share. Before each test the model and the data folder are reset and
 * the active network is saved, so setOnline can take it away and bring it back. settle runs the
 * main looper until a condition holds, and launchMap uses it to wait for the map to load. show,
 * centreAndWidth and projected work in the map's Web Mercator units. event, drag, tap, tapMarker
 * and openDetail build the motion events a user's fingers would send and dispatch them to views.
 */
package nl.elsaria.kunstwerken;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests of the screens share: a fresh start, and the user's touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	/**
	 * The base URL of the server, read from a system property; the tests build expected URLs and
	 * the Tracker's port from it.
	 */
	static final String SERVER = System.getProperty("kunstwerken.server");
	/**
	 * The app's data folder, where the database copy is written.
	 */
	static final File DATA = new File("/data/data/nl.elsaria.kunstwerken");
	/**
	 * The active network as it was when the test started, so that setOnline(true) can restore it.
	 */
	private static NetworkInfo network;

	/** As after installing: no copied database, and nothing remembered. */
	@Before
	public void freshStart() {
		DataModel model = DataModel.getAppModel();
		// With dbHelper cleared and the file deleted, the next start copies and opens the database
		// anew.
		model.dbHelper = null;
		model.userLoc = null;
		model.zoomtox = model.zoomtoy = 0;
		model.zoekOpBoom = "";
		model.bomenlist.clear();
		delete(DATA);
		// Saved before any test goes offline, because setOnline(false) replaces it with null.
		network = connectivity().getActiveNetworkInfo();
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		// Children are deleted before their folder, which must be empty to delete; for a plain
		// file listFiles gives null and the walk stops.
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		// The result is not checked, so a file that is already gone is simply skipped.
		file.delete();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void setOnline(boolean online) {
		// Offline here means no active network at all, not a network that is present but
		// disconnected.
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	/** Runs the main thread, and waits for the background tasks, until done holds. */
	static void settle(BooleanSupplier done) {
		// At most 500 rounds of about 10 ms, some five seconds, then one more idle; it returns
		// even if done never held, leaving the caller's asserts to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MapActivity> launchMap() {
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		// The map reports that it loaded from a task posted to the main looper, so settle has to
		// run that looper.
		settle(() -> controller.get().map != null && controller.get().map.isLoaded());
		return controller;
	}

	static String label(MapActivity map) {
		return map.bomenTextView.getText().toString();
	}

	/** Shows the box of size map units on each side of a longitude and latitude. */
	static void show(MapActivity map, double lon, double lat, double size) {
		// The point is projected to the map's spatial reference; with size 5000 the box is 10000
		// units wide and 10000 high.
		Point p = GeometryEngine.project(lon, lat, map.map.getSpatialReference());
		map.map.setExtent(new Envelope(p.getX() - size, p.getY() - size, p.getX() + size, p.getY() + size));
		// Setting the extent notifies no listener, so updateMap is called to load the kunstwerken
		// of the new area.
		map.updateMap();
	}

	/** The centre of the visible area, and its width, in map units. */
	static double[] centreAndWidth(MapView map) {
		Polygon e = map.getExtent();
		// Points 0 and 2 are opposite corners: for x running from -3 to 5, the centre x is 1 and
		// the width 8.
		return new double[] { (e.getPoint(0).getX() + e.getPoint(2).getX()) / 2,
				(e.getPoint(0).getY() + e.getPoint(2).getY()) / 2, e.getPoint(2).getX() - e.getPoint(0).getX() };
	}

	static Point projected(double lon, double lat) {
		// Web Mercator, EPSG:3857, the spatial reference the map view uses.
		return GeometryEngine.project(lon, lat, com.esri.core.geometry.SpatialReference.create(3857));
	}

	/** A touch event of one or two fingers at the given x, y pairs. */
	static MotionEvent event(int action, float... xy) {
		// Values come in x, y pairs, so an odd last value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so getX(1) reads the second pair.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time 0, no meta state, precision 1 on both axes, device 0, and no
		// flags.
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
		// Two moves, first to the midpoint and then to the end, so the map pans in steps as it
		// does under a finger.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
	}

	static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// A down and an up at the same point with no move in between, which the map view counts as
		// a single tap.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	/** Taps the marker of the named kunstwerk, which the map shows. */
	static void tapMarker(MapActivity map, String name) {
		for (Map.Entry<Integer, String> e : map.names.entrySet())
			if (e.getValue().equals(name)) {
				// names and points share their keys, so the name's key finds its marker's point,
				// which is converted to the current pixel.
				PointF p = map.map.toScreenPoint(map.points.get(e.getKey()));
				tap(map.map, p.x, p.y);
				return;
			}
		// Fails when no shown marker has the name.
		throw new AssertionError(name + " is not on the map");
	}

	/** Taps the kunstwerk's marker and then its callout, and gives what that starts. */
	static Intent openDetail(MapActivity map, double lon, double lat, String name) {
		show(map, lon, lat, 5000);
		tapMarker(map, name);
		// Taps 5 px inside the callout's top-left corner.
		tap(map.findViewById(R.id.rlcallout), 5, 5);
		return shadowOf(map).getNextStartedActivity();
	}
}

/*
 * Robolectric tests of the map screen, each starting from the fresh install that Screens sets up.
 * They drive the map as a user does, with taps, drags, pinches, buttons, GPS fixes and network
 * changes. Each test then checks the count label, the names shown, the extent of the map in Web
 * Mercator units, the toasts and the started intents. Some tests write rows straight into the open
 * database to make an area empty, full or changed. simulateLocation and assertCentre are shared
 * with other tests.
 */
package nl.elsaria.kunstwerken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MapActivityTest extends Screens {

	@Test
	public void startShowsTheKunstwerkenOfTheVisibleArea() {
		MapActivity map = launchMap().get();
		// launchMap waits for the map to load, so the label and names both count the kunstwerken
		// of the first area.
		assertEquals("14 kunstwerken", label(map));
		assertEquals(14, map.names.size());
	}

	@Test
	public void firstStartCopiesTheDatabaseAndALaterStartKeepsTheCopy() {
		launchMap();
		// The first start copies the database into the data folder, which freshStart had emptied.
		assertTrue(new File(DATA, "databases/kunstwerken.sqlite").isFile());
		// A row is deleted from the copy and dbHelper is cleared so the next start opens the file
		// again; a count of 13 shows that the edited copy was kept and not copied over.
		DataModel.getAppModel().database.delete("boom", "name = ?", new String[] { "Coentunnel" });
		DataModel.getAppModel().dbHelper = null;
		assertEquals("13 kunstwerken", label(launchMap().get()));
	}

	@Test
	public void aTappedMarkerShowsItsCalloutWhichOpensTheDetail() {
		MapActivity map = launchMap().get();
		Intent detail = openDetail(map, 4.4868, 51.9092, "Erasmusbrug");
		assertEquals("Erasmusbrug", ((TextView) map.findViewById(R.id.treename)).getText().toString());
		assertEquals("Tuibrug", ((TextView) map.findViewById(R.id.treelatinname)).getText().toString());
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Erasmusbrug", detail.getStringExtra("name"));
		assertEquals("Tuibrug", detail.getStringExtra("latinname"));
		assertEquals("Erasmusbrug", detail.getStringExtra("wiki"));
		assertEquals("4.4868", detail.getStringExtra("x"));
		assertEquals("51.9092", detail.getStringExtra("y"));
		assertEquals("1", detail.getStringExtra("theid"));

		setOnline(false);
		// openDetail already took the intent started while online, so null here means the offline
		// tap started nothing.
		tap(map.findViewById(R.id.rlcallout), 5, 5);
		assertEquals("Controleer de internetverbinding.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void dragAndPinchShowTheKunstwerkenOfTheNewArea() {
		MapActivity map = launchMap().get();
		MapView view = map.map;
		show(map, 4.505, 51.905, 5000);
		// A box 10000 units wide around this point holds two kunstwerken.
		assertEquals("2 kunstwerken", label(map));

		// dragging the map east shows the area west of it: the Erasmusbrug only
		drag(view, view.getWidth() * 0.2f, view.getHeight() / 2f, view.getWidth() * 0.8f, view.getHeight() / 2f);
		// Dragging from 20% to 80% of the width moves the view by 0.6 × 10000 = 6000 units, to the
		// west.
		assertEquals("1 kunstwerk", label(map));
		assertTrue(map.names.containsValue("Erasmusbrug"));

		// spreading two fingers about the Erasmusbrug zooms in on it
		show(map, 4.505, 51.905, 5000);
		// The pixel of the marker under the current extent; the fingers start 20 px either side of
		// it, so the pinch's centre is the marker.
		PointF p = view.toScreenPoint(projected(4.4868, 51.9092));
		// The second finger's down carries pointer index 1 in the action's index bits.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, p.x - 20, p.y));
		view.dispatchTouchEvent(event(second, p.x - 20, p.y, p.x + 20, p.y));
		// The fingers spread from 40 to 80 px apart, so the MapView's pinch scales by 40 / 80 =
		// 0.5 about the marker, and 10000 wide becomes 5000.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, p.x - 40, p.y, p.x + 40, p.y));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p.x - 40, p.y, p.x + 40, p.y));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, p.x - 40, p.y));
		assertEquals(5000, centreAndWidth(view)[2], 1);
		assertEquals("1 kunstwerk", label(map));
		assertTrue(map.names.containsValue("Erasmusbrug"));
	}

	@Test
	public void anAreaWithNoneOrMoreThan250SaysSo() {
		MapActivity map = launchMap().get();
		// A point with no kunstwerk within the box gives the empty-area toast, and the label
		// starts with 0.
		show(map, 3.0, 53.5, 5000);
		assertEquals("Geen kunstwerken gevonden in dit gebied", ShadowToast.getTextOfLatestToast());
		assertTrue(label(map).startsWith("0 "));

		// 251 rows at that point are more than 250, so the label asks to zoom in instead of giving
		// a count; latitude 53.5 goes into x and longitude 3.0 into y.
		for (int i = 0; i < 251; i++)
			DataModel.getAppModel().database.execSQL("insert into boom (name, x, y, latinname, wiki, aard) values (?, ?, ?, ?, ?, ?)",
					new Object[] { "Boei " + i, 53.5, 3.0, "Boei", "Boei", "Nat" });
		show(map, 3.0, 53.5, 5000);
		assertEquals("Zoom verder in", label(map));
	}

	@Test
	public void locateZoomsToTheUserAndFollowsUntilADrag() {
		MapActivity map = launchMap().get();
		View locate = map.findViewById(R.id.locbutton);
		locate.performClick();
		// No location is known yet, so locate only toasts about the GPS.
		assertEquals("Kan locatie niet bepalen. Controleer de GPS instellingen.", ShadowToast.getTextOfLatestToast());

		simulateLocation(4.4868, 51.9092);
		// With a fix known, locate centres there at a width of 10000 and starts following.
		locate.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Uw locatie wordt gevolgd."));
		assertCentre(map.map, projected(4.4868, 51.9092));
		assertEquals(10000, centreAndWidth(map.map)[2], 1);

		simulateLocation(4.5429, 51.9052);
		// While following, each new fix moves the centre to it.
		assertCentre(map.map, projected(4.5429, 51.9052));

		// A drag ends following, so the next fix leaves the centre's x exactly where it was.
		drag(map.map, 100, 100, 120, 100);
		assertEquals("Uw locatie wordt niet meer gevolgd.", ShadowToast.getTextOfLatestToast());
		double[] before = centreAndWidth(map.map);
		simulateLocation(5.0, 52.0);
		assertEquals(before[0], centreAndWidth(map.map)[0], 0);
	}

	@Test
	public void theMapButtonSwitchesToTheAerialMapAndBackKeepingTheArea() {
		MapActivity map = launchMap().get();
		show(map, 4.505, 51.905, 5000);
		MapView first = map.map;
		// Switching builds a new MapView, so the test waits for that one to load and checks that
		// it is not the first.
		map.mapBtn.performClick();
		settle(() -> map.map.isLoaded());
		assertNotSame(first, map.map);
		assertEquals(1, map.maptype);
		assertEquals("Kaart", map.mapBtn.getText().toString());
		// The area shown before the switch is kept, and so is its count.
		assertCentre(map.map, projected(4.505, 51.905));
		assertEquals("2 kunstwerken", label(map));

		map.mapBtn.performClick();
		settle(() -> map.map.isLoaded());
		assertEquals(0, map.maptype);
		assertEquals("Satelliet", map.mapBtn.getText().toString());
		assertCentre(map.map, projected(4.505, 51.905));
	}

	@Test
	public void offlineSaysSoAndAMapThatCouldNotLoadLoadsOnTheNextResume() {
		ActivityController<MapActivity> online = launchMap();
		// A pause, a loss of network and a resume: the resume checks the network and toasts.
		online.pause();
		setOnline(false);
		online.resume();
		assertEquals("Geen internet connectie", ShadowToast.getTextOfLatestToast());

		// A map built while offline fails to load, and the activity then drops it, which shows as
		// map == null.
		ActivityController<MapActivity> offline = Robolectric.buildActivity(MapActivity.class).setup();
		settle(() -> offline.get().map == null);
		assertEquals("Kan kaart niet inladen.", ShadowToast.getTextOfLatestToast());
		offline.pause();
		setOnline(true);
		// Resuming once online builds and loads a map again, showing the first area's count of 14.
		offline.resume();
		settle(() -> offline.get().map != null && offline.get().map.isLoaded());
		assertEquals("14 kunstwerken", label(offline.get()));
	}

	@Test
	public void randomZoomsToOneKunstwerk() {
		MapActivity map = launchMap().get();
		// The random button zooms to a single kunstwerk at a width of 1000.
		map.findViewById(R.id.rndBtn).performClick();
		assertEquals("1 kunstwerk", label(map));
		// Table boom keeps the longitude in y and the latitude in x, so select y, x gives lon, lat
		// in the order projected takes.
		Cursor row = DataModel.getAppModel().database.rawQuery("select y, x from boom where name = ?",
				new String[] { map.names.values().iterator().next() });
		row.moveToNext();
		assertCentre(map.map, projected(row.getDouble(0), row.getDouble(1)));
		row.close();
		assertEquals(1000, centreAndWidth(map.map)[2], 1);
	}

	@Test
	public void searchListsTheNamesAndZoomsToThePickedOne() {
		ActivityController<MapActivity> map = launchMap();
		map.pause();
		// The search screen is built on its own, with the map paused beneath it.
		ZoekActivity search = Robolectric.buildActivity(ZoekActivity.class).setup().get();
		// The list is filled in the background, so settle waits until it has an adapter.
		settle(() -> search.listview.getAdapter() != null);
		ListView list = search.listview;
		assertEquals(14, list.getAdapter().getCount());
		// bomenlist holds the names in the adapter's order, so an index in it is also the item's
		// position.
		int position = DataModel.getAppModel().bomenlist.indexOf("Zeelandbrug");
		shadowOf(list).performItemClick(position);
		assertTrue(search.isFinishing());

		// A one-element array lets the inner listener record the thread that changed the label.
		Thread[] labelledOn = new Thread[1];
		map.get().bomenTextView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { labelledOn[0] = Thread.currentThread(); }
		});
		map.resume();
		settle(() -> label(map.get()).equals("1 kunstwerk"));
		// The label must have changed on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), labelledOn[0]);
		assertEquals("1 kunstwerk", label(map.get()));
		// Zeelandbrug is expected at lon 3.8860, lat 51.6140 with a width of 100.
		assertCentre(map.get().map, projected(3.8860, 51.6140));
		assertEquals(100, centreAndWidth(map.get().map)[2], 1);
	}

	static void simulateLocation(double lon, double lat) {
		// A GPS fix stamped with the current time; the shadow LocationManager hands it to the GPS
		// listeners, and idling the main looper runs those registered on it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertCentre(MapView map, Point p) {
		// A tolerance of one map unit on each axis.
		double[] centre = centreAndWidth(map);
		assertEquals(p.getX(), centre[0], 1);
		assertEquals(p.getY(), centre[1], 1);
	}
}

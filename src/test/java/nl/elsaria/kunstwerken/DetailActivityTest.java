/*
 * Robolectric tests of the detail screen that a map marker's callout opens. They check which page
 * its web view loads, what its buttons do offline and online, how an app: link sends the map to a
 * place, and which hits reach the Tracker. A Tracker is started before each test on the port of
 * the SERVER URL and stopped after it. Its hits are searched by their s value, and settle keeps
 * the main thread running until the wanted hit has come.
 */
package nl.elsaria.kunstwerken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.util.Map;

import rwskunstwerk.Tracker;

public class DetailActivityTest extends Screens {

	Tracker tracker;

	@Before
	public void startTracker() throws Exception {
		// Built on the port taken from the SERVER URL; the tests then read the hits it gathers in
		// tracker.hits.
		tracker = new Tracker(URI.create(SERVER).getPort());
	}

	@After
	public void stopTracker() {
		tracker.stop();
	}

	/**
	 * Waits as long as settle allows, then looks once more, and gives null if the hit never came.
	 */
	Map<String, String> hit(String action) {
		settle(() -> find(action) != null);
		return find(action);
	}

	private Map<String, String> find(String action) {
		// Walks the list under its own lock. The first hit whose s equals the action wins, so an
		// earlier hit with the same action hides later ones.
		synchronized (tracker.hits) {
			for (Map<String, String> hit : tracker.hits)
				if (action.equals(hit.get("s")))
					return hit;
		}
		return null;
	}

	/**
	 * Opens the kunstwerk's detail through the map as a user would, then runs the started intent
	 * through create, start and resume.
	 */
	static DetailActivity detailOf(MapActivity map, double lon, double lat, String name) {
		return Robolectric.buildActivity(DetailActivity.class, openDetail(map, lon, lat, name)).setup().get();
	}

	static ShadowWebView web(DetailActivity detail) {
		// The shadow records what the web view was asked to load, and the tests compare that
		// instead of any rendered page.
		return shadowOf(detail.webView);
	}

	@Test
	public void theStartIsTrackedWithScreenAndPlatform() {
		launchMap();
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Map<String, String> hit = hit("main");
		// The hit's values are strings, so the expected numbers are turned into strings with "" +
		// before comparing.
		assertEquals("" + screen.widthPixels, hit.get("rw"));
		assertEquals("" + screen.heightPixels, hit.get("rh"));
		assertEquals("Android", hit.get("p"));
		assertEquals("" + Build.VERSION.SDK_INT, hit.get("v"));
	}

	@Test
	public void theDetailShowsTheMessagesOfTheKunstwerkAndIsTracked() {
		DetailActivity detail = detailOf(launchMap().get(), 4.5429, 51.9052, "Van Brienenoordbrug");
		// The name is URL-encoded in the query, with its space written as +.
		assertEquals(SERVER + "messages.php?x=4.5429&y=51.9052&naam=Van+Brienenoordbrug&id=2", web(detail).getLastLoadedUrl());
		assertEquals("" + Build.VERSION.SDK_INT, hit("detail Van Brienenoordbrug").get("v"));
	}

	@Test
	public void wikiShowsTheArticleAndOfflineRefuses() {
		DetailActivity detail = detailOf(launchMap().get(), 4.4868, 51.9092, "Erasmusbrug");
		String messages = web(detail).getLastLoadedUrl();
		// With no network, the wiki click must only toast and leave the messages page as the last
		// URL loaded.
		setOnline(false);
		detail.findViewById(R.id.wiki).performClick();
		assertEquals("Controleer de internetverbinding.", ShadowToast.getTextOfLatestToast());
		assertEquals(messages, web(detail).getLastLoadedUrl());

		setOnline(true);
		detail.findViewById(R.id.wiki).performClick();
		assertEquals("http://nl.m.wikipedia.org/wiki/Erasmusbrug", web(detail).getLastLoadedUrl());
	}

	@Test
	public void streetviewPlacesThePanoramaAtTheKunstwerk() {
		DetailActivity detail = detailOf(launchMap().get(), 4.4868, 51.9092, "Erasmusbrug");
		detail.findViewById(R.id.streetview).performClick();
		// Street View is loaded as inline HTML rather than a URL, so the check looks for LatLng
		// with the latitude first, the reverse of the x, y order of the detail.
		assertTrue(web(detail).getLastLoadDataWithBaseURL().data.contains("LatLng(51.9092,4.4868)"));
	}

	@Test
	public void anAppLinkZoomsTheMapThereWithTheCallout() {
		ActivityController<MapActivity> map = launchMap();
		DetailActivity detail = detailOf(map.get(), 4.4868, 51.9092, "Erasmusbrug");
		// The map is paused as if it were under the detail, so the place of the app link is
		// expected to show when it resumes.
		map.pause();
		web(detail).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "app://4.5429,51.9052");
		assertTrue(detail.isFinishing());

		map.resume();
		// A width of 10000 map units, give or take one.
		assertEquals(10000, centreAndWidth(map.get().map)[2], 1);
		assertTrue(map.get().map.getCallout().isShowing());
		assertEquals("Van Brienenoordbrug", map.get().<android.widget.TextView>findViewById(R.id.treename).getText().toString());

		// a name with empty brackets: its callout opens, without them
		DataModel.getAppModel().database.execSQL("insert into boom (name, x, y, latinname, wiki, aard) values (?, ?, ?, ?, ?, ?)",
				new Object[] { "Stuw Amerongen ()", 51.995, 5.35, "Stuw", "Stuw_Amerongen", "Nat" });
		// In the row above x is 51.995 and y is 5.35: table boom keeps the latitude in x and the
		// longitude in y, so the link 5.35,51.995 names the same place.
		map.pause();
		web(detail).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "app://5.35,51.995");
		map.resume();
		assertTrue(map.get().map.getCallout().isShowing());
		// The brackets are cut but the space before them stays, so Stuw Amerongen () shows as Stuw
		// Amerongen with a trailing space.
		assertEquals("Stuw Amerongen ", map.get().<android.widget.TextView>findViewById(R.id.treename).getText().toString());
	}

	@Test
	public void top15ShowsThePlainMessagesWithoutTheOnlineButtons() {
		MapActivity map = launchMap().get();
		// Robolectric records a started activity without running it, so the test builds the detail
		// from the recorded intent itself.
		map.findViewById(R.id.topBtn).performClick();
		Intent top = shadowOf(map).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, top).setup().get();
		assertEquals(SERVER + "messages.php", web(detail).getLastLoadedUrl());
		// The messages, wiki and streetview buttons must all be hidden for the top list.
		for (int id : new int[] { R.id.berichten, R.id.wiki, R.id.streetview })
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		// Waits until the Tracker has the top list's detail hit, or until settle's rounds run out.
		hit("detail Top 15");
	}
}

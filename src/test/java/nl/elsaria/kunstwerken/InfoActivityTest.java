/*
 * A Robolectric test of the info screen. It checks that its web view loads the info.html asset,
 * that the first link in that page and the contact button both start an outside view intent, and
 * compares each intent's action and URI.
 */
package nl.elsaria.kunstwerken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoActivityTest extends Screens {

	@Test
	public void infoShowsItsPageWhoseLinksAndContactOpenOutside() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("file:///android_asset/info.html", shadowOf(info.webView).getLastLoadedUrl());

		InputStream page = info.getAssets().open("info.html");
		// The delimiter \A matches only at the start of input, so next() gives the whole page as
		// one token; find then takes its first href.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(page, "UTF-8").useDelimiter("\\A").next());
		link.find();
		shadowOf(info.webView).getWebViewClient().shouldOverrideUrlLoading(info.webView, link.group(1));
		assertView(shadowOf(info).getNextStartedActivity(), link.group(1));

		info.findViewById(R.id.contact).performClick();
		assertView(shadowOf(info).getNextStartedActivity(), "mailto:info@contact.example");
	}

	/**
	 * Both URIs are compared in parsed form, as Uri values.
	 */
	static void assertView(Intent intent, String uri) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(uri), intent.getData());
	}
}

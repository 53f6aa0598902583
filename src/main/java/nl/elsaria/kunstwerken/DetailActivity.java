package nl.elsaria.kunstwerken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.net.URLEncoder;

public class DetailActivity extends Activity {
	protected static final String TAG = null;
	WebView webView;
	Button berichten;
	Button wikiBtn;
	Button streetview;
	String latinname;
	String naam;
	String wiki;
	String theid;
	String x,y;
	
	/**
	 * Replaced each time content starts loading. The dismiss calls in the client are wrapped in
	 * try blocks so they also cope with the dialog not having been created.
	 */
	private ProgressDialog progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
	}

	/**
	 * Gives all three buttons the same unselected look; the click handlers then darken only the
	 * chosen one.
	 */
	public void resetButtons() {
		wikiBtn.setTextColor(Color.parseColor("white"));
		wikiBtn.setBackgroundColor(0xFF666600);
		berichten.setTextColor(Color.parseColor("white"));
		berichten.setBackgroundColor(0xFF666600);
		streetview.setTextColor(Color.parseColor("white"));
		streetview.setBackgroundColor(0xFF666600);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			webView = (WebView) findViewById(R.id.thewebView);

			webView.getSettings().setJavaScriptEnabled(true);
			// Created once per onResume and reused by every load error, each of which overwrites
			// its title and message.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();

			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "Processing webview url click...");
					// app://x,y zooms the map to that position
					if (url.startsWith("app://")) {
						try {
							String u = url.replace("app://", "");
							String[] pos = u.split(",");
							double x = Double.parseDouble(pos[0]);
							double y = Double.parseDouble(pos[1]);
							DataModel.getAppModel().zoomtox = x;
							DataModel.getAppModel().zoomtoy = y;
							finish();
						} catch (Exception e) {
							Log.e("RWS", e.getLocalizedMessage());
						}

					} else {
						// Any other link loads inside this WebView; returning true stops the
						// default handling.
						view.loadUrl(url);
					}
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					Log.i(TAG, "Finished loading URL: " + url);
					try {
						if (progressBar.isShowing()) {
							progressBar.dismiss();
						}
					} catch (Exception e) {
					}
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.e(TAG, "Error: " + description);
					try {
						if (progressBar.isShowing()) {
							progressBar.dismiss();
						}
					} catch (Exception e) {
					}
					Toast.makeText(DetailActivity.this,
							"Oh no! " + description, Toast.LENGTH_SHORT).show();

					alertDialog.setTitle("Error");
					alertDialog.setMessage(description);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alertDialog.show();
				}

			});

			berichten = (Button) findViewById(R.id.berichten);
			berichten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network, only a toast is shown and the current page and button
					// colours are left unchanged.
					if (!isNetworkAvailable()) {
						Toast.makeText(DetailActivity.this,
								"Controleer de internetverbinding.",
								Toast.LENGTH_LONG).show();
					} else {
						resetButtons();
						berichten.setBackgroundColor(0xFF444444);
						showMessages();
					}
				}
			});
			berichten.setTextColor(Color.parseColor("white"));
			berichten.setBackgroundColor(0x006600);

			wikiBtn = (Button) findViewById(R.id.wiki);
			wikiBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isNetworkAvailable()) {
						Toast.makeText(DetailActivity.this,
								"Controleer de internetverbinding.",
								Toast.LENGTH_LONG).show();
					} else {
						resetButtons();
						wikiBtn.setBackgroundColor(0xFF444444);
						showWiki();
					}
				}
			});
			streetview = (Button) findViewById(R.id.streetview);
			streetview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isNetworkAvailable()) {
						Toast.makeText(DetailActivity.this,
								"Controleer de internetverbinding.",
								Toast.LENGTH_LONG).show();
					} else {
						resetButtons();
						streetview.setBackgroundColor(0xFF444444);
						showStreetview();
					}
				}
			});

			// Gives all three buttons the unselected look, replacing the colour set on berichten
			// just above.
			resetButtons();

			Intent intent = getIntent();

			naam = intent.getStringExtra("name");
			latinname = intent.getStringExtra("latinname");
			wiki = intent.getStringExtra("wiki");
			theid = intent.getStringExtra("theid");
			// x receives the extra named "y" and y the extra named "x". showMessages sends y as
			// the x parameter, and showStreetview passes x as the first (latitude) argument.
			x = intent.getStringExtra("y");
			y = intent.getStringExtra("x");

			// This value is still tracked if encoding naam throws.
			String trackname = "Top 15";
			try {
				trackname = URLEncoder.encode(naam);
			} catch (Exception e) {
				// no name given: hide the online buttons
				streetview.setVisibility(View.GONE);
				wikiBtn.setVisibility(View.GONE);
				berichten.setVisibility(View.GONE);
			}
			DataModel.getAppModel().trackAction("detail " + trackname, DetailActivity.this);
  
			// The messages page is the view shown by default on every resume.
			showMessages();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Builds a page whose onload script creates the panorama, and loads it with a null base URL.
	 * Both coordinates pass through coordinate(), so a value that cannot be parsed becomes a
	 * JavaScript null.
	 */
	public void showStreetview() {

		progressBar = ProgressDialog.show(this, "", "Loading...");

		String htmlString = "<html>"
				+ "<head>"
				+ "<style type='text/css'>"
				+ "body {background-color:black; color:#444444; font-family: Verdana, Tahoma, Helvetica; font-size:12px; } "
				+ "p { color:#444444;; font-family: Verdana, Tahoma, Helvetica; font-size:12px; } " 
				+ "a { color:#444444; }"
				+ "</style> "
				+ "<script src='http://maps.google.com/maps/api/js?sensor=false' type='text/javascript'></script>"
				+ "</head>"
				+ "<body onload=\"new google.maps.StreetViewPanorama(document.getElementById('p'),{position:new google.maps.LatLng("+coordinate(x)+","+coordinate(y)+")});\" style='padding:0px;margin:0px;'>"
				+ "  <div id='p' style='height:100%;width:100%'></div>"
				+ "</body>"
				+ "</html>";

		webView.stopLoading();
		webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
	}

	public void showWiki() {
		try {
			progressBar = ProgressDialog.show(this, "", "Loading...");

			// The wiki extra is appended as it is, without URL encoding.
			String urlAddress = "http://nl.m.wikipedia.org/wiki/" + wiki;
			webView.stopLoading();
			webView.loadUrl(urlAddress);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	public void showMessages() {

		berichten.setBackgroundColor(0xFF444444);
		// For example, y "52.1", x "5.2", naam "Brug A" and theid "7" give
		// messages.php?x=52.1&y=5.2&naam=Brug+A&id=7. If encoding naam throws, the address keeps
		// only the x and y parameters.
		String urlAddress = DataModel.serverUrl + "messages.php";
		try {
			urlAddress = DataModel.serverUrl + "messages.php?x=" + y;
			urlAddress = urlAddress + "&y=" + x;
			urlAddress = urlAddress + "&naam=" + URLEncoder.encode(naam);
			urlAddress = urlAddress + "&id=" + theid;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		// Without a position, the bare messages page is loaded with no parameters.
		if (y==null || "".equals(y)) {
			urlAddress = DataModel.serverUrl + "messages.php";
		}
		try {
			webView.stopLoading();
			progressBar = ProgressDialog.show(this, "", "Loading...");
			webView.loadUrl(urlAddress);
			Log.i(TAG, urlAddress);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * For example, " 52.10 " becomes "52.1", while null or "abc" become the literal "null" for the
	 * script.
	 */
	private static String coordinate(String value) {
		try {
			return Double.toString(Double.parseDouble(value.trim()));
		} catch (Exception e) {
			return "null";
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}

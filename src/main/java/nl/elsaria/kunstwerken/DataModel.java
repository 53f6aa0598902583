/*
 * Keeps one shared, process-wide instance that the activities use to pass state to each other: the
 * opened database, a map position to zoom to, the cached list of names and the name chosen in the
 * search list. It also sends usage-tracking GET requests to the app's server on a background task.
 * The context field must be assigned before openDataBase is called, because both the copy step and
 * the helper use it.
 */
package nl.elsaria.kunstwerken;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.esri.core.geometry.Point;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DataModel {

	private static DataModel ref;
	public DataBaseHelper dbHelper;

	/** The app's web server: the system property kunstwerken.server points it elsewhere. */
	static String serverUrl = System.getProperty("kunstwerken.server", "http://203.0.113.10/rwskunstwerk/");
	/**
	 * Built once when the class loads, so a later change to serverUrl does not move the tracker
	 * address.
	 */
	private static String piwikUrl = serverUrl + "tracker.php";

	public Context context;

	public SQLiteDatabase database;

	public double zoomtox = 0;
	public double zoomtoy = 0;
	public Point userLoc;

	/**
	 * Filled once by ZoekActivity's loader; an empty list is what tells that loader to query the
	 * database.
	 */
	public ArrayList<String> bomenlist = new ArrayList<String>();
	/**
	 * Set to the tapped name when an item in ZoekActivity's list is chosen.
	 */
	public String zoekOpBoom = "";

	/**
	 * Synchronized so that two threads calling this together still create a single instance.
	 */
	public synchronized static DataModel getAppModel() {
		if (ref == null) {
			ref = new DataModel();
		}
		return ref;
	}

	public DataModel() {
	}

	/**
	 * The null check on dbHelper makes this run only once per instance, and DatabaseCopy runs
	 * first so the asset copy is in place before the helper opens it.
	 */
	public void openDataBase() {
		if (dbHelper == null) {
			new DatabaseCopy(context);
			dbHelper = new DataBaseHelper(context, "kunstwerken");
			database = dbHelper.getReadableDatabase();
			if (database.isReadOnly()) {
				Log.i("", "isReadOnly!");
			}
		}
	}

	// PIWIK
	public void trackAction(String action,Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Only spaces are escaped. For example, "info" on a 480x800 screen with SDK 19 requests
		// tracker.php?s=info&rw=480&rh=800&p=Android&v=19.
		new GetXMLTask().execute(piwikUrl + "?s=" + action.replace(" ", "%20") + "&rw="
				+ Integer.toString(width) + "&rh=" + Integer.toString(height)+ "&p=Android&v=" + Integer.toString(Build.VERSION.SDK_INT));
	}

	private class GetXMLTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Any failure (bad URL, no network, non-HTTP connection) is caught and logged, and the
			// task then returns an empty string.
			String urlString = urls[0];
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();
				// The body is read only on a 200 response; any other status leaves the output
				// empty.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(stream));
					String s = "";
					while ((s = buffer.readLine()) != null)
						output.append(s);
					buffer.close();
				}
				httpConnection.disconnect();
			} catch (Exception e) {
				Log.v("piwik", "No connection. Unable to track.");
			}
			return output.toString();
		}

		@Override
		protected void onPostExecute(String xml) {
			// The response is only logged; nothing in the app reads it.
			Log.v("piwik", xml);
		}
	}

	
// end piwik
}

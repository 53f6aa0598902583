/*
 * Shows the rows of the local boom table that lie inside the visible map area as markers, and
 * opens DetailActivity for a tapped marker. onResume either builds the MapView through loadMap or
 * unpauses the existing one. When the map reports INITIALIZED, its status listener starts location
 * tracking, restores a saved extent and calls updateMap, which also runs after pans, pinches and
 * zooms. updateMap rebuilds the graphics layer and refills parallel HashMaps keyed by graphic uid,
 * and showpopup and its touch listener read those maps. State is shared with other screens through
 * DataModel's app model: the database, userLoc, zoomtox/zoomtoy and zoekOpBoom.
 */
package nl.elsaria.kunstwerken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.portal.WebMap;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.ags.identify.IdentifyParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapActivity extends Activity {
	Intent myIntent;	// for opening another activity
	MapView map;	
	Button mapBtn;

	ProgressDialog progress;
	GraphicsLayer graphicsLayer;
	/**
	 * Set only by switchMap, just before it drops the current map, so the next map can open on the
	 * same view.
	 */
	Polygon current_extent;
	TextView bomenTextView;
	Context context;

	/**
	 * True while zoomToUserLoc has auto-pan on. The first drag clears it and stops the location
	 * service, so locationService is always non-null whenever this is true.
	 */
	boolean autoPan;
	/**
	 * Fetched lazily from the map in zoomToUserLoc and reset to null by switchMap, so the next
	 * map's own service is used.
	 */
	LocationService locationService;
	IdentifyParameters params;
	
	Geometry g;
	Point userLoc;
	
	boolean logOnResume=true;
	LinearLayout layout;
	String boeienUrl=null;
	
	WebMap webMap;
	/**
	 * Summary of the last updateMap run, which showTreeInfo displays.
	 */
	String currentTreeMsg="";
	/**
	 * These maps and the two below are parallel tables keyed by the uid that addGraphic returns.
	 * updateMap clears and refills all of them together, so one uid resolves to the same database
	 * row in each map.
	 */
	HashMap<Integer, String> ids=new HashMap<Integer, String>();
	HashMap<Integer, String> names=new HashMap<Integer, String>();
	HashMap<Integer, String> wikis=new HashMap<Integer, String>();	
	HashMap<Integer, String> latinnames=new HashMap<Integer, String>();
	HashMap<Integer, Point> points=new HashMap<Integer, Point>();	

	/**
	 * Coordinates kept as strings for the DetailActivity extras: wgs_x holds the longitude read
	 * from column y, and wgs_y the latitude read from column x.
	 */
	HashMap<Integer, String> wgs_x=new HashMap<Integer, String>();	
	HashMap<Integer, String> wgs_y=new HashMap<Integer, String>();	
	
	/**
	 * A single Toast reused through setText for the recurring status messages.
	 */
	private Toast myToast;
	String luchtfotosURL="http://www.arcgis.com/home/webmap/viewer.html?webmap=ce4630020ee6431fbc42eae2d0d1d97a";
	String kaartUrl="http://www.arcgis.com/home/webmap/viewer.html?webmap=32d3d12f9cda46eca3033ee2ba4c68b2";
	/**
	 * 0 while kaartUrl is loaded and 1 for luchtfotosURL. Only switchMap toggles it.
	 */
	int maptype=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the callout's touch listener can start DetailActivity.
		context=this;
		DataModel.getAppModel().trackAction("main", this);
		setContentView(R.layout.main);
		layout=(LinearLayout)findViewById(R.id.ll);
		
		DataModel.getAppModel().context=this;
		// Created with null text, so every use calls setText before show.
		myToast=Toast.makeText(this.getApplicationContext(), null, Toast.LENGTH_SHORT);
		
		Button zoekBtn=(Button)findViewById(R.id.zoekBtn);
		zoekBtn.setVisibility(View.GONE);
		
		Button infobutton=(Button)findViewById(R.id.infoBtn);
		infobutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MapActivity.this, InfoActivity.class); 
				startActivity(myIntent);
			}});
		infobutton.setTextColor(Color.parseColor("white"));
		infobutton.setBackgroundColor(Color.parseColor("black"));
		
		Button locbutton=(Button)findViewById(R.id.locbutton);
		locbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				zoomToUserLoc();
			}});
		
		
		mapBtn=(Button)findViewById(R.id.mapBtn);
		mapBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// isNetworkAvailable requires a connected network, which is stricter than
				// isOnline, where connecting is enough.
				if(!isNetworkAvailable())
				{
					Toast.makeText(MapActivity.this, "Controleer de internetverbinding.", Toast.LENGTH_LONG).show();
					return;
				}
				switchMap();
			}});
		
		mapBtn.setTextColor(Color.parseColor("white"));
		mapBtn.setBackgroundColor(Color.parseColor("black"));
		
		Button rndBtn=(Button)findViewById(R.id.rndBtn);
		rndBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isNetworkAvailable())
				{
					Toast.makeText(MapActivity.this, "Controleer de internetverbinding.", Toast.LENGTH_LONG).show();
					return;
				}
				showRnd();
			}});
		rndBtn.setTextColor(Color.parseColor("white"));
		rndBtn.setBackgroundColor(Color.parseColor("black"));
		
		bomenTextView=(TextView)findViewById(R.id.bomenTextView);
		bomenTextView.setTextColor(Color.BLACK);
		
		Button topBtn=(Button)findViewById(R.id.topBtn);
		topBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isNetworkAvailable())
				{
					Toast.makeText(MapActivity.this, "Controleer de internetverbinding.", Toast.LENGTH_LONG).show();
					return;
				}
				Intent myIntent = new Intent(MapActivity.this, DetailActivity.class); 
				startActivity(myIntent);
			}});
		topBtn.setTextColor(Color.parseColor("white"));
		topBtn.setBackgroundColor(Color.parseColor("black"));
	}

	@Override
	protected void onDestroy()
	{		super.onDestroy();
		// map is null when initialization failed, because the status listener clears it. Only the
		// current map's location service is stopped.
		if(map!=null)
			map.getLocationService().stop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with unpause in onResume. The map is created there, but a map that failed to load
		// has been dropped.
		if(map!=null)
			map.pause();
	}
	

	public void closeDatabase()
	{
	}
	
	

	/**
	 * Reads at most five rows of boom and logs column 1 of each. Any exception is printed and
	 * swallowed, so callers never see a failure.
	 */
	public void openDataBase()
	{
		try {
			Cursor cursor=DataModel.getAppModel().database.rawQuery("select * from boom limit 5",null);
			
			while(cursor.moveToNext())
			{
				String name=cursor.getString(1);
				Log.i("",name);
				cursor.getString(2);
			}
			cursor.close();
		} catch(Exception e) {

		e.printStackTrace();
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The database is opened before the map refresh and the search below query it.
		DataModel.getAppModel().openDataBase();
		
		// Being offline only produces a warning; the map is still created.
		if(!isOnline())
		{
			myToast.setText("Geen internet connectie");
			myToast.show();
		}

		// map is null on the first resume and again after a failed initialization, so a failed
		// load is retried on the next resume.
		if(map==null)
		{
			loadMap(kaartUrl);
		}
		else
		{	
			map.unpause();
		}
		// A non-empty search term runs one SearchTask, which clears the term so the next resume
		// does not repeat the search.
		if(DataModel.getAppModel().zoekOpBoom.length()>0)
		{
			new SearchTask().execute();
		}
		
		// A positive zoomtox marks a pending WGS84 target. The point is projected into map units
		// and framed by a square of ±5000 units. updateMap then opens the popup for a matching row
		// and clears the target.
		if(DataModel.getAppModel().zoomtox>0) {
				double size=5000;
				Point p=new Point();
				p.setX(DataModel.getAppModel().zoomtox);
				p.setY(DataModel.getAppModel().zoomtoy);
				Point rd= (Point) GeometryEngine.project(p,SpatialReference.create(4326),map.getSpatialReference());
			Envelope env = new Envelope(rd.getX()-size,rd.getY()-size,rd.getX()+size,rd.getY()+size);
				map.setExtent(env);
				updateMap();
		}
	}
	
	public void loadMap(String url)
	{
		// A new dialog is made on every load and shown only when online. It is hidden on init
		// failure, on INITIALIZED, or on the first tap.
		progress = new ProgressDialog(this);
		// Returning true consumes the first press of the search key while the dialog is showing;
		// every other key falls through.
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Handle search key
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
			progress.setMessage("Kaart laden...");
		progress.setCancelable(false);
		progress.setIndeterminate(false);
		if(isOnline()) {
			progress.show();
		}
		// The two empty strings are the user and password arguments of this web-map constructor.
		map = new MapView(this, url, "", "");
		map.setEsriLogoVisible(true);

		ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT	);
		map.setLayoutParams(fillParent);
		
		map.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSingleTap(float x, float y) {
				if (!isOnline()) {
					myToast.setText("Geen internet connectie");
					myToast.show();
				} else if ((map != null) && map.isLoaded()) {
					map.getCallout().hide();
					if (progress.isShowing()) {
						progress.hide();
					}
					// Looks up graphics within a 25-pixel tolerance of the tap and uses only the
					// first hit. The names check skips uids that the current tables do not know.
					int i[] = graphicsLayer.getGraphicIDs(x, y, 25);
					if (i.length > 0) 
					{
						if(names.containsKey(i[0]))
							showpopup(i[0]);
					} 
				} 
			}

		});

		// Every pinch phase hides the callout; only prePointersUp also refreshes the markers.
		map.setOnPinchListener(new OnPinchListener(){

			@Override
			public void postPointersDown(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				map.getCallout().hide();	
			}

			@Override
			public void postPointersMove(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				map.getCallout().hide();					
			}

			@Override
			public void postPointersUp(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				map.getCallout().hide();				
			}

			@Override
			public void prePointersDown(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				map.getCallout().hide();				
			}

			@Override
			public void prePointersMove(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				map.getCallout().hide();				
			}

			@Override
			public void prePointersUp(float arg0, float arg1, float arg2,
					float arg3, double arg4) {
				updateMap();
				map.getCallout().hide();	
			}
		});
		map.setOnZoomListener(new OnZoomListener(){

			@Override
			public void postAction(float arg0, float arg1, double arg2) {
				// Markers are reloaded once the zoom has finished, so the query uses the new
				// extent.
				updateMap();
				map.getCallout().hide();					
			}

			@Override
			public void preAction(float arg0, float arg1, double arg2) {
				map.getCallout().hide();				
			}

		});
		
		// Respond when the user finishes dragging the map
		map.setOnPanListener(new OnPanListener() {
			@Override
			public void postPointerMove(float fromx, float fromy, float tox, float toy) {
			}

			@Override
			public void postPointerUp(float fromx, float fromy, float tox, float toy) {
				// Drags of 2 pixels or less on both axes are treated as taps and do not re-query.
				// For example, a drag from (100,100) to (101,102) gives dx=1 and dy=2, so nothing
				// happens; a drag to (103,100) gives dx=3 and refreshes.
				float dx = Math.abs(fromx - tox);
				float dy = Math.abs(fromy - toy);
				Log.i("OnPanListener", "Deltax " + dx + " Delyay" + dy);
				if (dx > 2 || dy > 2) {
					updateMap();
				} 
			}

			@Override
			public void prePointerMove(float arg0, float arg1, float arg2,
					float arg3) {
				//lock centering to userloc was requested. Release it.
				if(autoPan)
				{
					locationService.setAutoPan(false);
					Toast.makeText(MapActivity.this, "Uw locatie wordt niet meer gevolgd.", Toast.LENGTH_SHORT).show();
					if(locationService.isStarted())
						locationService.stop();
					autoPan=false;
				}
			}
			@Override
			public void prePointerUp(float arg0, float arg1, float arg2,
					float arg3) {
			}
		});

		
		map.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				map.getCallout().hide();
				Log.i("",source.getClass().toString()+status);
				if( source== map && status == OnStatusChangedListener.STATUS.LAYER_LOADED){
					Log.i("",source.getClass().toString()+" LAYER_LOADED");
				}
				// Clearing map makes the next onResume call loadMap again, and onPause and
				// onDestroy skip it.
				if ((source == map)
						&& status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED) {
					if (progress.isShowing()) {
						progress.hide();
					}
					myToast.setText("Kan kaart niet inladen.");

					myToast.show();
					map=null;
				} else if ((source == map)
						&& (status == OnStatusChangedListener.STATUS.INITIALIZED)) {
					boeienUrl=null;
					for(Layer layer: map.getLayers()) {
						Log.i("getName:",
								layer.getName() + " " + layer.getUrl() + " "
										+ layer.getTitle());
						if (layer.getTitle().toLowerCase().contains("boeien")) {
							boeienUrl = layer.getUrl();
						}
					}
					// Any exception from hiding the dialog is ignored so that initialization
					// continues.
					try {
						if (progress.isShowing()) {
							progress.hide();
						}
					} catch (Exception e) {
					}
					// Auto-pan stays off here; only zoomToUserLoc turns it on. The listener stores
					// the first fix as Point(longitude, latitude) in WGS84, and zoomToUserLoc
					// later projects it.
					LocationService ls = map.getLocationService();
					ls.setAutoPan(false);
					ls.setLocationListener(new LocationListener() {
						// The flag belongs to each listener, so a listener created for a new map
						// records a first fix again.
						boolean locationChanged = false;
						@Override
						public void onLocationChanged(Location loc)
						{
							// Remember the first known user location
							if (!locationChanged)
							{
								locationChanged = true;
								double locy = loc.getLatitude();
								double locx = loc.getLongitude();
								DataModel.getAppModel().userLoc=new Point(locx,locy);

							}
						}
						@Override
						public void onProviderDisabled(String arg0) {}
						@Override
						public void onProviderEnabled(String arg0) {}
						@Override
						public void onStatusChanged(String arg0, int arg1,Bundle arg2) {}
					});
					ls.start();
					// This restores the view saved by switchMap when the map type is switched.
					if (current_extent != null){
						map.setExtent(current_extent);
					}
					// The first marker load happens here, once the map has its spatial reference
					// and extent.
					updateMap();
				}
			}
		});
		// switchMap removes all views before calling loadMap, so the layout holds one map at a
		// time.
		layout.addView(map);
	}
	
	/**
	 * Rebuilds every marker for the visible extent. It clears the layer and tables, queries rows
	 * inside the extent's WGS84 box, and draws them only when there are 250 or fewer.
	 */
	public void updateMap()
	{
		map.getCallout().hide();
		try {
			// The layer is created lazily, and switchMap nulls it so each new map gets its own
			// layer.
			if(graphicsLayer==null)
			{
				graphicsLayer=new GraphicsLayer();
				map.addLayer(graphicsLayer);
			}
			// The tables are cleared together with the layer so that no uid still points at a
			// previous row.
			graphicsLayer.removeAll();
			names.clear();			
			latinnames.clear();
			points.clear();
			wikis.clear();
			wgs_x.clear();
			wgs_y.clear();
			ids.clear();

			Polygon p = map.getExtent();
			{
				// The query treats extent point 0 as the lower bound and point 2 as the upper
				// bound on both axes, after projecting each to WGS84.
				Point p1 = p.getPoint(0);
				Point g = (Point) GeometryEngine.project(p1, map.getSpatialReference(), SpatialReference.create(4326));
				Point p2 = p.getPoint(2);
				Point g2 = (Point) GeometryEngine.project(p2, map.getSpatialReference(), SpatialReference.create(4326));

				Log.i("", "count: " + p.getPointCount() +" "+g.getX()+" "+g.getY()+" "+g2.getX()+" "+g2.getY());

				// the table stores latitude in column x and longitude in column y
				String qry="select name, x,y, latinname, wiki,aard,id from boom where (x>=" + g.getY() + " and x<=" + g2.getY() + ") and (y>=" + g.getX() + " and y<=" + g2.getX() + ") limit 251";
				Log.i("",qry);
				Cursor cursor=DataModel.getAppModel().database.rawQuery(qry,null);

				Log.i("","getCount: "+cursor.getCount());
				// An empty result still enters the branch below. Its loop reads nothing, and the
				// empty-summary case then sets the label and currentTreeMsg.
				if(cursor.getCount()==0)
				{
					currentTreeMsg="Geen kunstwerken gevonden in dit gebied";
					myToast.setText("Geen kunstwerken gevonden in dit gebied");
					myToast.show();
					bomenTextView.setText("0 kunstwerken");
				}
				if(cursor.getCount()<=250) 
				{
					int showpopup=-1;
					// Counts rows per name to build the summary text, for example "3 x Beeld  1 x
					// Fontein  ".
					HashMap<String, Integer> trees=new HashMap<String, Integer>();
					
					String msg="";
					int c = cursor.getCount();
					
					while(cursor.moveToNext())
					{
						String name=cursor.getString(0);
							// x comes from column y (longitude) and y from column x (latitude), so
							// the point is (longitude, latitude).
							double x=cursor.getDouble(2);
							double y=cursor.getDouble(1);
							String lname=cursor.getString(3);
							String wiki=cursor.getString(4);
							String aard=cursor.getString(5);
							int theid=cursor.getInt(6);

						
						// A null name or latinname throws here. The outer catch logs it and ends
						// the update, keeping only the markers already added.
						name=name.replace("()","");
						lname=lname.replace("()","");

						if(trees.containsKey(name))
						{
							Integer ic=trees.get(name);
							int i=ic;i++;
							trees.put(name, i);
						}
						else
							trees.put(name,1);
						
						Point newP=new Point();
						newP.setY(y);
						newP.setX(x);
						// The two-double overload takes WGS84 longitude and latitude and returns
						// the point in the map's reference.
						Point gnew=GeometryEngine.project(newP.getX(), newP.getY(), map.getSpatialReference());

						Map<String, Object> attributes = new HashMap<String, Object>();
						attributes.put("Title", "Test");

						// The default marker is a red circle. aard "Nat" gives a blue circle, and
						// "Monumentaal" in either name gives a blue diamond; later checks override
						// earlier ones, so a "Nat" row with "Monumentaal" in its name becomes a
						// diamond.
						Graphic graphic = new Graphic(gnew,new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE),attributes);
						if(aard.equalsIgnoreCase("Nat"))
							graphic= new Graphic(gnew,new SimpleMarkerSymbol(Color.BLUE, 10, SimpleMarkerSymbol.STYLE.CIRCLE),attributes);
						if(name.contains("Monumentaal"))
							graphic= new Graphic(gnew,new SimpleMarkerSymbol(Color.BLUE, 10, SimpleMarkerSymbol.STYLE.DIAMOND),attributes);
						if(lname.contains("Monumentaal"))
							graphic= new Graphic(gnew,new SimpleMarkerSymbol(Color.BLUE, 10, SimpleMarkerSymbol.STYLE.DIAMOND),attributes);

						// The returned uid is the key that every table and showpopup use for this
						// row.
						int uid = graphicsLayer.addGraphic(graphic);
						name=name.replace("()","");
						lname=lname.replace("()","");
						names.put(uid, name);
						latinnames.put(uid, lname);
						points.put(uid, gnew);
						wikis.put(uid, wiki);
						
						wgs_x.put(uid, ""+x);
						wgs_y.put(uid, ""+y);
						ids.put(uid, ""+theid);
						// Matches rows to the pending target by longitude only, scaled by 10000
						// and truncated. For example, zoomtox 4.89512 and a row x of 4.89519 both
						// give 48951 and match. When several rows match, the last one wins.
						int x1=(int) (DataModel.getAppModel().zoomtox*10000);
						int x2=(int) (x*10000);
						if(x1==x2)
						{
							showpopup=uid;
						}
					}
					// Only a positive uid opens the popup. The target is then cleared so later
					// refreshes do not reopen it; without a match it stays and is checked again on
					// every refresh.
					if(showpopup>0)
					{
						{
							showpopup(showpopup);
							DataModel.getAppModel().zoomtox=0;
							DataModel.getAppModel().zoomtoy=0;
						}
					}
					
					// HashMap iteration order is unspecified, so the order of the summary entries
					// can vary.
					Iterator it = trees.entrySet().iterator();
					while (it.hasNext()) 
					{
						Map.Entry pairs = (Map.Entry)it.next();
						msg+=pairs.getValue()+" x "+pairs.getKey() +"  ";
					}
					if(msg.equalsIgnoreCase(""))
					{
						msg="Geen bomen gevonden in dit gebied.";
						currentTreeMsg="Geen bomen gevonden in dit gebied";
						bomenTextView.setText("0 bomen");
					}
 
					// The label uses the row count, not the number of distinct names.
					if(c==1)
						bomenTextView.setText("1 kunstwerk");
					else if(c>1)
						bomenTextView.setText(c+" kunstwerken");
					currentTreeMsg=msg;
				}
				else {
					currentTreeMsg="Er zijn meer dan 250 kunstwerken in dit gebied. Zoom verder in.";
					myToast.setText("Er zijn meer dan 250 kunstwerken in dit gebied. Zoom verder in.");
					myToast.show();
					bomenTextView.setText("Zoom verder in");
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("",e.getLocalizedMessage(),e);
		}
	}

	/**
	 * Counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Needs a network and a loaded map. It frames the stored userLoc with ±5000 map units, then
	 * turns on auto-pan once and starts the service if a drag had stopped it.
	 */
	public void zoomToUserLoc() {
		if (!isOnline()) {
			Toast.makeText(this, "Geen internet connectie", Toast.LENGTH_LONG).show();
		} else if ((map != null) && map.isLoaded()) {
			if (map.getCallout().isShowing()) {
				map.getCallout().hide();
			}
			if (DataModel.getAppModel().userLoc != null) {
				double size = 5000;
				{
					Point rd = (Point) GeometryEngine.project(DataModel.getAppModel().userLoc, SpatialReference.create(4326), map.getSpatialReference());
					Envelope env = new Envelope(rd.getX() - size, rd.getY() - size, rd.getX() + size, rd.getY() + size);
					map.setExtent(env);
					updateMap();
				}
				if (locationService == null) {
					locationService = map.getLocationService();
				}
				if (!autoPan) {
					locationService.setAutoPan(true);
					autoPan = true;
					Toast.makeText(this, "Uw locatie wordt gevolgd.\nVersleep de kaart om het volgen uit te schakelen.", Toast.LENGTH_SHORT).show();
					// A service that a drag stopped is restarted with a fresh listener, which
					// records only its first fix.
					if (!locationService.isStarted()) {
						locationService.setLocationListener(new LocationListener() {

							boolean locationChanged = false;

							@Override
							public void onLocationChanged(Location loc) {
								// Remember the first known user location
								if (!locationChanged) {
									locationChanged = true;
									double locy = loc.getLatitude();
									double locx = loc.getLongitude();
									DataModel.getAppModel().userLoc = new Point(locx, locy);
								}
							}

							@Override
							public void onProviderDisabled(String provider) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onStatusChanged(String provider,
									int status, Bundle extras) {
							}
						});
						locationService.start();
					}
				}
			} else {
				Toast.makeText(this, "Kan locatie niet bepalen. Controleer de GPS instellingen.", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void showInfo() {
	}

	/**
	 * Expects a non-null map, because it reads the extent and location service before dropping the
	 * map.
	 */
	public void switchMap() {
		current_extent = map.getExtent();
		// The dropped map's location service stops; zoomToUserLoc takes the new map's.
		map.getLocationService().stop();
		locationService = null;
		autoPan = false;
		// Removes the old MapView before loadMap adds the new one.
		layout.removeAllViews();
		map = null;
		// Nulling the layer makes updateMap create a new one on the next map.
		graphicsLayer = null;

		// The button text always names the other map type, the one a press switches to.
		if(maptype==0) {
			maptype=1;
			loadMap(luchtfotosURL);
			mapBtn.setText("Kaart");
		} else {
			maptype=0;
			loadMap(kaartUrl);
			mapBtn.setText("Satelliet");
		}
	}

	/**
	 * Needs a network and a loaded map. It picks one random row and frames it with ±500 map units.
	 */
	public void showRnd() {
	if(!isOnline()) {
			Toast.makeText(this, "Geen internet connectie", Toast.LENGTH_LONG).show();
		} else if ((map != null) && map.isLoaded()) {
			if(map.getCallout().isShowing()) {
				map.getCallout().hide();
			}
		try {
				
			String qry="select name, x,y, latinname, wiki from boom ORDER BY RANDOM() LIMIT 1;";
			Log.i("",qry);
			Cursor cursor=DataModel.getAppModel().database.rawQuery(qry,null);
			// LIMIT 1 means this loop runs at most once, and not at all on an empty table.
			while(cursor.moveToNext()) {
					double x=cursor.getDouble(2);
					double y=cursor.getDouble(1);				
					double size=500;
					Point rd= (Point) GeometryEngine.project(new Point(x,y),SpatialReference.create(4326),map.getSpatialReference());
					Envelope env = new Envelope(rd.getX()-size,rd.getY()-size,rd.getX()+size,rd.getY()+size);
					map.setExtent(env);
					updateMap();
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("",e.getLocalizedMessage(),e);
			}
		} 
	}

	/**
	 * Hides any open callout and shows the summary left by the last updateMap.
	 */
	public void showTreeInfo() {
		if(map.getCallout().isShowing())
			map.getCallout().hide();
		myToast.setText(currentTreeMsg);
		myToast.show();
	}

	/**
	 * Builds a callout for uid i. Expects points to hold i, because the callout is shown at that
	 * point.
	 */
	public void showpopup(final int i) {
		Log.i("",""+names.get(i));
	    LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.sqmi, null, false);
	    // The uid is stored as a string tag so the touch listener can read it back with parseInt.
	    v.setTag(""+i);
		map.getCallout().setStyle(R.xml.countypop);		
	    map.getCallout().setMaxWidth(400);
	    TextView treename = (TextView) v.findViewById(R.id.treename);
	    TextView treelatinname = (TextView) v.findViewById(R.id.treelatinname);
	    if(treelatinname!=null)
	    	treelatinname.setText(latinnames.get(i));
	    if(treename!=null)
	    	treename.setText(names.get(i));

	    RelativeLayout rlcallout= (RelativeLayout) v.findViewById(R.id.rlcallout);
	    rlcallout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("","onTouch");
				  // Returning true for the other actions keeps the view receiving the gesture, so
				  // the ACTION_UP arrives and opens the detail screen.
				  if(event.getAction()==MotionEvent.ACTION_UP)
				  { 
					Log.i("","ACTION_UP");
					// Empty tables, for example after a refresh that found more than 250 rows,
					// close the callout instead of opening details.
					if(names.size()==0)
					{
						map.getCallout().hide();
						return false;	
					}
				if(!isNetworkAvailable())
					{
						Toast.makeText(MapActivity.this, "Controleer de internetverbinding.", Toast.LENGTH_LONG).show();
						return false;
					}
					Intent myIntent = new Intent(MapActivity.this, DetailActivity.class);
					
					int j=Integer.parseInt((String) v.getTag());
					String test=names.get(j);
					// A null or very short name hides the callout, but the detail screen is still
					// started.
					if(test==null || test.length()<3)
					{
						map.getCallout().hide();
					}
					
					myIntent.putExtra("name", names.get(j));
					Log.i("","ontouch"+names.get(j)); 
					Log.i("","ontouch"+latinnames.get(j));
					Log.i("","ontouch"+wikis.get(j));
					myIntent.putExtra("latinname", latinnames.get(j));
					myIntent.putExtra("wiki", wikis.get(j));
					myIntent.putExtra("x", wgs_x.get(j));
					myIntent.putExtra("y", wgs_y.get(j));
					myIntent.putExtra("theid", ids.get(j));
					
				MapActivity.this.context.startActivity(myIntent);			
					return false;
				}
				return true;
			}
		});
		
		map.getCallout().setContent(v);
		Point pp = points.get(i);
		map.getCallout().show(pp, v);
	}
	
	/**
	 * Unlike isOnline, this requires a fully connected network.
	 */
	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo!=null && activeNetworkInfo.isConnected();
	}

	
	  /**
	   * Runs the name search away from the main thread: it queries one random row matching
	   * zoekOpBoom with LIKE and frames it with ±50 map units. A progress dialog covers the work
	   * from onPreExecute to onPostExecute.
	   */
	  private class SearchTask extends AsyncTask<String, Void, Void> {
		  
          private ProgressDialog pdia;
   
          @Override
          protected void onPreExecute(){
              pdia = new ProgressDialog(MapActivity.this);
              pdia.setMessage("Bomen zoeken...");
              pdia.show();  
          }
          @Override
          protected Void doInBackground(String... args){
		       
	          try {
				String qry="select name, x,y, latinname, wiki from boom where name like ? ORDER BY RANDOM() LIMIT 1;";
				// The term is bound as given, with no wildcards added, so it matches exactly
				// unless it contains % or _ itself.
				String[] qryArgs=new String[]{DataModel.getAppModel().zoekOpBoom};
				Log.i("",qry);
				// Cleared before the query runs, so a failing search is not repeated on the next
				// resume.
				DataModel.getAppModel().zoekOpBoom="";
				Cursor cursor=DataModel.getAppModel().database.rawQuery(qry,qryArgs);
				while(cursor.moveToNext()) {
						double x=cursor.getDouble(2);
						double y=cursor.getDouble(1);				
						double size=50;
						Point rd= (Point) GeometryEngine.project(new Point(x,y),SpatialReference.create(4326),map.getSpatialReference());
						final Envelope env = new Envelope(rd.getX()-size,rd.getY()-size,rd.getX()+size,rd.getY()+size);
						// The map and its views are changed on the main thread only.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map.setExtent(env);
								updateMap();
							}
						});
					}
					cursor.close();
				} catch (Exception e) {
					Log.e("",e.getLocalizedMessage(),e);
				}

	          return null;
          }
          
          @Override
          protected void onPostExecute(final Void unused){
              // Dismissed only if still showing, since onPostExecute runs after the search ends,
              // whether or not it succeeded.
              if(pdia.isShowing()){
                  pdia.dismiss();
              }
          }
          
      }
	
}

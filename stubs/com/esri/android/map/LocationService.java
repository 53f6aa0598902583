// Stand-in for the map SDK's location service, which no registry serves: it hands the GPS
// locations of Android's LocationManager to its listener and, with auto-pan on, centres the map
// on each of them.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.esri.core.geometry.GeometryEngine;

public class LocationService {

	private final MapView map;
	private LocationListener listener;
	private boolean started, autoPan;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null)
				listener.onLocationChanged(location);
			if (autoPan)
				map.centerAt(GeometryEngine.project(location.getLongitude(), location.getLatitude(), map.getSpatialReference()));
		}
	};

	LocationService(MapView map) {
		this.map = map;
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	public void setAutoPan(boolean autoPan) {
		this.autoPan = autoPan;
	}

	public void start() {
		locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, updates, Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		locationManager().removeUpdates(updates);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private LocationManager locationManager() {
		return (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}

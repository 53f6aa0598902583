// Stand-in for the map SDK's layer, which no registry serves.
package com.esri.android.map;

public class Layer {

	MapView map;

	public String getName() {
		return getClass().getSimpleName();
	}

	public String getUrl() {
		return "";
	}

	public String getTitle() {
		return getName();
	}
}

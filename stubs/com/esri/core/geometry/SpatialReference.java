// Stand-in for the map SDK's spatial reference, which no registry serves: an EPSG code.
package com.esri.core.geometry;

public class SpatialReference {

	final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}
}

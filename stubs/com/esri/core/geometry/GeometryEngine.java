// Stand-in for the map SDK's geometry engine, which no registry serves. Projections are handed
// on to proj4j, which knows the EPSG codes.
package com.esri.core.geometry;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeometryEngine {

	private static final CRSFactory crs = new CRSFactory();
	private static final CoordinateTransformFactory transforms = new CoordinateTransformFactory();
	/** proj4j reads its EPSG file for each reference it makes, so each transform is made once. */
	private static final Map<String, CoordinateTransform> made = new ConcurrentHashMap<String, CoordinateTransform>();

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		// Only a Point can be projected in this stub, and any other geometry throws
		// ClassCastException here, unlike the map SDK, which projects every geometry type.
		Point p = (Point) geometry;
		ProjCoordinate out = new ProjCoordinate();
		CoordinateTransform transform = made.computeIfAbsent(from.wkid + ">" + to.wkid, key -> transforms.createTransform(
				crs.createFromName("EPSG:" + from.wkid), crs.createFromName("EPSG:" + to.wkid)));
		// a transform keeps its working values, and the search projects off the main thread
		synchronized (transform) {
			transform.transform(new ProjCoordinate(p.getX(), p.getY()), out);
		}
		return new Point(out.x, out.y);
	}

	public static Point project(double lon, double lat, SpatialReference to) {
		return (Point) project(new Point(lon, lat), SpatialReference.create(4326), to);
	}
}

// Stand-in for the map SDK's polygon, which no registry serves.
package com.esri.core.geometry;

public class Polygon extends Geometry {

	private final Point[] points;

	/**
	 * The map SDK's Polygon has no such constructor; it is built empty, then with startPath and
	 * lineTo.
	 */
	public Polygon(Point... points) {
		this.points = points;
	}

	public Point getPoint(int index) {
		return points[index];
	}

	public int getPointCount() {
		return points.length;
	}
}

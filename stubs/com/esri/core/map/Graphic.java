// Stand-in for the map SDK's graphic, which no registry serves: a geometry with its symbol.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.Map;

public class Graphic {

	private final Geometry geometry;
	final SimpleMarkerSymbol symbol;
	final Map<String, Object> attributes;

	/**
	 * Only SimpleMarkerSymbol here; the map SDK's Graphic takes any Symbol.
	 */
	public Graphic(Geometry geometry, SimpleMarkerSymbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}

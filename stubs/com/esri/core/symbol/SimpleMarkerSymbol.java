// Stand-in for the map SDK's marker symbol, which no registry serves.
package com.esri.core.symbol;

public class SimpleMarkerSymbol {

	public enum STYLE {
		CIRCLE, DIAMOND
	}

	final int color;
	final int size;
	final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}
}

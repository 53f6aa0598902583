// Stand-in for the map SDK's zoom listener, which no registry serves.
package com.esri.android.map.event;

public interface OnZoomListener {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}

// Stand-in for the map SDK's status listener, which no registry serves.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED
	}

	void onStatusChanged(Object source, STATUS status);
}

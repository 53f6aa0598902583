// Stand-in for the map SDK's graphics layer, which no registry serves. It draws nothing, but
// keeps its graphics and finds them on the view's pixels.
package com.esri.android.map;

import android.graphics.PointF;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {

	private final LinkedHashMap<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int lastUid;

	public void removeAll() {
		graphics.clear();
	}

	public int addGraphic(Graphic graphic) {
		graphics.put(++lastUid, graphic);
		return lastUid;
	}

	/** The uids of the graphics within tolerance pixels of (x, y), the nearest first. */
	public int[] getGraphicIDs(float x, float y, int tolerance) {
		List<float[]> hits = new ArrayList<float[]>();
		for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
			PointF p = map.toScreenPoint((Point) e.getValue().getGeometry());
			float d = (float) Math.hypot(p.x - x, p.y - y);
			if (d <= tolerance)
				hits.add(new float[] { d, e.getKey() });
		}
		hits.sort((a, b) -> Float.compare(a[0], b[0]));
		int[] ids = new int[hits.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = (int) hits.get(i)[1];
		return ids;
	}
}

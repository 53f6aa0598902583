// Stand-in for the map SDK's map view, a renderer that no registry serves. It draws nothing, but
// keeps the extent, the layers, the callout, the gestures and the location for real. Its spatial
// reference is Web Mercator (EPSG:3857), and map points stand on the view's pixels by a linear
// mapping of the extent onto the view.
package com.esri.android.map;

import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;

public class MapView extends FrameLayout {

	/** Half the width of the Web Mercator world, the first extent (the web map's own can't be read here). */
	private static final double WORLD = 20037508.342789244;

	private final SpatialReference spatialReference = SpatialReference.create(3857);
	private double xmin = -WORLD, ymin = -WORLD, xmax = WORLD, ymax = WORLD;
	private final ArrayList<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout(this);
	private final LocationService locationService = new LocationService(this);
	private boolean loaded;

	private OnSingleTapListener tapListener;
	private OnPanListener panListener;
	private OnPinchListener pinchListener;
	private OnZoomListener zoomListener;
	private OnStatusChangedListener statusListener;

	// the gesture in progress
	private float downX, downY, lastX, lastY;
	private double lastDistance, pinchFactor;
	private boolean dragging, pinching, pinched;

	public MapView(Context context, String url, String user, String password) {
		// url, user and password are ignored, whereas the SDK's view loads the web map at url with
		// those credentials.
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The status depends only on the network, one main-looper post after attaching, whereas
		// the SDK's view reports it after trying to load the map's service.
		post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				loaded = info != null && info.isConnected();
				statusListener.onStatusChanged(MapView.this, loaded ? OnStatusChangedListener.STATUS.INITIALIZED
						: OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/** The visible area: point 0 is (xmin, ymin), point 2 is (xmax, ymax). */
	public Polygon getExtent() {
		return new Polygon(new Point(xmin, ymin), new Point(xmax, ymin), new Point(xmax, ymax), new Point(xmin, ymax));
	}

	public void setExtent(Geometry extent) {
		if (extent instanceof Envelope) {
			Envelope e = (Envelope) extent;
			setExtent(e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax());
		} else {
			Polygon p = (Polygon) extent;
			double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
			for (int i = 0; i < p.getPointCount(); i++) {
				x0 = Math.min(x0, p.getPoint(i).getX());
				y0 = Math.min(y0, p.getPoint(i).getY());
				x1 = Math.max(x1, p.getPoint(i).getX());
				y1 = Math.max(y1, p.getPoint(i).getY());
			}
			setExtent(x0, y0, x1, y1);
		}
	}

	private void setExtent(double x0, double y0, double x1, double y1) {
		xmin = x0;
		ymin = y0;
		xmax = x1;
		ymax = y1;
	}

	/** Moves the extent so that its centre is at the given map point. */
	void centerAt(Point p) {
		double w = (xmax - xmin) / 2, h = (ymax - ymin) / 2;
		setExtent(p.getX() - w, p.getY() - h, p.getX() + w, p.getY() + h);
	}

	public PointF toScreenPoint(Point p) {
		return new PointF((float) ((p.getX() - xmin) / (xmax - xmin) * getWidth()),
				(float) ((ymax - p.getY()) / (ymax - ymin) * getHeight()));
	}

	public void addLayer(Layer layer) {
		layer.map = this;
		layers.add(layer);
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public Callout getCallout() {
		return callout;
	}

	public LocationService getLocationService() {
		return locationService;
	}

	/** Nothing is drawn, so there is no drawing to pause. */
	public void pause() {
	}

	/**
	 * Does nothing, whereas the SDK's view resumes its drawing here.
	 */
	public void unpause() {
	}

	/**
	 * Does nothing, whereas the SDK's view shows or hides its logo.
	 */
	public void setEsriLogoVisible(boolean visible) {
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		tapListener = listener;
	}

	public void setOnPanListener(OnPanListener listener) {
		panListener = listener;
	}

	public void setOnPinchListener(OnPinchListener listener) {
		pinchListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		zoomListener = listener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	/** A tap, a one-finger drag that moves the map, or a two-finger pinch that scales it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures the SDK's view also handles, such as a double tap that zooms in, do nothing
		// here.
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = pinching = pinched = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2 && !pinched) {
				pinching = true;
				lastDistance = distance(event);
				pinchFactor = 1;
				zoomListener.preAction(midX(event), midY(event), 1);
				pinchListener.prePointersDown(x, y, event.getX(1), event.getY(1), 1);
				pinchListener.postPointersDown(x, y, event.getX(1), event.getY(1), 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				double factor = lastDistance / distance(event);
				pinchListener.prePointersMove(x, y, event.getX(1), event.getY(1), factor);
				scale(midX(event), midY(event), factor);
				pinchFactor *= factor;
				lastDistance = distance(event);
				pinchListener.postPointersMove(x, y, event.getX(1), event.getY(1), factor);
			} else if (!pinched && (x != lastX || y != lastY)) {
				dragging = true;
				panListener.prePointerMove(lastX, lastY, x, y);
				double dx = (x - lastX) * (xmax - xmin) / getWidth(), dy = (y - lastY) * (ymax - ymin) / getHeight();
				setExtent(xmin - dx, ymin + dy, xmax - dx, ymax + dy);
				panListener.postPointerMove(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinching) {
				pinching = false;
				pinched = true;
				pinchListener.prePointersUp(x, y, event.getX(1), event.getY(1), pinchFactor);
				pinchListener.postPointersUp(x, y, event.getX(1), event.getY(1), pinchFactor);
				zoomListener.postAction(midX(event), midY(event), pinchFactor);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				panListener.prePointerUp(downX, downY, x, y);
				panListener.postPointerUp(downX, downY, x, y);
			} else if (!pinched) {
				tapListener.onSingleTap(x, y);
			}
			break;
		}
		return true;
	}

	/** Scales the extent by factor about the map point under the pixel (px, py). */
	private void scale(float px, float py, double factor) {
		double mx = xmin + px / getWidth() * (xmax - xmin), my = ymax - py / getHeight() * (ymax - ymin);
		setExtent(mx + (xmin - mx) * factor, my + (ymin - my) * factor, mx + (xmax - mx) * factor, my + (ymax - my) * factor);
	}

	private static double distance(MotionEvent e) {
		return Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float midX(MotionEvent e) {
		return (e.getX(0) + e.getX(1)) / 2;
	}

	private static float midY(MotionEvent e) {
		return (e.getY(0) + e.getY(1)) / 2;
	}
}

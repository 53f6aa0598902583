// Stand-in for the map SDK's callout, which no registry serves: its content is put in the map
// view at the pixel of its point, in the colours of its style.
package com.esri.android.map;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Callout {

	private final MapView map;
	private final GradientDrawable background = new GradientDrawable();
	private int maxWidth = Integer.MAX_VALUE;
	private View content;

	Callout(MapView map) {
		this.map = map;
	}

	/** Reads the style's backgroundColor and frameColor. */
	public void setStyle(int xmlResource) {
		// Only the first tag's backgroundColor and frameColor are read; other attributes of the
		// callout style that the SDK honours, such as the corner curve and the anchor, are ignored
		// here.
		XmlResourceParser style = map.getResources().getXml(xmlResource);
		try {
			while (style.next() != XmlResourceParser.START_TAG) {
			}
			background.setColor(Color.parseColor(style.getAttributeValue(null, "backgroundColor")));
			background.setStroke(2, Color.parseColor(style.getAttributeValue(null, "frameColor")));
		} catch (Exception e) {
			throw new IllegalArgumentException("callout style " + xmlResource, e);
		} finally {
			style.close();
		}
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setContent(View content) {
		this.content = content;
	}

	/** Shows the content with its bottom centre at the point's pixel. */
	public void show(com.esri.core.geometry.Point point, View content) {
		hide();
		this.content = content;
		content.setBackground(background);
		content.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		android.graphics.PointF p = map.toScreenPoint(point);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(content.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// The bottom centre sits exactly on the point, with no leader drawn to it as the SDK's
		// callout draws.
		params.leftMargin = (int) p.x - content.getMeasuredWidth() / 2;
		params.topMargin = (int) p.y - content.getMeasuredHeight();
		map.addView(content, params);
	}

	public void hide() {
		if (content != null && content.getParent() == map)
			map.removeView(content);
	}

	public boolean isShowing() {
		return content != null && content.getParent() == map;
	}
}

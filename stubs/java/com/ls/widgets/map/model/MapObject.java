/*
 * Stand-in for the map widget library's map object: a drawable at a point of the map image, drawn
 * with its pivot on that point.
 */
package com.ls.widgets.map.model;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.ls.widgets.map.MapWidget;

public class MapObject {
	private Object id;
	private Drawable drawable;
	private int x, y, pivotX, pivotY;
	private boolean touchable, scalable;
	private MapWidget map;

	public MapObject(Object id, Drawable drawable, int x, int y, int pivotX, int pivotY, boolean touchable, boolean scalable) {
		this.id = id;
		this.drawable = drawable;
		this.x = x;
		this.y = y;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.touchable = touchable;
		this.scalable = scalable;
	}

	/** Set by the layer the object is added to; moveTo needs the map's corners. */
	public void setMap(MapWidget map) {
		this.map = map;
	}

	/** Places the object linearly between the map's corners. */
	public void moveTo(Location location) {
		x = map.longitudeToX(location.getLongitude());
		y = map.latitudeToY(location.getLatitude());
		map.invalidate();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Object getId() {
		return id;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public boolean isScalable() {
		return scalable;
	}

	/** The drawable's rectangle in map pixels, placed by its pivot. */
	public Rect getBounds() {
		return new Rect(x - pivotX, y - pivotY, x - pivotX + drawable.getIntrinsicWidth(), y - pivotY + drawable.getIntrinsicHeight());
	}
}

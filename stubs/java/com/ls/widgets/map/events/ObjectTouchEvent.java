/*
 * Stand-in for the map widget library's record of one tapped object.
 */
package com.ls.widgets.map.events;

public class ObjectTouchEvent {
	private int layerId;
	private Object objectId;

	public ObjectTouchEvent(int layerId, Object objectId) {
		this.layerId = layerId;
		this.objectId = objectId;
	}

	public int getLayerId() {
		return layerId;
	}

	public Object getObjectId() {
		return objectId;
	}
}

/*
 * Stand-in for the map widget library's tap event: the objects under the tap.
 */
package com.ls.widgets.map.events;

import java.util.ArrayList;

public class MapTouchedEvent {
	private ArrayList<ObjectTouchEvent> touched;

	public MapTouchedEvent(ArrayList<ObjectTouchEvent> touched) {
		this.touched = touched;
	}

	public ArrayList<ObjectTouchEvent> getTouchedObjectIds() {
		return touched;
	}
}

/*
 * Stand-in for the map widget library's tap listener.
 */
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

public interface OnMapTouchListener {
	void onTouch(MapWidget mapWidget, MapTouchedEvent event);
}

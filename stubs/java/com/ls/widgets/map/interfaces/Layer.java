/*
 * Stand-in for the map widget library's layer of map objects.
 */
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.model.MapObject;

public interface Layer {
	void addMapObject(MapObject object);

	MapObject getMapObject(Object id);
}

/*
 * Stand-in for the map widget library's scroll event: how far the map moved on screen.
 */
package com.ls.widgets.map.events;

public class MapScrolledEvent {
	private int dx, dy;

	public MapScrolledEvent(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	public int getDX() {
		return dx;
	}

	public int getDY() {
		return dy;
	}
}

/*
 * Stand-in for Cordova 2.x's plugin base class: DroidGap creates each plugin by class name and
 * hands it the calls of page script.
 */
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin {
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}

/*
 * Cordova plugin entry that reads the first object of the call arguments and, when its class field
 * is Three20, passes its arguments.three20 string to ContentManager.dispatchIntent.
 */
package net.gartevex.infoapp.plugin;

import android.util.Log;

import net.gartevex.infoapp.ContentManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenNative extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		Log.d("TAG", action);
		Log.d("TAG", callbackId);		
		Log.d("TAG", data.toString());
		
		
		// An empty array, a missing key or a wrong type raises JSONException, which is only
		// printed, so nothing is dispatched.
		try {
			JSONObject jsonObject = data.getJSONObject(0);
			
			if ( (jsonObject.getString("class")).equals("Three20")) {
				String three20 = jsonObject.getJSONObject("arguments").getString("three20");
				ContentManager.getInstance().dispatchIntent(three20);
			}

		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		// Null is returned on every path, including a successful dispatch.
		return null;
	}
}

/*
 * Stand-in for Cordova 2.x's DroidGap, which no registry here serves: an Activity whose WebView
 * appView loads the app's pages. The plugins named in res/xml/plugins.xml are created by class name
 * and reached from page script as cordova.exec(service, action, argsJson, callbackId).
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity {

	protected WebView appView;
	private Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		loadPlugins();
		appView.addJavascriptInterface(new Bridge(), "cordova");
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		if (id == 0)
			return;
		try {
			XmlResourceParser xpp = getResources().getXml(id);
			for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				if (event == XmlPullParser.START_TAG && xpp.getName().equals("plugin")) {
					String className = xpp.getAttributeValue(null, "value");
					plugins.put(xpp.getAttributeValue(null, "name"), (Plugin) Class.forName(className).newInstance());
				}
			}
		} catch (Exception e) {
			Log.e("TAG", "plugins: " + e);
		}
	}

	/** What page script sees as window.cordova. */
	public class Bridge {
		@JavascriptInterface
		public String exec(String service, String action, String argsJson, String callbackId) {
			Plugin plugin = plugins.get(service);
			if (plugin == null)
				return null;
			try {
				PluginResult result = plugin.execute(action, new JSONArray(argsJson), callbackId);
				return result == null ? null : result.toString();
			} catch (Exception e) {
				Log.e("TAG", "exec " + service + ": " + e);
				return null;
			}
		}
	}
}

/*
 * Shows the bundled impressum page in a WebView, with nothing else on the screen.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.gartevex.infoapp.R;

/**
 * Shows the impressum page bundled in the assets.
 */
public class ImpressumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);
		WebView webview = (WebView) findViewById(R.id.impressum_webview);
		webview.loadUrl("file:///android_asset/impressum.html");
	}
}

/*
 * Shows a panorama page bundled as an app asset in a WebView with JavaScript, plugins and file
 * access enabled, choosing the HTML file from the "param" extra, so "name" loads pano/name.html.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.gartevex.infoapp.R;

public class KRPanoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.krpano);
        
        WebView webview = (WebView) findViewById(R.id.kr_webview);
        // The "param" extra is required; it is read without a check.
        String name = getIntent().getExtras().getString("param");
        
        // clear all caches
        webview.clearHistory();
        webview.clearFormData();
        // History, form data and cache are cleared and caching is turned off, so each launch loads
        // the asset page anew.
        webview.clearCache(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // enable javascript
        webview.getSettings().setJavaScriptEnabled(true);
        // allow plugins
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);
        webview.loadUrl("file:///android_asset/pano/"+name+".html");
    }
}

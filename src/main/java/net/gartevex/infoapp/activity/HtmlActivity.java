package net.gartevex.infoapp.activity;

import android.os.Bundle;
import android.view.WindowManager;

import net.gartevex.infoapp.ContentManager;

import org.apache.cordova.DroidGap;

public class HtmlActivity extends DroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		String section = "www";
		if (getIntent().hasExtra("param")) {
			section = this.getIntent().getExtras().getString("param");
		}
		String filename = "index";
		if (getIntent().hasExtra("param2")) {
			filename = this.getIntent().getExtras().getString("param2");
		}
		if (ContentManager.getInstance().multilingual) {
			// For multilingual content, a locale subfolder is appended. For example, "www" becomes
			// "www/de".
			section += "/" + ContentManager.getInstance().getLocale();
		}
		String url = String.format("file:///android_asset/%s/%s.html", section, filename);
		super.loadUrl(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		appView.getSettings().setDefaultTextEncodingName("UTF-8");
	}
}

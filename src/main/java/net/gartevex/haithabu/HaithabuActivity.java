/*
 * Configures the ContentManager singleton as multilingual with this package's ListActivity as its
 * list screen, and only then runs LanguageActivity's own onCreate.
 */
package net.gartevex.haithabu;

import android.os.Bundle;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.LanguageActivity;

public class HaithabuActivity extends LanguageActivity {



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		ContentManager.init(this);
		ContentManager.getInstance().multilingual = true;
		ContentManager.getInstance().listActivity = ListActivity.class;

		super.onCreate(savedInstanceState);

	}
	
	

}

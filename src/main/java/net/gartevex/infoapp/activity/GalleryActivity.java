/*
 * Shows the pictures passed in the "items" extra in a horizontal scroller whose rows are one
 * display wide, using each item's "picture" value. The activity finishes as soon as it is paused.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.Display;

import java.util.ArrayList;

import net.gartevex.infoapp.HorizontalSnapScrollView;
import net.gartevex.infoapp.R;

public class GalleryActivity extends Activity {
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// The extra is cast unchecked to a list of ContentValues.
		ArrayList<ContentValues> items = (ArrayList<ContentValues>) getIntent().getExtras().get("items");

		HorizontalSnapScrollView pictureScroller = (HorizontalSnapScrollView) findViewById(R.id.gallery);
		Display display = getWindowManager().getDefaultDisplay();
		pictureScroller.setRowWidth(display.getWidth());
		if (items.size() > 0) {
			pictureScroller.setArrayList(items, "picture");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.finish();
	}
}

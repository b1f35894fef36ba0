/*
 * Shows a language-specific picture and places invisible tap areas over it as an XML resource
 * describes. initFromConfig reads that resource, finds the element named after the current
 * language and collects its item children, whose rectangles use the picture's own pixel sizes.
 * Once the window has focus, onWindowFocusChanged scales each rectangle to the measured ImageView
 * and adds a transparent View there. A tap passes the item's action to
 * ContentManager.dispatchIntent. moveButtons recomputes the same layout on resume and on
 * configuration changes, finding the views by the ids given in creation order.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectScreenActivity extends Activity {
	/**
	 * Names the XML element to match, so it is read before parsing.
	 */
	String language;

	// each item maps the keys x, y, width, height and action to strings
	private ArrayList<HashMap<String, String>> items = null;
	/**
	 * Parallel to items by index; 0 means the item has no pressed image.
	 */
	private ArrayList<Integer> touchDownResources = null;
	/**
	 * The picture's own width and height, which are the base for scaling item rectangles.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * 0 makes onCreate pick the drawable named select_ plus the lowercased language.
	 */
	private int imageResource = 0;
	private boolean buttonsCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		language = ContentManager.getInstance().getLanguage();

		// On a parse error the trace is printed and items may stay null, which leaves the screen
		// without tap areas.
		try {
			initFromConfig();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.select);

		int resId = 0;

		if (this.imageResource != 0) {
			resId = this.imageResource;
		} else {
			Log.d("TAG", "blabla");
			// For example, the language "EN" looks up the drawable select_en.
			String lowerLang = language.toLowerCase();
			resId = getApplicationContext().getResources().getIdentifier(
					"select_" + lowerLang, "drawable", getPackageName());
		}

		ImageView iv = (ImageView) findViewById(R.id.select_image);

		iv.setImageResource(resId);
	}

	protected void initFromConfig() throws XmlPullParserException, IOException {
		Resources res = getResources();
		int xmlResource = R.xml.select;

		// A "param" extra selects the resource select_<param> in place of the default one.
		if (getIntent().hasExtra("param")) {
			xmlResource = res.getIdentifier("select_"
					+ getIntent().getExtras().getString("param"), "xml",
					getPackageName());
		}

		XmlResourceParser xpp = res.getXml(xmlResource);

		// Moves past START_DOCUMENT to the first real event.
		xpp.next();
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Events above depth 2, such as the root element, are skipped.
			if (xpp.getDepth() < 2) {
				eventType = xpp.next();

				continue;
			}

			if (eventType == XmlPullParser.START_TAG) {
				// The matching element starts fresh lists. Its width, height and image attributes
				// each default to 0 when absent.
				if (xpp.getDepth() == 2 && xpp.getName().equals(language)) {
					items = new ArrayList<HashMap<String, String>>();
					touchDownResources = new ArrayList<Integer>();
					this.imageWidth = xpp.getAttributeIntValue(null, "width", 0);
					this.imageHeight = xpp.getAttributeIntValue(null, "height", 0);
					this.imageResource = xpp.getAttributeResourceValue(null, "image", 0);
				}

				// items is non-null only inside the matching block, so item elements of other
				// languages are ignored.
				if (items != null && xpp.getDepth() == 3
						&& xpp.getName().equals("item")) {
					HashMap<String, String> item = new HashMap<String, String>();

					item.put("x", xpp.getAttributeValue(null, "x"));
					item.put("y", xpp.getAttributeValue(null, "y"));
					item.put("width", xpp.getAttributeValue(null, "width"));
					item.put("height", xpp.getAttributeValue(null, "height"));
					item.put("action", xpp.getAttributeValue(null, "action"));
					Integer touchDownResource = xpp.getAttributeResourceValue(
							null, "touchDownImage", 0);
					touchDownResources.add(touchDownResource);
					items.add(item);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Parsing stops at the end of the matching block, and later elements are never
				// read.
				if (xpp.getDepth() == 2 && xpp.getName().equals(language)) {
					xpp.close();
					return;
				}
			}

			eventType = xpp.next();
		}
		xpp.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d("TAG", "onConfigurationChanged");
		this.moveButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("TAG", "onResume");
		this.moveButtons();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.d("TAG", "onWindowFocusChanged");

		// Measured sizes are only known once the window has focus, so the areas are built then,
		// and just once. Without a block for the language there are no areas.
		if (hasFocus && !buttonsCreated && items != null) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.select_layout);
			ImageView imageView = (ImageView) findViewById(R.id.select_image);

			int imageViewWidth = imageView.getMeasuredWidth();
			int imageViewHeight = imageView.getMeasuredHeight();

			// For example, a picture 480 wide shown 720 wide gives fx 1.5, so an item at x 100 and
			// 80 wide gets left margin 150 plus the offset and width 120.
			float fx = Float.valueOf(imageViewWidth).floatValue()
					/ this.imageWidth;
			float fy = Float.valueOf(imageViewHeight).floatValue()
					/ this.imageHeight;

			// Final copies of the fields for the anonymous listeners.
			final ArrayList<HashMap<String, String>> items = this.items;
			final ArrayList<Integer> touchDownResources = this.touchDownResources;

			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Object tag = v.getTag();
						// The tag is the item map, and indexOf compares by equals. Items with
						// identical attributes therefore all use the first one's pressed image.
						int index = items.indexOf(tag);
						Integer resId = touchDownResources.get(index);
						// A positive resource id shows the pressed image; otherwise a translucent
						// white highlight shows.
						if (resId > 0) {
							v.setBackgroundResource(resId);
						} else {
							v.setBackgroundColor(0x33ffffff);
						}
						v.invalidate();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Release or cancel returns the area to fully transparent.
						v.setBackgroundColor(0x00000000);
						v.invalidate();
						break;
					default:
						break;
					}

					// Returning false lets the click listener still fire.
					return false;
				}
			};

			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<String, String> item = (HashMap<String, String>) v
							.getTag();
					String action = item.get("action");

					ContentManager.getInstance().dispatchIntent(action);
				}
			};

			// Margins are measured from the layout, so the ImageView's own position is added.
			int offsetLeft = imageView.getLeft();
			int offsetTop = imageView.getTop();

			int i = 0;

			for (HashMap<String, String> item : items) {
				int tmpX = Integer.parseInt(item.get("x"));
				int tmpY = Integer.parseInt(item.get("y"));
				int tmpWidth = Integer.parseInt(item.get("width"));
				int tmpHeight = Integer.parseInt(item.get("height"));

				View view = new View(this);

				view.setTag(item);
				// Ids run 0, 1, 2 in list order, which lets moveButtons find each view again.
				view.setId(i++);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (tmpWidth * fx),
						(int) (tmpHeight * fy));

				layoutParams.topMargin = (int) (tmpY * fy) + offsetTop;
				layoutParams.leftMargin = (int) (tmpX * fx) + offsetLeft;

				view.setOnClickListener(onClickListener);
				view.setOnTouchListener(onTouchListener);
				Log.d("TAG", "orginal view: " + layoutParams.topMargin);
				Log.d("TAG", "orginal view: " + layoutParams.leftMargin);
				layout.addView(view, layoutParams);
			}

			buttonsCreated = true;
		}
	}

	/**
	 * Does nothing until the areas exist. On first launch onResume runs before focus, so only
	 * later calls move anything.
	 */
	protected void moveButtons() {
		if(buttonsCreated) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.select_layout);
			ImageView imageView = (ImageView) findViewById(R.id.select_image);
	
			int imageViewWidth = imageView.getMeasuredWidth();
			int imageViewHeight = imageView.getMeasuredHeight();
			float fx = Float.valueOf(imageViewWidth).floatValue()
					/ this.imageWidth;
			float fy = Float.valueOf(imageViewHeight).floatValue()
					/ this.imageHeight;
			int offsetLeft = imageView.getLeft();
			int offsetTop = imageView.getTop();
	
			int i = 0;
			for (HashMap<String, String> item : items) {
				int tmpX = Integer.parseInt(item.get("x"));
				int tmpY = Integer.parseInt(item.get("y"));
				int tmpWidth = Integer.parseInt(item.get("width"));
				int tmpHeight = Integer.parseInt(item.get("height"));
	
				// The view is looked up by the id given to it at creation, in the same order.
				View view = layout.findViewById(i++);
	
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (tmpWidth * fx),
						(int) (tmpHeight * fy));
	
				layoutParams.topMargin = (int) (tmpY * fy) + offsetTop;
				layoutParams.leftMargin = (int) (tmpX * fx) + offsetLeft;
				Log.d("TAG", "view: " + layoutParams.topMargin);
				Log.d("TAG", "view: " + layoutParams.leftMargin);
				// The new params replace the old size and margins.
				view.setLayoutParams(layoutParams);
			}
	
			layout.invalidate();
		}
	}
}

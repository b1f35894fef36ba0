/*
 * Shows points of interest as red pins on a MapWidget and opens a text popup when a single pin is
 * tapped. onCreate loads the POIs from ContentManager, optionally filtered by the "param" extra,
 * and places one MapObject per POI on layer 0. It then registers touch and scroll listeners. A tap
 * converts the pin's map position to screen pixels through xToScreenCoords and yToScreenCoords and
 * passes it to showLocationsPopup. Scrolling then shifts the shared popup by the same delta so it
 * stays over its pin.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ls.demo.popup.TextPopup;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.Iterator;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;


public class ImageMapActivity extends Activity {
    private MapWidget map;
    private TextPopup mapObjectInfoPopup;
    /**
     * Intrinsic pixel height of the pin drawable, recorded while the pins are added and read on
     * tap to lift the popup above the pin; it stays 0 when no POIs were loaded.
     */
    private int pinHeight;
    /**
     * POI filter taken from the "param" extra; it is null when the extra is absent and is passed
     * as is to getPois.
     */
    public String markup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		map = new MapWidget(this, "map");

		map.setShowMyPosition(true);
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.addView(map);

		// One popup instance is reused for every tapped pin; showLocationsPopup refills and
		// repositions it each time.
		mapObjectInfoPopup = new TextPopup(this, (RelativeLayout) findViewById(R.id.mainLayout));
		
        if (getIntent().hasExtra("param")) {
        	markup = getIntent().getExtras().getString("param");
        }
        
        ArrayList<ContentValues> pois = ContentManager.getInstance().getPois(ContentManager.SORT_NUMERIC, markup);
		Layer layer = map.createLayer(0);
		
		for (ContentValues cv : pois) {
			Drawable pinDrawable = getResources().getDrawable(R.drawable.pin_red);
			pinHeight = pinDrawable.getIntrinsicHeight();
			// Each MapObject is keyed by the POI's integer "id", which the touch handler later
			// parses back to look up the name and build the link.
			MapObject poi = new MapObject(cv.getAsInteger("id"), pinDrawable, 0, 0, 8, 36, true, false);
			layer.addMapObject(poi);

			Location location = new Location("TADA");
			location.setLatitude(cv.getAsDouble("latitude"));
			location.setLongitude(cv.getAsDouble("longitude"));
			// Moving by Location places the pin at the POI's latitude and longitude rather than at
			// the 0,0 given to the constructor.
			poi.moveTo(location);
		}
		
		map.setOnMapTouchListener(new OnMapTouchListener() {

			@Override
			public void onTouch(MapWidget mapWidget, MapTouchedEvent event) {
				ArrayList<ObjectTouchEvent> objectTouchEvents = event.getTouchedObjectIds();
				// Taps on empty map or on several overlapping pins at once do nothing; only a hit
				// on exactly one object opens a popup.
				if (objectTouchEvents.size() == 1) {
					// only one object is included in the event
					ObjectTouchEvent objectTouchEvent = objectTouchEvents.get(0);
					int layerId = objectTouchEvent.getLayerId();
					Object objectId = objectTouchEvent.getObjectId();
					Log.d("TAG", "objectid: "+objectId);
					MapObject mapObject = map.getLayer(layerId).getMapObject(objectId);
					Log.d("TAG", "mapObject: "+mapObject);
					
					final float density = getResources().getDisplayMetrics().density;
					// Half the pin height in density-independent units, e.g. pinHeight 60 at
					// density 2 gives 15, so a pin whose y maps to 200 on screen gets its popup at
					// 200 - 15 - 10 = 175.
					final int imgHeight = (int) (pinHeight / density / 2);
					final int x = xToScreenCoords(mapObject.getX() + 4);
					final int y = yToScreenCoords(mapObject.getY()) - imgHeight - 10;
					
					// The object id is the Integer given to MapObject above, so its string form
					// parses back to the POI id.
					String caption = ContentManager.getInstance().getPoi(Integer.parseInt(objectId.toString())).getAsString("name");
					showLocationsPopup(x, y, caption, "tt://poi/"+objectId);
					
				}
			}
		});
		map.setOnMapScrolledListener(new OnMapScrollListener() {
			
			@Override
			public void onScrolledEvent(MapWidget v, MapScrolledEvent event) {
				handleOnMapScroll(v, event);
			}
		});
    }
    
    private void showLocationsPopup(final int x, final int y, String text, final String theUrl) {
		final RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		// hide popup
		if (mapObjectInfoPopup != null) {
			// Hides any popup still showing before it is refilled and shown at the new position.
			mapObjectInfoPopup.hide();
		}
		
		/*
		 * Initialize the MapObjectInfoPopup with text and image.
		 */
		mapObjectInfoPopup.setIcon((BitmapDrawable) getResources().getDrawable(R.drawable.map_popup_arrow));
		mapObjectInfoPopup.setText(text);
		mapObjectInfoPopup.setOnClickListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mapObjectInfoPopup != null) {
						mapObjectInfoPopup.hide();
						ContentManager.getInstance().dispatchIntent(theUrl);
					}
				}
				return false;
			}
		});
		
		mapObjectInfoPopup.show(mapLayout, x, y);
	}

    private int xToScreenCoords(int mapCoord) {
		// Converts a map coordinate to a screen pixel by scaling for zoom and subtracting scroll,
		// e.g. coordinate 80 at scale 2 with scrollX 100 gives 60.
		return (int)(mapCoord * map.getScale() - map.getScrollX());
	}
	
	private int yToScreenCoords(int mapCoord) {
		return (int)(mapCoord * map.getScale() - map.getScrollY());
	}
	
	private void handleOnMapScroll(MapWidget v, MapScrolledEvent event) {
		int dx = event.getDX();
		int dy = event.getDY();
		
		// Moves a visible popup by the same delta as the map so it stays over its pin; a hidden
		// popup is left untouched.
		if (mapObjectInfoPopup.isVisible()) {
			mapObjectInfoPopup.moveBy(dx, dy);
		}
	}
}

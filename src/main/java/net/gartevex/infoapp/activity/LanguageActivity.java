/*
 * Presents a language-selection image with an invisible tap region over each language, read from
 * the R.xml.language resource. initFromConfig fills languages, items and touchDownResources from
 * the XML before the layout is set. onWindowFocusChanged waits until the image has been measured,
 * scales each region from config pixels to on-screen pixels and adds a transparent overlay view
 * for it. Tapping an overlay stores that language in ContentManager and starts DownloadActivity,
 * while a shared touch listener gives pressed feedback.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Map;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageActivity extends Activity {
	/**
	 * Region attributes keyed by the element name of each language entry; a repeated element name
	 * replaces the earlier entry here, so only the last one gets an overlay.
	 */
	private Map<String, Map<String, String>> languages;
	private boolean buttonsCreated = false;
	/**
	 * The same maps as in languages, in document order; touchDownResources holds the matching
	 * pressed-image resource at the same index.
	 */
	private ArrayList<HashMap<String, String>> items = null;
	private ArrayList<Integer> touchDownResources = null;
	/**
	 * Width and height of the image that the region coordinates refer to, read from the root
	 * element; each is 0 when its attribute is absent.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        // Parse errors are only printed, so the activity still shows its layout with whatever was
        // read before the failure.
        try {
            initFromConfig();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
	}

	protected void initFromConfig() throws XmlPullParserException, IOException
    {
        StringBuffer stringBuffer = new StringBuffer();
        Resources res = getResources();
        XmlResourceParser xpp = res.getXml(R.xml.language);
        xpp.next();
        languages = new HashMap<String, Map<String, String>>();
        touchDownResources = new ArrayList<Integer>();
        items = new ArrayList<HashMap<String,String>>();
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	// Only the root element at depth 1 carries the reference image size.
        	if (xpp.getDepth() == 1 && eventType == XmlPullParser.START_TAG) {
        		// read root attributes
        		imageWidth = xpp.getAttributeIntValue(null, "width", 0);
        		imageHeight = xpp.getAttributeIntValue(null, "height", 0);
        		
        	}
        	// Every event outside depth 2 is skipped, so only direct children of the root become
        	// language regions and anything nested inside them is ignored.
        	if (xpp.getDepth() != 2) {
        		eventType = xpp.next();
        		continue;
        	}
        	
            if(eventType == XmlPullParser.START_DOCUMENT) {
                stringBuffer.append("--- Start XML ---");
            } else if(eventType == XmlPullParser.START_TAG) {
            	HashMap<String, String> language = new HashMap<String, String>();
            	
            	language.put("x", xpp.getAttributeValue(null, "x"));
            	language.put("y", xpp.getAttributeValue(null, "y"));
            	language.put("width", xpp.getAttributeValue(null, "width"));
            	language.put("height", xpp.getAttributeValue(null, "height"));
            	
            	// This is 0 when the entry has no touchDownImage resource; the touch handler then
            	// falls back to a translucent dark tint.
            	Integer touchDownResource = xpp.getAttributeResourceValue(null, "touchDownImage", 0);
            	touchDownResources.add(touchDownResource);
            	
                items.add(language);
                languages.put(xpp.getName(), language);
            }
            eventType = xpp.next();
        }
        xpp.close();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus == true) {
			// Overlays are built once, on the first focus gain, because the image has no measured
			// size before layout; later focus changes would otherwise stack duplicate overlays.
			if (buttonsCreated == true) {
				return;
			}

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.language_layout);
			ImageView image = (ImageView) findViewById(R.id.language_image);
			
			int layoutWidth = image.getMeasuredWidth();
			int layoutHeight = image.getMeasuredHeight();

			// Scale from config pixels to displayed pixels, e.g. an image measured 540 wide
			// against a config width of 1080 gives 0.5, so a region at x 200 with width 300
			// becomes 150 wide and starts 100 pixels right of the image's left edge.
			float factorX = (float)layoutWidth / imageWidth;
			float factorY = (float)layoutHeight / imageHeight;
			
			final ArrayList<HashMap<String, String>> items = this.items;
			final ArrayList<Integer> touchDownResources = this.touchDownResources;
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Object tag = v.getTag();
						Log.d("TAG", "touch: "+tag);
						// The tag is the region's own map, so indexOf finds its position in items
						// and thus its pressed resource; regions with identical attribute values
						// resolve to the first one.
						int index = items.indexOf(tag);
						Log.d("TAG", "touch: "+items);
						Integer ri = touchDownResources.get(index);
						if (ri > 0) {
							v.setBackgroundResource(ri);
						} else {
							v.setBackgroundColor(0x44000000);
						}
						
						v.invalidate();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(0x00000000);
						v.invalidate();
						break;
					}
					// Returning false lets the overlay's click listener still fire for the same
					// touch.
					return false;
				}
			};

			int leftOffset = image.getLeft(); 
			int topOffset = image.getTop();
				for (Map.Entry<String, Map<String, String>> entry : languages.entrySet()) {
					final String l = entry.getKey();
					Map<String, String> values = entry.getValue();
					
					int x = Integer.parseInt(values.get("x"));
					int y = Integer.parseInt(values.get("y"));
					int width = Integer.parseInt(values.get("width"));
					int height = Integer.parseInt(values.get("height"));
					View overlay = new View(this);
					overlay.setTag(values);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (width * factorX),
							(int) (height * factorY));
					params.topMargin = (int) (y * factorY) + topOffset;
					params.leftMargin = (int) (x * factorX) + leftOffset;
					
					overlay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(), DownloadActivity.class);
							// The tapped region's element name is handed to ContentManager before
							// DownloadActivity is started.
							ContentManager.getInstance().setLanguage(l);
							v.getContext().startActivity(intent);
						}
					});
					overlay.setOnTouchListener(onTouchListener);
					layout.addView(overlay, params);
				}
			
			buttonsCreated = true;
		}
	}

}

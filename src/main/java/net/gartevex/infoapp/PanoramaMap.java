/*
 * Reads the pano XML resource once at construction into a map from poiId to a list of panorama
 * entries, then answers lookups by that id.
 */
package net.gartevex.infoapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PanoramaMap {

	private Map<Integer, ArrayList<ContentValues>> map;
	
	public PanoramaMap(Context context)
	{
		Resources res = context.getResources();
		XmlResourceParser xpp = res.getXml(R.xml.pano);
		map = new HashMap<Integer, ArrayList<ContentValues>>();
		
		try {
			// Steps past the start-of-document event so that the loop begins at the first element.
			xpp.next();
			int eventType = xpp.getEventType();
			int poiId = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if((xpp.getDepth() == 2) && (eventType == XmlPullParser.START_TAG))
	    		{
					 // Each depth-2 start tag opens a new list keyed by its id attribute, with 0
					 // if the attribute is missing. A repeated id replaces the earlier list.
					 poiId = xpp.getAttributeIntValue(null, "id", 0);
					 map.put(poiId, new ArrayList<ContentValues>());
	    		}
				else if((xpp.getDepth() == 3) && (eventType == XmlPullParser.START_TAG))
	    		{
					 // Depth-3 tags are added to the list of the most recent depth-2 element.
					 ArrayList<ContentValues> img = map.get(poiId);
					 ContentValues contentValue = new ContentValues();
					 contentValue.put("id", "foyer");
					 contentValue.put("name", xpp.getAttributeValue(null, "name"));
					 contentValue.put("copyright", xpp.getAttributeValue(null, "copyright"));
					 contentValue.put("copyright_text", "");
					 img.add(contentValue);
	    		}
			eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		xpp.close();
	}
	
	public boolean hasItems(int poiId)
	{
		return map.containsKey(poiId);
	}
	
	public ArrayList<ContentValues> getItems(int poiId)
	{
		// Unknown ids get a fresh empty list, so callers can iterate without a null check;
		// hasItems is true even for a poi element with no children.
		if(!map.containsKey(poiId))
			return new ArrayList<ContentValues>();
		
		return map.get(poiId);
	}
}

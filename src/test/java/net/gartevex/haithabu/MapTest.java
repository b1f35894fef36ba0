/*
 * Places POIs on the image map, taps and drags the map with raw touch events, and checks the pins,
 * the popup and the link to the detail screen; it also checks TransformUtils.scaleRect. openMap
 * writes two POIs, dispatches the link and keeps the activity's main layout in a field that
 * popup() reads, so openMap has to run first.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.TransformUtils;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.ImageMapActivity;

import org.junit.Test;

public class MapTest extends AppTest {

	private ViewGroup layout;

	/** Two POIs inside the map, one of them with the markup "kids", then the map for the link. */
	private MapWidget openMap(String link) throws Exception {
		german();
		// assets/map spans latitude 54.495 to 54.485 and longitude 9.55 to 9.57 over 640 x 480 pixels
		poi(41, 1, "Hafen", "", 54.4925, 9.5550);
		poi(42, 2, "Wall", "##kids", 54.4875, 9.5650);
		ContentManager.getInstance().dispatchIntent(link);
		layout = (ViewGroup) open(ImageMapActivity.class).findViewById(R.id.mainLayout);
		return (MapWidget) layout.getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both the current uptime, with no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** The popup, once the map has shown it. */
	private View popup() {
		// The popup is the layout's second child and exists only once a pin has been tapped; a
		// hidden one counts as none.
		return layout.getChildCount() > 1 && layout.getChildAt(1).getVisibility() == View.VISIBLE ? layout.getChildAt(1) : null;
	}

	@Test
	public void pinsSitAtTheirCoordinatesAndATapShowsThePopup() throws Exception {
		MapWidget map = openMap("tt://map");
		MapObject hafen = map.getLayer(0).getMapObject(41);
		assertEquals(160, hafen.getX());
		assertEquals(120, hafen.getY());
		assertEquals(480, map.getLayer(0).getMapObject(42).getX());
		assertEquals(360, map.getLayer(0).getMapObject(42).getY());

		// A tap near neither pin shows no popup, while a tap 10 pixels above Hafen's point still
		// selects it.
		tap(map, 40, 250);
		assertNull(popup());

		tap(map, 160, 110);
		View popup = popup();
		assertNotNull(popup);
		assertEquals("Hafen", ((TextView) ((ViewGroup) popup).getChildAt(0)).getText().toString());
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) popup.getLayoutParams();
		assertEquals(164, at.leftMargin);
		assertTrue(at.topMargin < hafen.getY());

		// a drag scrolls the map, and the popup moves with it
		int left = at.leftMargin, top = at.topMargin;
		// Moving from (200,200) to (150,170) scrolls the map by 50 and 30, and the popup's margins
		// drop by the same amounts.
		touch(map, MotionEvent.ACTION_DOWN, 200, 200);
		touch(map, MotionEvent.ACTION_MOVE, 150, 170);
		touch(map, MotionEvent.ACTION_UP, 150, 170);
		assertEquals(50, map.getScrollX());
		assertEquals(30, map.getScrollY());
		assertEquals(left - 50, at.leftMargin);
		assertEquals(top - 30, at.topMargin);

		// These coordinates are the popup's own; the tap hides the popup and opens POI 41.
		touch(popup, MotionEvent.ACTION_DOWN, 5, 5);
		touch(popup, MotionEvent.ACTION_UP, 5, 5);
		assertNull(popup());
		DetailActivity detail = open(DetailActivity.class);
		assertEquals("41", detail.getIntent().getStringExtra("param"));
	}

	@Test
	public void paramShowsOnlyThatMarkup() throws Exception {
		// With the kids param only the ##kids POI gets a pin.
		MapWidget map = openMap("tt://map/kids");
		assertNull(map.getLayer(0).getMapObject(41));
		assertNotNull(map.getLayer(0).getMapObject(42));
	}

	@Test
	public void scaleRectScalesAboutThePivotAndTruncates() {
		Rect coords = new Rect(1, 1, 3, 3);
		// A new rect comes back and the input stays as it was. Each edge moves to pivot + (edge -
		// pivot) * factor.
		assertEquals(new Rect(2, 2, 6, 6), TransformUtils.scaleRect(coords, 2, 0, 0));
		assertEquals(new Rect(1, 1, 3, 3), coords);
		// About the pivot (10,10), the right edge 5 becomes 7.5 and is cut to 7.
		assertEquals(new Rect(5, 5, 7, 7), TransformUtils.scaleRect(new Rect(0, 0, 5, 5), 0.5f, 10, 10));
		// -1.5 and 1.5 become -1 and 1, so the cut goes toward zero, not down.
		assertEquals(new Rect(-1, -1, 1, 1), TransformUtils.scaleRect(new Rect(-3, -3, 3, 3), 0.5f, 0, 0));
	}
}

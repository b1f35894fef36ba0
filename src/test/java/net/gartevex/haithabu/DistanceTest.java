/*
 * Checks the distance column of the library's POI list against a simulated network location.
 * openLibraryList writes four POIs, one of them at 0,0, and points ContentManager at the library's
 * ListActivity. It then turns location updates on or off and opens the list. The tests read rows
 * by position, and the rows follow the POI numbers 1 to 4.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.ListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class DistanceTest extends AppTest {

	private ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The library's list, as an app that does not replace it opens it. */
	private ListView openLibraryList(boolean locationUpdates) throws Exception {
		german();
		ContentManager cm = ContentManager.getInstance();
		// The list class comes from the library package here, not from this test package.
		cm.listActivity = ListActivity.class;
		cm.setEnableLocationUpdates(locationUpdates);
		poi(51, 1, "Nah", "", 54.4910, 9.5660);
		poi(52, 2, "Fern", "", 54.5200, 9.6000);
		poi(53, 3, "Ohne", "", 0, 0);
		poi(54, 4, "Mittel", "", 54.5000, 9.5660);
		cm.dispatchIntent("tt://list");
		return open(ListActivity.class).getListView();
	}

	private String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private int background(ListView list, int position) {
		return shadowOf(list.getChildAt(position).findViewById(R.id.row_layout).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aFixShowsDistancesAndMarksTheNearestRow() throws Exception {
		ListView list = openLibraryList(true);
		assertEquals(1, locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		// This location is 0.003 degrees of longitude east of Nah at the same latitude, about 194
		// m at 54.49 degrees north. Mittel is about 1.02 km away and Fern about 3.8 km, which the
		// row shows as "3 km".
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(54.4910);
		fix.setLongitude(9.5690);
		locations().simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Delivers the location callback that the simulation posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Nah", row(list, 0, R.id.rowPoiName));
		assertTrue(row(list, 0, R.id.rowPoiDistance).matches("19\\d m"));
		assertEquals("3 km", row(list, 1, R.id.rowPoiDistance));
		// Ohne sits at 0,0 and gets no distance.
		assertEquals("", row(list, 2, R.id.rowPoiDistance));
		assertTrue(row(list, 3, R.id.rowPoiDistance).matches("10\\d\\d m"));
		// Only the nearest row gets list_selector2. The rows keep number order even though Mittel
		// is nearer than Fern.
		assertEquals(R.drawable.list_selector2, background(list, 0));
		assertEquals(R.drawable.list_selector, background(list, 1));
		assertEquals(R.drawable.list_selector, background(list, 3));
	}

	@Test
	public void withoutLocationUpdatesNoDistanceShows() throws Exception {
		ListView list = openLibraryList(false);
		// Without updates no request is registered, and the rows stay blank with the plain
		// selector.
		assertEquals(0, locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		assertEquals("", row(list, 0, R.id.rowPoiDistance));
		assertEquals(R.drawable.list_selector, background(list, 0));
	}
}

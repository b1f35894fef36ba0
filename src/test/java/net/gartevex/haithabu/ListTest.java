package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Set;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.ImpressumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

public class ListTest extends AppTest {

	/**
	 * Renders each row through the adapter with no view to recycle and joins number and name as
	 * "number name;", so a whole list compares as one string.
	 */
	private String names(ListActivity list) {
		ListAdapter adapter = list.getListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list.getListView());
			names.append(((TextView) row.findViewById(R.id.rowPoiNumber)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.rowPoiName)).getText()).append(';');
		}
		return names.toString();
	}

	private ListActivity openList(String link) {
		ContentManager.getInstance().dispatchIntent(link);
		return open(ListActivity.class);
	}

	@Test
	public void listSortsByNumberAndItsMenuResortsAndOpens() throws Exception {
		german();
		poi(21, 30, "Zeta", "", 0, 0);
		poi(22, 10, "beta", "", 0, 0);
		poi(23, 20, "Alpha", "", 0, 0);
		ListActivity list = openList("tt://list");
		// The default order is by number.
		assertEquals("10 beta;20 Alpha;30 Zeta;", names(list));
		assertEquals(View.GONE, list.findViewById(R.id.numberInput).getVisibility());

		// Alphabetic order ignores case: plain string order would put "Zeta" before "beta",
		// because uppercase letters sort first.
		shadowOf(list).clickMenuItem(R.id.sortAlphabetic);
		assertEquals("20 Alpha;10 beta;30 Zeta;", names(list));
		shadowOf(list).clickMenuItem(R.id.sortNumber);
		assertEquals("10 beta;20 Alpha;30 Zeta;", names(list));

		// Position 2 in number order is Zeta, POI id 21, which arrives as the param extra.
		shadowOf(list.getListView()).performItemClick(2);
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("21", detail.getStringExtra("param"));

		shadowOf(list).clickMenuItem(R.id.showImpressum);
		ImpressumActivity impressum = open(ImpressumActivity.class);
		assertEquals("file:///android_asset/impressum.html", shadowOf((WebView) impressum.findViewById(R.id.impressum_webview)).getLastLoadedUrl());
	}

	@Test
	public void listAndDetailLookupsCloseTheirCursors() throws Exception {
		german();
		poi(21, 30, "Zeta", "", 0, 0);
		poi(22, 10, "beta", "", 0, 0);
		// Robolectric tracks each cursor window that is opened and not yet closed
		Set<?> open = ReflectionHelpers.getStaticField(ShadowCloseGuard.class, "openCloseGuards");
		int before = open.size();
		// what the list and the detail screen read
		ContentManager.getInstance().getPois(ContentManager.SORT_NUMERIC, null);
		ContentManager.getInstance().getPoi(21);
		assertEquals(before, open.size());
	}

	@Test
	public void paramShowsOnlyThatMarkup() throws Exception {
		german();
		poi(21, 30, "Zeta", "##kids", 0, 0);
		poi(22, 10, "beta", "", 0, 0);
		poi(23, 20, "Hidden", "###", 0, 0);
		// With the kids param only the ##kids POI shows. Without a param the ### POI stays hidden,
		// while the ##kids POI still shows.
		assertEquals("30 Zeta;", names(openList("tt://list/kids")));
		assertEquals("10 beta;30 Zeta;", names(openList("tt://list")));
	}

	@Test
	public void keypadEnablesItsButtonOnlyForAPoiNumber() throws Exception {
		german();
		// The keypad is off by default, as the hidden numberInput in the first test shows.
		ContentManager.getInstance().setEnableKeypad(true);
		poi(25, 25, "Grubenhaus", "", 0, 0);
		ListActivity list = openList("tt://list");
		EditText input = (EditText) list.findViewById(R.id.numberInput);
		Button button = (Button) list.findViewById(R.id.numberButton);
		assertEquals(View.VISIBLE, input.getVisibility());

		// The button follows the text as it changes: it is enabled only for the number of an
		// existing POI, and disabled again for an unknown number or empty input.
		input.setText("25");
		assertTrue(button.isEnabled());
		input.setText("26");
		assertFalse(button.isEnabled());
		input.setText("25");
		input.setText("");
		assertFalse(button.isEnabled());

		input.setText("25");
		button.performClick();
		DetailActivity screen = open(DetailActivity.class);
		// The detail screen receives the POI id; here both the id and the number are 25.
		assertEquals("25", screen.getIntent().getStringExtra("param"));

		// the detail screen's keypad follows the same rule
		EditText input2 = (EditText) screen.findViewById(R.id.numberInput2);
		Button button2 = (Button) screen.findViewById(R.id.numberButton2);
		input2.setText("25");
		assertTrue(button2.isEnabled());
		input2.setText("");
		assertFalse(button2.isEnabled());
	}

	@Test
	public void poiIdForNumberRules() throws Exception {
		german();
		ContentManager cm = ContentManager.getInstance();
		poi(25, 25, "Grubenhaus", "", 0, 0);
		// An unknown number gives "0" rather than null.
		assertEquals("25", cm.getPoiIdForNumber("25"));
		assertEquals("0", cm.getPoiIdForNumber("26"));
		// numbers 1 to 20 have fixed ids, 16 its own
		assertEquals("565", cm.getPoiIdForNumber("5"));
		assertEquals("591", cm.getPoiIdForNumber("16"));
		assertEquals("580", cm.getPoiIdForNumber("20"));

		// Switching to a German-Kinder language brings its own fixed id for number 3, and the POI
		// written under German no longer counts.
		insert("language", "_id", 3, "name", "German-Kinder");
		cm.setLanguage("German-Kinder");
		assertEquals("616", cm.getPoiIdForNumber("3"));
		assertFalse(cm.hasPoiWithNumber("25"));
	}
}

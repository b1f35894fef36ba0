/*
 * Robolectric tests of link handling: the select screen's tappable regions and
 * ContentManager.dispatchIntent. Each test reads the activities the app started, in order, through
 * nextStarted, which hands back one intent per call and null once none is left. That is why every
 * assertion sees the intent of the dispatch just before it.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.DownloadActivity;
import net.gartevex.infoapp.activity.HtmlActivity;
import net.gartevex.infoapp.activity.ImageMapActivity;
import net.gartevex.infoapp.activity.ImpressumActivity;
import net.gartevex.infoapp.activity.PlaylistActivity;
import net.gartevex.infoapp.activity.SelectScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectTest extends AppTest {

	@Test
	public void selectScreenRegionsDispatchTheirLinks() throws Exception {
		// The marker file is created before the download screen opens, so it is already present
		// when that screen starts.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "Englisch.in.complete").createNewFile();
		chooseLanguage("Englisch");
		open(DownloadActivity.class);
		SelectScreenActivity select = open(SelectScreenActivity.class);
		ImageView image = (ImageView) select.findViewById(R.id.select_image);
		// The select image must come from the English drawable, which shows that the chosen
		// language picks the resource.
		assertEquals(R.drawable.select_englisch, shadowOf(image.getDrawable()).getCreatedFromResId());

		List<View> regions = regions(select, R.id.select_layout);
		// Screens are listed in region order; region i must start screens[i].
		Class<?>[] screens = { ListActivity.class, PlaylistActivity.class, ImageMapActivity.class, HtmlActivity.class };
		assertEquals(screens.length, regions.size());
		for (int i = 0; i < screens.length; i++) {
			// each region covers a quarter of the image
			assertEquals(image.getWidth() / 2, regions.get(i).getWidth(), 1);
			regions.get(i).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void languageWithoutBlockInSelectXmlGetsNoRegions() throws Exception {
		startApp();
		// The language gets only a database row here, so the select screen is expected to find no
		// region block for it and build none.
		insert("language", "_id", 3, "name", "German-Kinder");
		ContentManager.getInstance().setLanguage("German-Kinder");
		ContentManager.getInstance().dispatchIntent("tt://select");
		assertEquals(0, regions(open(SelectScreenActivity.class), R.id.select_layout).size());
	}

	@Test
	public void dispatchIntentHandlesItsLinkForms() throws Exception {
		startApp();
		ContentManager cm = ContentManager.getInstance();

		cm.dispatchIntent("tt://poi/5");
		Intent intent = nextStarted();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// A link with one path segment after the kind fills only param; param2 is left out rather
		// than set empty.
		assertEquals("5", intent.getStringExtra("param"));
		assertFalse(intent.hasExtra("param2"));

		cm.dispatchIntent("tt://info/www/index");
		intent = nextStarted();
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		// Two segments after the kind become param and param2, in order.
		assertEquals("www", intent.getStringExtra("param"));
		assertEquals("index", intent.getStringExtra("param2"));

		cm.dispatchIntent("tt://impressum");
		assertEquals(ImpressumActivity.class.getName(), nextStarted().getComponent().getClassName());
		cm.dispatchIntent("tt://select");
		assertEquals(SelectScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

		cm.dispatchIntent("http://example.org/page");
		intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.org/page"), intent.getData());

		cm.dispatchIntent("tt://unknown/1");
		cm.dispatchIntent("list");
		assertNull(nextStarted());
	}
}

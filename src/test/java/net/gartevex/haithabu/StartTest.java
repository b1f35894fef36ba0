/*
 * Robolectric tests of the launcher screen: its language image is split into one tappable region
 * per language, and choosing German records that language in ContentManager and starts the
 * download screen.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DownloadActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsOneRegionPerLanguage() throws Exception {
		Activity start = startApp();
		assertTrue(start instanceof HaithabuActivity);
		ImageView image = (ImageView) start.findViewById(R.id.language_image);
		List<View> regions = regions(start, R.id.language_layout);
		// Exactly two language regions are expected, one per language the test data offers.
		assertEquals(2, regions.size());
		// German covers the left half of the image, Englisch the right.
		assertEquals(image.getWidth() / 2, regions.get(0).getWidth(), 1);
		assertEquals(image.getWidth() / 2, regions.get(1).getWidth(), 1);
		// Each region spans the image's full height; the one-pixel tolerance absorbs rounding.
		assertEquals(image.getHeight(), regions.get(0).getHeight(), 1);
		System.out.println("Started " + start.getClass().getName() + " with " + regions.size() + " language regions");
	}

	@Test
	public void tapOnGermanSetsLanguageAndOpensDownload() throws Exception {
		chooseLanguage("German");
		assertEquals("German", ContentManager.getInstance().getLanguage());
		// German is expected to map to language id 1.
		assertEquals(1, ContentManager.getInstance().getLanguageId());
		assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

/*
 * Opens the bundled HTML info page from the select screen and calls the page's cordova JavaScript
 * interface as the page's script does, checking which OpenNative calls start a screen. openInfo
 * first creates the language's complete token, so DownloadActivity skips on to the select screen.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.DownloadActivity;
import net.gartevex.infoapp.activity.HtmlActivity;
import net.gartevex.infoapp.activity.SelectScreenActivity;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InfoTest extends AppTest {

	/** Opens the info page from the select screen's fourth region, as a user does. */
	private WebView openInfo(String language) throws Exception {
		new File(RuntimeEnvironment.getApplication().getFilesDir(), language + ".in.complete").createNewFile();
		chooseLanguage(language);
		open(DownloadActivity.class);
		List<View> regions = regions(open(SelectScreenActivity.class), R.id.select_layout);
		regions.get(3).performClick();
		HtmlActivity info = open(HtmlActivity.class);
		// HtmlActivity's content view holds the page's WebView as its first child.
		return (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String exec(WebView page, String service, String args) {
		// Calls the bridge's exec with action "open" and callback id "OpenNative1", as the page
		// does.
		return ((DroidGap.Bridge) shadowOf(page).getJavascriptInterface("cordova")).exec(service, "open", args, "OpenNative1");
	}

	@Test
	public void germanInfoPageLinksToTheListThroughOpenNative() throws Exception {
		WebView page = openInfo("German");
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/www/de_de/index.html", url);
		// The delimiter \A matches only at the start of the input, so next() returns the whole
		// page.
		String html = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("www/de_de/index.html"), "UTF-8").useDelimiter("\\A").next();

		// the page's own call, as its script makes it
		Matcher call = Pattern.compile("cordova\\.exec\\('(\\w+)', '\\w+', JSON\\.stringify\\((.*?)\\), ").matcher(html);
		assertTrue(call.find());
		// The literal uses single quotes, and switching them to double quotes turns it into JSON.
		exec(page, call.group(1), call.group(2).replace('\'', '"'));
		// ListActivity here is this package's class, not the library's.
		assertEquals(ListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void openNativeDispatchesOnlyThree20Links() throws Exception {
		WebView page = openInfo("Englisch");
		assertEquals("file:///android_asset/www/en_en/index.html", shadowOf(page).getLastLoadedUrl());
		// Opening and closing the asset only checks that the English page exists.
		RuntimeEnvironment.getApplication().getAssets().open("www/en_en/index.html").close();

		// An entry whose class is not Three20, or that has no class, starts nothing. Only a
		// Three20 entry dispatches its three20 link.
		exec(page, "OpenNative", "[{\"class\":\"Other\",\"arguments\":{\"three20\":\"tt://poi/5\"}}]");
		exec(page, "OpenNative", "[{\"arguments\":{\"three20\":\"tt://poi/5\"}}]");
		assertNull(nextStarted());
		exec(page, "OpenNative", "[{\"class\":\"Three20\",\"arguments\":{\"three20\":\"tt://poi/5\"}}]");
		assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

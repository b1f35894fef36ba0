/*
 * Runs DownloadActivity against a local HTTP server on port 8080, which serves the stubs/content
 * folder and is started once for the class and stopped after it. The tests check what the download
 * writes to the files directory: the German files, and the German.in.progress and
 * German.in.complete tokens. Those tokens decide whether the screen offers a resume or skips
 * straight to SelectScreenActivity. Free space comes from ShadowStatFs, which a test registers
 * before it presses the button.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DownloadActivity;
import net.gartevex.infoapp.activity.SelectScreenActivity;
import net.gartevex.infoapp.model.RemoteDownloadList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadTest extends AppTest {

	/**
	 * Static, so the class-level start and stop share it; serve() replaces it each time it starts
	 * a server.
	 */
	private static Process server;

	/** The content server stand-in, started as the README starts it. */
	@BeforeClass
	public static void startContentServer() throws Exception {
		serve("stubs/content");
	}

	private static void serve(String directory) throws Exception {
		// Python's http.server, bound to the loopback address, with its output in
		// target/content-server.log.
		server = new ProcessBuilder("python3", "-m", "http.server", "8080", "--bind", "127.0.0.1", "--directory", directory)
				.redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
		// Polls the port up to 100 times, 100 ms apart, so about 10 s in all. If the port never
		// opens, the method still returns without an error.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", 8080).close();
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopContentServer() throws Exception {
		server.destroy();
		// Waits for the process to end so that the port is free before the next start.
		server.waitFor();
	}

	private File files() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	@Test
	public void downloadFetchesBothListsThenOpensSelectScreen() throws Exception {
		// 100000 blocks, with 50000 free and available, give the app room for the download.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		chooseLanguage("German");
		DownloadActivity download = open(DownloadActivity.class);
		Button button = (Button) download.findViewById(R.id.button1);
		assertTrue(button.isEnabled());
		button.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		Intent next = null;
		// Waits up to 200 rounds of 50 ms for a started activity. Each round idles the main looper
		// so that results posted by the background download are delivered.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = nextStarted();
		}
		assertEquals(SelectScreenActivity.class.getName(), next.getComponent().getClassName());
		// Each file's length must match its source in stubs/content. Only German files come down,
		// so no Englisch folder appears.
		String[] fetched = { "German/audio1.mp3", "German/audio2.mp3", "German/audio3.mp3", "images/small_picture1.jpg", "images/picture1.jpg", "movies/movie1.mp4" };
		for (String path : fetched) {
			assertEquals(path, new File("stubs/content", path).length(), new File(files(), path).length());
		}
		assertFalse(new File(files(), "Englisch").exists());
		// A finished download leaves the complete token and removes the progress token.
		assertTrue(new File(files(), "German.in.complete").exists());
		assertFalse(new File(files(), "German.in.progress").exists());
		// the app now reads its content from the download folder
		assertTrue(ContentManager.getInstance().getVideoPath(1).exists());
		assertEquals("1", new RemoteDownloadList(new ArrayList<String>(Arrays.asList("http://localhost:8080/German.xml"))).getVersion());
	}

	@Test
	public void filesThatFailLeaveTheDownloadToResume() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		chooseLanguage("German");
		DownloadActivity download = open(DownloadActivity.class);
		// once the lists have come, the server goes, then it has none of the files
		for (String directory : new String[] { null, Files.createTempDirectory("empty").toString() }) {
			List<Runnable> tasks = new ArrayList<Runnable>();
			// The AsyncTask is captured instead of run, so the server can change between the click
			// and the download.
			ShadowPausedAsyncTask.overrideExecutor(tasks::add);
			download.findViewById(R.id.button1).performClick();
			stopContentServer();
			try {
				if (directory != null)
					serve(directory);
				// Runs the captured download on the test thread against the stopped or empty
				// server.
				tasks.get(0).run();
			} finally {
				stopContentServer();
				// The normal server comes back for the next round and for later tests, even if the
				// run throws.
				startContentServer();
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(new File(files(), "German.in.complete").exists());
			// A failed download keeps the progress token and writes no complete token. The button
			// reads resume, and no screen is started.
			assertTrue(new File(files(), "German.in.progress").exists());
			assertEquals(download.getString(R.string.dl_button_resume), ((Button) download.findViewById(R.id.button1)).getText().toString());
			assertNull(nextStarted());
		}
	}

	@Test
	public void tokensSkipOrOfferResume() throws Exception {
		// A progress token alone makes the screen offer a resume and wait.
		new File(files(), "German.in.progress").createNewFile();
		chooseLanguage("German");
		DownloadActivity download = open(DownloadActivity.class);
		assertEquals(download.getString(R.string.dl_dialog_resume), ((TextView) download.findViewById(R.id.download_description)).getText().toString());
		assertEquals(download.getString(R.string.dl_button_resume), ((Button) download.findViewById(R.id.button1)).getText().toString());
		assertNull(nextStarted());

		// With the complete token added as well, the screen finishes itself and starts the select
		// screen, so the complete token wins over the progress token.
		new File(files(), "German.in.complete").createNewFile();
		chooseLanguage("German");
		download = open(DownloadActivity.class);
		assertTrue(download.isFinishing());
		assertEquals(SelectScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noFreeSpaceShowsDialogAndFetchesNothing() throws Exception {
		// No stats are registered for the data directory here. The press ends in a shown
		// AlertDialog, with no folder, no token and no next screen.
		chooseLanguage("German");
		DownloadActivity download = open(DownloadActivity.class);
		download.findViewById(R.id.button1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		assertFalse(new File(files(), "German").exists());
		assertFalse(new File(files(), "German.in.progress").exists());
		assertNull(nextStarted());
	}
}

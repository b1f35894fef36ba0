package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gartevex.infoapp.ContentManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app from its launcher activity, as the manifest names it, and walks it the way a user
 * does; tests write their own POIs into the app's copy of the content database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Activity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.gartevex.haithabu");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
	}

	/** The overlays that LanguageActivity or SelectScreenActivity lays over its image. */
	protected List<View> regions(Activity activity, int layoutId) {
		ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
		List<View> regions = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getTag() instanceof HashMap)
				regions.add(layout.getChildAt(i));
		}
		return regions;
	}

	/** Starts the app and taps the language's region; leaves DownloadActivity as the next start. */
	protected Activity chooseLanguage(String language) throws Exception {
		Activity start = startApp();
		// res/xml/language.xml: German is the left half of the image, Englisch the right.
		for (View region : regions(start, R.id.language_layout)) {
			if ((region.getLeft() == 0) == language.equals("German"))
				region.performClick();
		}
		return start;
	}

	/** Chooses German with a download folder of its own, as the download screen would set it. */
	protected void german() throws Exception {
		chooseLanguage("German");
		nextStarted();
		content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content");
		ContentManager.getInstance().setAudioBasePath(content);
	}

	/** The download folder that german() sets. */
	protected File content;

	/** Copies a file of the content server stand-in into the download folder. */
	protected File download(String path) throws Exception {
		File file = new File(content, path);
		file.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/content", path), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	protected final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Robolectric's MediaPlayer stands in for the device: every file plays for 5 s, and a file
	 * descriptor's data source is named by the file's path.
	 */
	protected void mediaPlayers() {
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				Field field = FileDescriptor.class.getDeclaredField("fd");
				field.setAccessible(true);
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	protected DataSource source(File file) throws Exception {
		return DataSource.toDataSource(file.getCanonicalPath());
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// On a device the shown window gains focus; the screens lay out their tap regions then.
		return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
	}

	protected long insert(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		return db().insertOrThrow(table, null, values);
	}

	protected void poi(int id, int number, String name, String markup, double latitude, double longitude) {
		insert("pois", "_id", id, "number", number, "markup", markup, "latitude", latitude, "longitude", longitude);
		insert("poi_translations", "poi_id", id, "language_id", ContentManager.getInstance().getLanguageId(), "name", name, "description", name + " description");
	}

	protected SQLiteDatabase db() {
		return ContentManager.getInstance().getDatabase();
	}
}

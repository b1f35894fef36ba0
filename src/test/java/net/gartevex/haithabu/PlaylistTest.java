/*
 * Robolectric tests of the playlist screen and of HorizontalSlider, built on AppTest's helpers for
 * seeding the content database and content files and for recording media players. The first test
 * seeds three points: one with three tracks, one with a single track and one with none. It opens
 * the playlist through its link, then drives it with list clicks, toggle clicks and a touch on the
 * slider, checking the stage's visibility, the player's data source and the seek position. The
 * second test lays out a bare slider and feeds it touch events directly, checking how x positions
 * map to progress and what its listener is told.
 */
package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.HorizontalSlider;
import net.gartevex.infoapp.activity.PlaylistActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PlaylistTest extends AppTest {

	/**
	 * Builds a single-pointer event at x with y fixed at 5, which lies inside the 20-pixel-high
	 * slider laid out in the second test; down time and event time are both now.
	 */
	private static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
	}

	@Test
	public void tapPlaysThePoisTracksAndTheSliderSeeks() throws Exception {
		german();
		mediaPlayers();
		poi(31, 2, "Wall", "", 0, 0);
		poi(32, 1, "Hafen", "", 0, 0);
		File[] tracks = new File[3];
		for (int audio = 1; audio <= 3; audio++) {
			insert("audio", "_id", audio, "poi_id", 31);
			insert("audio_translation", "audio_id", audio, "language_id", 1, "name", "Track " + audio, "copyright", "Museum");
			tracks[audio - 1] = download("German/audio" + audio + ".mp3");
		}
		poi(33, 3, "Tor", "", 0, 0);
		insert("audio", "_id", 4, "poi_id", 33);
		insert("audio_translation", "audio_id", 4, "language_id", 1, "name", "Track 4", "copyright", "Museum");
		// Tor's only track gets a file under content by copying the first downloaded track's
		// bytes, so it has a file without a download of its own.
		Files.copy(tracks[0].toPath(), new File(content, "German/audio4.mp3").toPath());
		ContentManager.getInstance().dispatchIntent("tt://playlist");
		PlaylistActivity playlist = open(PlaylistActivity.class);
		ListAdapter adapter = playlist.getListAdapter();
		// Row 0 shows number 1, which is Hafen's second poi argument, and row 1 shows Wall (2), so
		// the rows follow that argument and row 2 is Tor (3).
		assertEquals("1", ((TextView) adapter.getView(0, null, playlist.getListView()).findViewById(R.id.playlistRowPoiNumber)).getText().toString());
		assertEquals("Wall", ((TextView) adapter.getView(1, null, playlist.getListView()).findViewById(R.id.playlistRowPoiName)).getText().toString());
		View stage = playlist.findViewById(R.id.playlist_audio_player_stage);
		// Before any row is chosen, the player stage is kept in the layout but not shown.
		assertEquals(View.INVISIBLE, stage.getVisibility());

		// an entry with one track hides the toggles, and the next entry with three shows them again
		shadowOf(playlist.getListView()).performItemClick(2);
		assertEquals(View.VISIBLE, stage.getVisibility());
		assertEquals(View.GONE, playlist.findViewById(R.id.playlist_b_toggle_second).getVisibility());
		shadowOf(playlist.getListView()).performItemClick(1);
		assertEquals(View.VISIBLE, playlist.findViewById(R.id.playlist_b_toggle_second).getVisibility());
		assertEquals(View.VISIBLE, playlist.findViewById(R.id.playlist_b_toggle_third).getVisibility());
		// The first recorded player is the one asserted for every later track change, so the
		// screen keeps a single player across toggles.
		ShadowMediaPlayer player = players.get(0);
		assertEquals(source(tracks[0]), player.getDataSource());
		assertTrue(player.isReallyPlaying());

		playlist.findViewById(R.id.playlist_b_toggle_second).performClick();
		assertEquals(source(tracks[1]), player.getDataSource());
		playlist.findViewById(R.id.playlist_b_toggle_third).performClick();
		assertEquals(source(tracks[2]), player.getDataSource());
		// A second click on the already selected third toggle goes back to the first track rather
		// than staying on the third.
		playlist.findViewById(R.id.playlist_b_toggle_third).performClick();
		assertEquals(source(tracks[0]), player.getDataSource());

		HorizontalSlider slider = (HorizontalSlider) playlist.findViewById(R.id.playlist_slider);
		// With a range of 5000, a touch at half the slider's width should give about 2500; the
		// width check guards against a zero-width layout, where the half-width touch would prove
		// nothing.
		assertEquals(5000, slider.getMax());
		assertTrue(slider.getWidth() > 0);
		slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slider.getWidth() / 2f));
		// The 60 tolerance absorbs the rounding of a pixel position into progress units.
		assertEquals(2500, slider.getProgress(), 60);
		// The player's position is asserted only after the main looper has run its pending work,
		// so the seek is expected to reach the player through queued main-thread tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, player.getCurrentPositionRaw(), 60);

		// Hafen (row 0) has no audio rows, so choosing it hides the stage again.
		shadowOf(playlist.getListView()).performItemClick(0);
		assertEquals(View.INVISIBLE, stage.getVisibility());
	}

	@Test
	public void sliderMapsTouchToProgressClampedAtZero() {
		HorizontalSlider slider = new HorizontalSlider(RuntimeEnvironment.getApplication(), null);
		// Laying out the view by hand gives it a 204-pixel width without attaching it to a window.
		slider.layout(0, 0, 204, 20);
		slider.setMax(100);
		final List<Integer> reported = new ArrayList<Integer>();
		slider.setOnProgressChangeListener((view, value) -> reported.add(value));

		assertTrue(slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 102)));
		// 102 of 204 pixels is the midpoint, giving 50 of 100.
		assertEquals(50, slider.getProgress());
		// A move left of the view clamps to 0 instead of going negative.
		slider.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -30));
		assertEquals(0, slider.getProgress());
		slider.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 202));
		// 202 pixels, two short of the right edge, is already expected to give the full 100, so
		// the mapping is not a plain x / width * max (which would give 99).
		assertEquals(100, slider.getProgress());
		assertTrue(slider.onTouchEvent(touch(MotionEvent.ACTION_UP, 10)));
		assertEquals(100, slider.getProgress());
		// The UP event at x = 10 neither changes progress nor reaches the listener: only the down
		// and the two moves are reported.
		assertEquals("[50, 0, 100]", reported.toString());
	}
}

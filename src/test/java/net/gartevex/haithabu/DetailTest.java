package net.gartevex.haithabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.GalleryActivity;
import net.gartevex.infoapp.activity.KRPanoActivity;
import net.gartevex.infoapp.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DetailTest extends AppTest {

	private DetailActivity openDetail(int poiId) {
		ContentManager.getInstance().dispatchIntent("tt://poi/" + poiId);
		return open(DetailActivity.class);
	}

	private String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** The rows of the picture strip. */
	private ViewGroup strip(View scroller) {
		// The scroller holds one row container as its first child, so the number of pictures or
		// panoramas is that container's child count.
		return (ViewGroup) ((ViewGroup) scroller).getChildAt(0);
	}

	@Test
	public void detailShowsPoiPicturesMovieAndPlaysItsTracks() throws Exception {
		german();
		mediaPlayers();
		// POI 5 has number 12, no markup and coordinates 0,0; poi() derives its description,
		// "Langhaus description", from the name.
		poi(5, 12, "Langhaus", "", 0, 0);
		insert("text", "_id", 1, "poi_id", 5);
		insert("text_translation", "text_id", 1, "language_id", 1, "copyright", "Museum", "name", "Text", "html", "<p>Wände aus Holz</p>");
		insert("picture", "_id", 1, "poi_id", 5, "position", 1);
		insert("picture_translation", "picture_id", 1, "language_id", 1, "name", "Haus", "copyright", "Museum", "copyright_text", "Foto");
		insert("picture", "_id", 2, "poi_id", 5, "position", 2);
		insert("picture_translation", "picture_id", 2, "language_id", 1, "name", "Dach", "copyright", "Museum", "copyright_text", "");
		insert("video", "_id", 1, "poi_id", 5);
		insert("video_translation", "video_id", 1, "language_id", 1, "copyright", "Museum", "name", "Film");
		// Two tracks, so the player shows a second toggle and keeps the third hidden.
		for (int audio = 1; audio <= 2; audio++) {
			insert("audio", "_id", audio, "poi_id", 5);
			insert("audio_translation", "audio_id", audio, "language_id", 1, "name", "Track " + audio, "copyright", "Museum");
		}
		// Only the two tracks, the first small picture and the movie are copied, yet the strip is
		// still expected to list both pictures.
		File first = download("German/audio1.mp3");
		File second = download("German/audio2.mp3");
		download("images/small_picture1.jpg");
		download("movies/movie1.mp4");

		DetailActivity detail = openDetail(5);
		assertEquals("Langhaus", text(detail, R.id.detail_title));
		assertEquals("12", text(detail, R.id.detail_number));
		assertEquals("Langhaus description", text(detail, R.id.detail_description));
		// The text goes in as data with a base URL, and the page must wrap the stored HTML and
		// link style.css.
		String html = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>Wände aus Holz</p>") && html.contains("style.css"));

		// Notification id 1 must carry FLAG_ONGOING_EVENT, which keeps the user from clearing it.
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// a tap on it from another screen opens this POI again
		assertEquals("5", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("param"));

		// the first track plays; the second toggle switches to its track and back
		ShadowMediaPlayer player = players.get(0);
		// The test keeps this one player object for every toggle below, because the screen changes
		// that player's data source in place.
		assertEquals(source(first), player.getDataSource());
		assertTrue(player.isReallyPlaying());
		assertEquals(View.GONE, detail.findViewById(R.id.b_toggle_third).getVisibility());
		detail.findViewById(R.id.b_toggle_second).performClick();
		assertEquals(source(second), player.getDataSource());
		assertTrue(player.isReallyPlaying());
		detail.findViewById(R.id.b_toggle_second).performClick();
		assertEquals(source(first), player.getDataSource());
		// The play button pauses the track that is playing.
		detail.findViewById(R.id.b_toggle_play).performClick();
		assertTrue(!player.isReallyPlaying());
		// each track load leaves no stream open on the track
		List<String> openFiles = new ArrayList<String>();
		// Each entry in /proc/self/fd is a symbolic link to a file this process holds open, and
		// getCanonicalPath resolves it, so this check only works on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			openFiles.add(fd.getCanonicalPath());
		assertFalse(openFiles.contains(first.getCanonicalPath()) || openFiles.contains(second.getCanonicalPath()));

		ViewGroup pictures = strip(detail.findViewById(R.id.v_picture_scoll));
		assertEquals(2, pictures.getChildCount());
		assertEquals("Museum / Foto", ((TextView) pictures.getChildAt(0).findViewById(R.id.scroll_row_title)).getText().toString());
		// Tapping the second row opens the gallery at picture id 2, and the gallery again shows
		// both of the POI's pictures.
		pictures.getChildAt(1).findViewById(R.id.scroll_row_image).performClick();
		GalleryActivity gallery = open(GalleryActivity.class);
		assertEquals(2, gallery.getIntent().getIntExtra("pictureId", 0));
		assertEquals(2, strip(gallery.findViewById(R.id.gallery)).getChildCount());

		// The movie thumbnail opens VideoActivity with a path inside the download folder that
		// german() set.
		detail.findViewById(R.id.movie_image).performClick();
		VideoActivity video = open(VideoActivity.class);
		assertEquals(new File(content, "movies/movie1.mp4").getPath(),
				shadowOf((VideoView) video.findViewById(R.id.video)).getVideoPath());
	}

	@Test
	public void audioPathFollowsLanguageSetById() throws Exception {
		// german() sets the base path. Setting only the language id, to 2, must move the audio
		// path into the Englisch folder, with the file named "audio" plus the row's id.
		german();
		ContentManager.getInstance().setLanguageId(2);
		ContentValues audio = new ContentValues();
		audio.put("id", 4);
		assertEquals(new File(content, "Englisch/audio4.mp3"), ContentManager.getInstance().getAudioPath(audio));
	}

	@Test
	public void panoramaThumbnailsOpenTheirPage() throws Exception {
		german();
		// res/xml/pano.xml lists two panoramas for POI 7
		poi(7, 0, "Hafen", "", 0, 0);
		DetailActivity detail = openDetail(7);
		// Number 0 hides the number field and the missing video row hides the thumbnail. With no
		// audio rows the player stage is removed from the layout, so findViewById returns null.
		assertEquals(View.GONE, detail.findViewById(R.id.detail_number).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.movie_image).getVisibility());
		assertNull(detail.findViewById(R.id.audio_player_stage));

		// Here the strip holds panoramas instead of pictures, and the second one opens its HTML
		// page from the assets.
		ViewGroup panoramas = strip(detail.findViewById(R.id.v_picture_scoll));
		assertEquals(2, panoramas.getChildCount());
		panoramas.getChildAt(1).findViewById(R.id.scroll_row_image).performClick();
		KRPanoActivity pano = open(KRPanoActivity.class);
		assertEquals("file:///android_asset/pano/langhaus.html", shadowOf((WebView) pano.findViewById(R.id.kr_webview)).getLastLoadedUrl());
	}

	@Test
	public void poiWithoutPicturesLosesTheStrip() throws Exception {
		german();
		poi(8, 3, "Wall", "", 0, 0);
		insert("audio", "_id", 3, "poi_id", 8);
		insert("audio_translation", "audio_id", 3, "language_id", 1, "name", "Track", "copyright", "Museum");
		DetailActivity detail = openDetail(8);
		// With no picture rows the strip is removed rather than hidden. The single audio row still
		// shows the player, with only one toggle.
		assertNull(detail.findViewById(R.id.v_picture_scoll));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.audio_player_stage).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.b_toggle_second).getVisibility());
	}
}

/*
 * Plays one movie from the download folder in a VideoView with a MediaController attached, and
 * starts playback as soon as the screen is created.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;

/**
 * Plays the downloaded movie named by the int extra "movieId", with playback controls.
 */
public class VideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		// Without the extra, id 0 goes to getVideoPath.
		int movieId = getIntent().getIntExtra("movieId", 0);
		// ContentManager maps the id to a file; for id 1, DetailTest expects
		// content/movies/movie1.mp4.
		video.setVideoPath(ContentManager.getInstance().getVideoPath(movieId).getPath());
		video.start();
	}
}

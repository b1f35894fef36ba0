/*
 * Shows one point of interest chosen by the "param" extra. onCreate reads its record, text,
 * pictures, audios and movie from the ContentManager singleton, fills the views, posts an ongoing
 * notification with id 1 and sets up audio. enableMediaPlayer drives the single MediaPlayer in
 * _mPlayer: it sizes the slider to the track and starts a thread running run(), which polls the
 * position every second and passes it to the slider and, through _updateText, to the time labels
 * on the UI thread. The toggle methods switch between the first audio and the second or third one,
 * and onDestroy cancels notification 1 and releases the player.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.HorizontalSlider;
import net.gartevex.infoapp.HorizontalSnapScrollView;
import net.gartevex.infoapp.PanoramaMap;
import net.gartevex.infoapp.R;

public class DetailActivity extends Activity implements Runnable, HorizontalSlider.OnProgressChangeListener {

	/**
	 * The one player shared by every track. It is null until enableMediaPlayer first runs and
	 * again after onDestroy, which is why onPause and onDestroy check it.
	 */
	private MediaPlayer _mPlayer = null;
	private HorizontalSlider _slider;
	private TextView audioRemainingLabel, audioCurrentLabel;
    /**
     * Audio rows by position: 0 is the default track, while 1 and 2 are the alternatives loaded by
     * toggleSecondAudio and toggleThirdAudio. The field is filled in onCreate from the local list
     * of the same name.
     */
    private ArrayList<ContentValues> audios = null;

	/**
	 * Marks which alternative track is loaded. At most one of _secondSelected and _thirdSelected
	 * is true, because selecting one clears the other.
	 */
	private Boolean _secondSelected = false;
	private Boolean _thirdSelected = false;
	/**
	 * Position-polling thread of the current track. enableMediaPlayer interrupts and replaces it
	 * each time it loads a track.
	 */
	private Thread _progressThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		WebView webview = (WebView) findViewById(R.id.webview);
		_slider = (HorizontalSlider) findViewById(R.id.slider);
		_slider.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress));

		// Read parameters from launch intent
		int poiId = Integer.parseInt(this.getIntent().getExtras()
				.getString("param"));

		// Get Database-Content
		ContentManager cm = ContentManager.getInstance();
		// Every lookup is keyed by the same poi id. text and movie may be null and are checked
		// before use below.
		ContentValues poi = cm.getPoi(poiId);
		ContentValues text = cm.getText(poiId);
		ArrayList<ContentValues> pictures = cm.getPictures(poiId);
		ArrayList<ContentValues> audios = cm.getAudios(poiId);
		ContentValues movie = cm.getMovie(poiId);

		// Set Database-Content to temporary-Variables
		String name = poi.getAsString("name");
		String description = poi.getAsString("description");
		int number = poi.getAsInteger("number");
		String html = null;
		if (text != null) {
			html = text.getAsString("html");
		}

		// Setup Notification
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = android.R.drawable.ic_lock_silent_mode_off;
		CharSequence tickerText = getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = name;
		// Reopens this activity with the same "param" string, so a tap on the notification shows
		// the same poi again.
		Intent notificationIntent = new Intent(this, DetailActivity.class);
		// With SINGLE_TOP, tapping the notification reuses this activity when it is already on top
		// instead of stacking a new one; a new one reads the same poi from the extra.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("param", getIntent().getExtras().getString("param"));
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
		// notification carries this poi's extra rather than one from an older screen.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// Ongoing, so the user cannot swipe it away. It stays until onDestroy cancels id 1.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		nm.notify(1, notification);

		// setup Views
		TextView titleView = (TextView) findViewById(R.id.detail_title);
		TextView numberView = (TextView) findViewById(R.id.detail_number);
		TextView descriptionView = (TextView) findViewById(R.id.detail_description);

		audioCurrentLabel = (TextView) findViewById(R.id.audio_time_current);
		audioRemainingLabel = (TextView) findViewById(R.id.audio_time_remaining);

		// Fill Views with Database-Content
		titleView.setText(name);
		numberView.setText(String.valueOf(number));
		// A number of 0 or below means the poi has no number to show, so the view is collapsed.
		if (number <= 0) {
			numberView.setVisibility(View.GONE);
		}
		descriptionView.setText(description);

		// Load pictures into HorizontalSnapScrollView
		HorizontalSnapScrollView pictureScroller = (HorizontalSnapScrollView) findViewById(R.id.v_picture_scoll);
		// Each picture row is set to the full display width.
		pictureScroller.setRowWidth(getWindowManager().getDefaultDisplay()
				.getWidth());
		PanoramaMap pm = ContentManager.getInstance().getPanoramaMap();
		// Panorama items take precedence over plain pictures, and each uses its own key prefix.
		// With neither, the scroller is removed from its parent layout.
		if (pm.hasItems(poiId)) {
			pictureScroller.setArrayList(pm.getItems(poiId), "pano_");
		} else if (pictures.size() > 0) {
			pictureScroller.setArrayList(pictures, "small_picture");
		} else {
			LinearLayout psv = (LinearLayout) findViewById(R.id.view_detail_scollview_linear);
			psv.removeView(pictureScroller);
		}

		// load video
		final ImageView movieImage = (ImageView) findViewById(R.id.movie_image);
		if (movie != null) {
			// The thumbnail is the drawable named "poi_<id>_movie"; for example, poi 12 looks up
			// poi_12_movie. getIdentifier returns 0 when no such drawable exists.
			int ri = getApplicationContext()
					.getResources()
					.getIdentifier(
							"poi_" + poiId + "_movie",
							"drawable",
							getPackageName());
			movieImage.setImageResource(ri);
			movieImage.setVisibility(View.VISIBLE);

			// Copied to a final local so the click listener can pass it to VideoActivity as
			// "movieId".
			final int movieId = movie.getAsInteger("id");
			movieImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							VideoActivity.class);
					intent.putExtra("movieId", movieId);
					startActivity(intent);
				}
			});
		} else {
			movieImage.setVisibility(View.GONE);
		}
		// Load HTML
		if (html != null) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setPluginsEnabled(true);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setSupportZoom(false);

			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webview.loadDataWithBaseURL(
					"file:///android_asset/",
					"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">"
							+ "<html><head>"
							+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
							+ "<script type=\"text/javascript\" src=\"jquery.js\"></script>"
							+ "<script type=\"text/javascript\" src=\"functions.js\"></script>"
							+ "</head><body>" + html + "</body></html>",
					"text/html", "utf-8", null);
		}

		// load audio
		// add all Audiofiles to global Variable used for Buttons
        this.audios = audios;
        // play the first audio if it exists, otherwise remove the player
        if (audios.get(0).getAsInteger("id") > 0) {
            // An id of 0 marks a missing track. The first row decides whether the player is set up
            // at all, and rows 1 and 2 decide whether their toggle buttons stay visible.
            enableMediaPlayer(audios.get(0));
            // hide the toggle buttons of missing alternative audios
            if (audios.get(1).getAsInteger("id") == 0) {
                ImageView button = ((ImageView) findViewById(R.id.b_toggle_second));
                button.setVisibility(View.GONE);
            }
            if (audios.get(2).getAsInteger("id") == 0) {
                ImageView button = ((ImageView) findViewById(R.id.b_toggle_third));
                button.setVisibility(View.GONE);
            }
        } else {
			// The player stage is removed, so _mPlayer stays null on this path.
			disableMediaPlayer();
		}

		// Add number input field and button if enabled / necessary
        final EditText numberInput = (EditText) findViewById(R.id.numberInput2);
        final Button numberButton = (Button) findViewById(R.id.numberButton2);

   		if (!ContentManager.getInstance().isKeypadEnabled()) {
                            numberInput.setVisibility(View.GONE);
                            numberButton.setVisibility(View.GONE);
		} else {
        numberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Re-evaluated on every keystroke, so the button is enabled only while the typed
                // text matches a known poi number.
                numberButton
                        .setEnabled(ContentManager.getInstance()
                                .hasPoiWithNumber(
                                        numberInput.getText()
                                                .toString()));
            }
        });
        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String poiId = ContentManager.getInstance()
                        .getPoiIdForNumber(numberInput.getText().toString());
                ContentManager.getInstance().dispatchIntent("tt://poi/" + poiId);
            }
        });
        }
	}

// overriding onPause to pause the Media player
@Override
    protected void onPause() {
        super.onPause();
         if (_mPlayer != null) {
            // Pausing keeps the track position, so togglePlay can resume from the same point.
            _mPlayer.pause();
        }
    }
	// overriding onDestroy to remove the notification
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Same id as the notify call in onCreate.
		nm.cancel(1);
		if (_mPlayer != null) {
			_mPlayer.stop();
			_mPlayer.release();
			// Setting the field to null also ends the polling loop in run() at its next null
			// check.
			_mPlayer = null;
		}
	}

	@Override
	public void run() {
		int currentPosition = 0;
		// The duration is read once at the start. A player reset by enableMediaPlayer interrupts
		// this thread and starts a new one.
		int total = _mPlayer.getDuration();
		// The loop ends when the player is nulled, when the position reaches the duration read
		// above, or when an interrupt or player exception returns early.
		while (_mPlayer != null && currentPosition < total) {
			try {
				Thread.sleep(1000);
				currentPosition = _mPlayer.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// Any other error from the player, such as an IllegalStateException after release,
				// ends polling silently.
				return;
			}
			// The slider is set from this background thread, while the labels are posted to the UI
			// thread by _updateText.
			_slider.setProgress(currentPosition);
			_updateText();
		}
	}

	/**
	 * Converts the slider's millisecond max and progress to m:ss. For example, a max of 125000
	 * gives 125 s, so ms is 5 and mm is 2, shown as "2:05". The second label gets the track
	 * length, not a countdown.
	 */
	protected void _updateText() {
		final int maxSeconds = _slider.getMax() / 1000;
		final int ms = maxSeconds % 60;
		final int mm = (maxSeconds - ms) / 60;
		final int currentSeconds = _slider.getProgress() / 1000;
		final int cs = currentSeconds % 60;
		final int cm = (currentSeconds - cs) / 60;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				audioCurrentLabel.setText((new StringBuilder())
						.append(cm)
						.append(":")
						.append(cs < 10 ? "0" + cs : cs)
						.toString());
				audioRemainingLabel.setText((new StringBuilder())
						.append(mm)
						.append(":")
						.append(ms < 10 ? "0" + ms : ms)
						.toString());
			}
		});
	}

	/**
	 * Loads the given audio row into the shared player, reusing the player if one exists. A new
	 * player starts playing at once, while a reused player plays only if it was playing before the
	 * reset. Any error is only logged.
	 */
	public void enableMediaPlayer(ContentValues audio) {
		final View audioPlayerStage = findViewById(R.id.audio_player_stage);
		audioPlayerStage.setVisibility(View.VISIBLE);

		try {
			File path = ContentManager.getInstance().getAudioPath(audio);
			Boolean play = true;
			if (_mPlayer == null) {
				_mPlayer = new MediaPlayer();
			} else {
				// Read before reset, because reset clears the playing state.
				play = _mPlayer.isPlaying();
				_mPlayer.reset();
			}
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			FileInputStream stream = new FileInputStream(path);
			_mPlayer.setDataSource(stream.getFD());
			stream.close();
			// prepare is synchronous, so getDuration below returns the real length.
			_mPlayer.prepare();
			if (play) {
				_mPlayer.start();
			}

			_slider.setProgress(0);
			// The max is the duration in milliseconds, so slider progress and seekTo use the same
			// unit.
			_slider.setMax(_mPlayer.getDuration());
			// Slider drags arrive in onProgressChanged, which seeks the player.
			_slider.setOnProgressChangeListener(this);

			// poll the playback position in the background, in place of the previous track's thread
			if (_progressThread != null) {
				// The interrupt makes the old thread's sleep throw, so it returns. The new thread
				// then reads the new track's duration.
				_progressThread.interrupt();
			}
			_progressThread = new Thread(this);
			_progressThread.start();
		} catch (Exception e) {
			Log.e("TAG", "Error:" + e.getMessage());
		}
	}

	public void disableMediaPlayer() {
		View ap = findViewById(R.id.audio_player_stage);
		LinearLayout detailView = (LinearLayout) findViewById(R.id.view_detail);
		// The stage is removed from the layout rather than hidden.
		detailView.removeView(ap);
	}

	/**
	 * Flips between pause and play and sets the button image to the action it now offers: play
	 * while paused, pause while playing.
	 */
	public void togglePlay(View view) {

		ImageView v = (ImageView) view;
		if (_mPlayer.isPlaying()) {
			_mPlayer.pause();
			v.setImageResource(R.drawable.play);
		} else {
			_mPlayer.start();
			v.setImageResource(R.drawable.pause);
		}
	}

	/**
	 * Trace from the default track: the first tap clears the third flag, shows the third button as
	 * passive, marks this one active and loads audio 1. The next tap returns to audio 0.
	 * enableMediaPlayer keeps the current play or pause state across each switch.
	 */
	public void toggleSecondAudio(View view) {
		ImageView v = (ImageView) view;
		if (_secondSelected) {
			v.setImageResource(R.drawable.stern_passive);
			enableMediaPlayer(audios.get(0));
		} else {
			_thirdSelected = false;
			((ImageView) findViewById(R.id.b_toggle_third))
			.setImageResource(R.drawable.raute_passive); //passive third audio toggle
			v.setImageResource(R.drawable.stern_active);
			enableMediaPlayer(audios.get(1));
		}
		_secondSelected = !_secondSelected;
	}

	/**
	 * Mirror of toggleSecondAudio for audio 2, clearing the second toggle when selected.
	 */
	public void toggleThirdAudio(View view) {
		ImageView v = (ImageView) view;
		if (_thirdSelected) {
			v.setImageResource(R.drawable.raute_passive);
			enableMediaPlayer(audios.get(0));
		} else {
			_secondSelected = false;
			((ImageView) findViewById(R.id.b_toggle_second))
			.setImageResource(R.drawable.stern_passive); //passive second audio toggle
			v.setImageResource(R.drawable.raute_active);
			enableMediaPlayer(audios.get(2));
		}
		_thirdSelected = !_thirdSelected;
	}

	@Override
	public void onProgressChanged(View v, int progress) {
		// progress is in milliseconds, because the slider max was set to the track duration.
		_mPlayer.seekTo(progress);
	}

}

/*
 * Lists entries from ContentManager, filtered by the markup extra and sorted numerically, and
 * plays the audio of the tapped entry. Each entry can have up to three audios: the first plays at
 * once, and two toggle buttons switch to the second or third, or back to the first when toggled
 * off. enableMediaPlayer reuses one MediaPlayer and starts a worker thread in run() that polls the
 * position each second to move the slider and update the time labels. Dragging the slider seeks
 * the player. onPause pauses playback, and onDestroy cancels notification 1 and releases the
 * player.
 */
package net.gartevex.infoapp.activity;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.HorizontalSlider;
import net.gartevex.infoapp.R;

public class PlaylistActivity extends android.app.ListActivity implements
		Runnable, HorizontalSlider.OnProgressChangeListener {
	public int languageId = 0;
	/**
	 * Filter passed to getPois; stays null when the intent has no "param" extra.
	 */
	public String markup = null;
	/**
	 * Created on the first successful enableMediaPlayer, reset and reused after that, and released
	 * and nulled in onDestroy.
	 */
	private MediaPlayer _mPlayer = null;
	private HorizontalSlider _slider;
	private TextView audioCurrentLabel;
	private TextView audioRemainingLabel;
	/**
	 * Index 0 holds the main audio and 1 and 2 the alternatives; an id of 0 marks one that is
	 * absent.
	 */
	private ArrayList<ContentValues> audios = null;
	/**
	 * At most one of these two flags is true, because each toggle method clears the other flag
	 * when it selects its own audio.
	 */
	private Boolean _secondSelected = false;
	private Boolean _thirdSelected = false;
	private Thread _progressThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.playlist);

		if (getIntent().hasExtra("param")) {
			this.markup = getIntent().getExtras().getString("param");
		}

		// Rows draw their own selector background, so the list adds no divider.
		getListView().setDivider(null);

		// The sort is passed to getPois together with the markup taken from the intent, which is
		// why markup must be read before this line.
		setListAdapter(getPoiListAdapter(ContentManager.SORT_NUMERIC));
		ContentManager.getInstance().startUpdatingLocation();
		_slider = (HorizontalSlider) findViewById(R.id.playlist_slider);
		_slider.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress));

		audioCurrentLabel = (TextView) findViewById(R.id.playlist_audio_time_current);
		audioRemainingLabel = (TextView) findViewById(R.id.playlist_audio_time_remaining);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ContentValues cv = (ContentValues) this.getListAdapter().getItem(
				position);

		audios = ContentManager.getInstance()
				.getAudios(cv.getAsInteger("id"));
		// A first audio id above 0 means the entry has playable audio. In that case indexes 1 and
		// 2 are read too, so getAudios must return at least three values.
		if (audios.get(0).getAsInteger("id") > 0) {
			ImageView secondToggle = (ImageView) findViewById(R.id.playlist_b_toggle_second);
			ImageView thirdToggle = (ImageView) findViewById(R.id.playlist_b_toggle_third);
			// A new entry starts on its first audio, with both alternatives deselected.
			_secondSelected = false;
			_thirdSelected = false;
			secondToggle.setImageResource(R.drawable.stern_passive);
			thirdToggle.setImageResource(R.drawable.raute_passive);
			enableMediaPlayer(audios.get(0));

			// Toggle buttons for alternative audios are hidden when the entry lacks them and shown
			// again for a later entry that has them.
			secondToggle.setVisibility(audios.get(1).getAsInteger("id") == 0 ? View.GONE : View.VISIBLE);
			thirdToggle.setVisibility(audios.get(2).getAsInteger("id") == 0 ? View.GONE : View.VISIBLE);
		} else {
			disableMediaPlayer();
		}
	}

	private ArrayAdapter<ContentValues> getPoiListAdapter(int sort) {
		ArrayList<ContentValues> pois = ContentManager.getInstance().getPois(
				sort, this.markup);
		ArrayAdapter<ContentValues> aa = new ArrayAdapter<ContentValues>(this,
				R.layout.playlist_row, pois) {
			// Does nothing and returns false, so touches still reach the list's item click
			// handling.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						break;
					}

					return false;
				}
			};

			public View getView(int pos, View inView, ViewGroup parent) {
				View v = inView;

				// The application context supplies the inflater for new rows; a recycled row
				// passed in as inView is reused.
				Context context = getApplicationContext();

				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.playlist_row, null);

				}

				v.setOnTouchListener(onTouchListener);

				ContentValues cv = getItem(pos);
				String name = cv.getAsString("name");
				String number = cv.getAsString("number");

				TextView nameView = (TextView) v
						.findViewById(R.id.playlistRowPoiName);
				TextView numberView = (TextView) v
						.findViewById(R.id.playlistRowPoiNumber);

				nameView.setText(name);
				numberView.setText(number);

				LinearLayout rowLayout = (LinearLayout) v
						.findViewById(R.id.playlistRowLayout);

				Log.d("TAG", "layout" + rowLayout);
				// setBackgroundResource can replace the view's padding with the drawable's own, so
				// the padding is saved here and restored after.
				int bottom = rowLayout.getPaddingBottom();
				int top = rowLayout.getPaddingTop();
				int right = rowLayout.getPaddingRight();
				int left = rowLayout.getPaddingLeft();
				rowLayout.setBackgroundResource(R.drawable.playlist_selector);
				rowLayout.setPadding(left, top, right, bottom);
				return v;
			}
		};

		return aa;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_mPlayer != null) {
			_mPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);

		if (_mPlayer != null) {
			_mPlayer.stop();
			_mPlayer.release();
			_mPlayer = null;
		}
	}

	/**
	 * Runs on a worker thread and stops when the player is gone, playback reaches the duration, or
	 * any exception occurs. Each call to enableMediaPlayer interrupts the previous one of these
	 * threads and starts a new one.
	 */
	public void run() {
		int currentPosition = 0;
		// The duration is read once, and the loop ends when the position reaches it.
		int total = _mPlayer.getDuration();

		while (_mPlayer != null && currentPosition < total) {
			try {
				Thread.sleep(1000);
				currentPosition = _mPlayer.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				return;
			}

			// The slider's max is the duration in milliseconds, so the position in milliseconds
			// fits its range.
			_slider.setProgress(currentPosition);

			_updateText();
		}
	}

	protected void _updateText() {
		// For example, a max of 185000 ms gives 185 s, then mm 3 and ms 5, shown as "3:05"; a
		// progress of 62500 ms shows as "1:02". The second label shows the total duration.
		final int maxSeconds = (_slider.getMax() / 1000);
		final int mm = (maxSeconds - maxSeconds % 60) / 60;
		final int ms = maxSeconds % 60;
		final int currentSeconds = (_slider.getProgress() / 1000);
		final int cm = (currentSeconds - currentSeconds % 60) / 60;
		final int cs = currentSeconds % 60;

		// The text is set on the UI thread because this method is called from the worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				audioCurrentLabel.setText(cm + ":" + (cs < 10 ? "0" + cs : cs));
				audioRemainingLabel.setText(mm + ":" + (ms < 10 ? "0" + ms : ms));
			}
		});
	}

	public void enableMediaPlayer(ContentValues audio) {
		View player = findViewById(R.id.playlist_audio_player_stage);
		player.setVisibility(View.VISIBLE);

		try {
			File path = ContentManager.getInstance().getAudioPath(audio);

			// A new player starts playing at once; a reused one keeps the play or pause state it
			// had before the switch.
			Boolean isPlaying = true;

			if (_mPlayer == null) {
				_mPlayer = new MediaPlayer();
			} else {
				isPlaying = _mPlayer.isPlaying();
				// reset returns the player to idle so that a new data source can be set.
				_mPlayer.reset();
			}

			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			FileInputStream stream = new FileInputStream(path);
			_mPlayer.setDataSource(stream.getFD());
			stream.close();
			_mPlayer.prepare();
			if (isPlaying) {
				_mPlayer.start();
			}

			// The slider restarts at 0 and gets the new audio's length as its range.
			_slider.setProgress(0);
			_slider.setMax(_mPlayer.getDuration());

			_slider.setOnProgressChangeListener(this);

			// The previous polling thread is stopped so that only one updates the slider.
			if (_progressThread != null) {
				_progressThread.interrupt();
			}
			_progressThread = new Thread(this);
			_progressThread.start();
		} catch (Exception e) {
			Log.e("TAG", "Error:" + e.getMessage());
			// an unprepared player can't play, so its panel goes until another entry is chosen
			disableMediaPlayer();
		}
	}

	public void disableMediaPlayer() {
		View player = findViewById(R.id.playlist_audio_player_stage);
		player.setVisibility(View.INVISIBLE);
	}

	public void togglePlay(View view) {
		ImageView v = (ImageView) view;

		// The icon shows the action the next tap will take: play while paused, pause while
		// playing.
		if (_mPlayer.isPlaying()) {
			_mPlayer.pause();
			v.setImageResource(R.drawable.play);
		} else {
			_mPlayer.start();
			v.setImageResource(R.drawable.pause);
		}
	}

	public void toggleSecondAudio(View view) {
		ImageView v = (ImageView) view;

		// If the second audio is already selected, this goes back to the first. Otherwise it
		// selects the second and deselects the third.
		if (_secondSelected) {
			v.setImageResource(R.drawable.stern_passive);
			enableMediaPlayer(audios.get(0));
		} else {
			_thirdSelected = false;
			((ImageView) findViewById(R.id.playlist_b_toggle_third))
					.setImageResource(R.drawable.raute_passive);
			v.setImageResource(R.drawable.stern_active);
			enableMediaPlayer(audios.get(1));
		}

		// The flag is flipped only after the switch, so it records what is now playing.
		_secondSelected = !_secondSelected;
	}

	public void toggleThirdAudio(View view) {
		ImageView v = (ImageView) view;

		if (_thirdSelected) {
			v.setImageResource(R.drawable.raute_passive);
			enableMediaPlayer(audios.get(0));
		} else {
			_secondSelected = false;
			((ImageView) findViewById(R.id.playlist_b_toggle_second))
					.setImageResource(R.drawable.stern_passive);
			v.setImageResource(R.drawable.raute_active);
			enableMediaPlayer(audios.get(2));
		}

		_thirdSelected = !_thirdSelected;
	}

	@Override
	public void onProgressChanged(View v, int progress) {
		// progress is in milliseconds, the same unit as the duration used for the slider's max.
		_mPlayer.seekTo(progress);
	}
}

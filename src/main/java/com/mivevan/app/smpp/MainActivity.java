/*
 * Drives the player's main screen. It binds to and starts MusicService, then sends play, pause,
 * previous and next taps and art swipes to it through the IMusicService binder, and opens browsing
 * screens, a status-posting panel and a YouTube search for the current song. Song changes reach
 * the screen through the "smpp_shared_prefs" file: this activity listens to it, and each key
 * handled in onSharedPreferenceChanged refreshes one view. Favorite, ignore and rate edits go to
 * the database through AudioManager and are also written to those preferences, so they show again
 * on the next start. musicService stays null until the binding connects.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevan.app.smpp.animations.DisplayNextView;
import com.mivevan.app.smpp.animations.Flip3dAnimation;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.gui.RatingBarView;
import com.mivevan.app.smpp.interfaces.IDoActionsOnFling;
import com.mivevan.app.smpp.listeners.AnimationEndtListener;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;
import com.mivevan.app.smpp.util.DownloadTask;
import com.mivevan.app.smpp.util.Util;
import com.mivevan.app.smpp.web.TwiterModule;
import com.mivevan.app.smpp.xml.SmppXmlParser;

/**
 * <em> main application activity .</em>
 */
public class MainActivity extends Activity implements OnClickListener,
		OnSharedPreferenceChangeListener, OnTouchListener, IDoActionsOnFling {

	/**
	 * Menu item ids passed to menu.add; onOptionsItemSelected tells items apart by their title
	 * text, not by these ids.
	 */
	private final int NEW_PLAYLIST_ID = 1;

	private final int EXIT_ID = 2;

	private final int SETTINGS_ID = 3;

	/**
	 * Binder proxy to MusicService. It is set in onServiceConnected and cleared in
	 * onServiceDisconnected, so it is null until the first connection.
	 */
	private IMusicService musicService;

	/**
	 * The app's own AudioManager from the managers package, not android.media.AudioManager. It
	 * stores favorite, ignore and rate values and looks songs up by id, and onPause closes its
	 * database manager.
	 */
	private AudioManager audioManager;

	private InputMethodManager imm;

	private SmppXmlParser xmlParser;

	/**
	 * Default preferences holding user settings such as show_fullscreen, use_twitter,
	 * enable_smart_selector and auto_download_album_art.
	 */
	private SharedPreferences defaultPrefs;

	/**
	 * Private "smpp_shared_prefs" file that carries the current-song state; it is read once in
	 * onCreate and then watched through onSharedPreferenceChanged.
	 */
	private SharedPreferences prefs;

	/**
	 * Album-art download started when a song arrives without art. It is cancelled before previous,
	 * next, both swipes and a play tap that restarts from the saved position.
	 */
	private DownloadTask dTask;

	private Vibrator vib;

	private String TAG = "MainActivity";

	private TwiterModule twitter;

	/**
	 * Non-null exactly while a bind is outstanding: initService binds only when it is null, and
	 * releaseService unbinds and clears it.
	 */
	private MusicServiceConnection conn = null;

	private ImageButton playButton;

	private ImageButton nextButton;

	private ImageButton prevButton;

	/**
	 * Public and static, so these bars can be reached without a reference to the activity; every
	 * onCreate points them at the views of the newly inflated layout.
	 */
	public static SeekBar seekBarSecond;

	/**
	 * Follows seekBarSecond, but only when the user releases the thumb.
	 */
	public static SeekBar seekBarThird;

	private TextView elapsedTimeTxt;

	private AlbumArtImageView albumArtImageView;

	/**
	 * Path of the current song's art; null or "-1" means none. The flip-end callback reads it when
	 * it fires, so it holds the newest value.
	 */
	private String albumArtPath;

	private TextView songTitleTxt;

	private TextView songArtistTxt;

	private ImageView twitterImg;

	private ImageView toSongsImg;

	private ImageView toPlaylistsImg;

	private ImageView toAlbumsImg;

	private ImageView toFavoritesImg;

	private ImageView toRateImg;

	private ImageView toYoutubeImg;

	private ImageView toMostPlayedImg;

	private Button twiButton;

	private EditText twiMessage;

	private RelativeLayout twiLayout;

	private RelativeLayout mainLayout;

	private RelativeLayout frontLayout;

	private ImageView rateImage;

	private ImageView favImage;

	private ImageView ignoreImage;

	private RatingBarView rateBarView;

	private TextView countText;

	private RelativeLayout.LayoutParams rateLayoutParams;

	private int currentSongId = 0;
	
	/**
	 * Playlist position saved by the last session. Previous, next and both swipes load it once
	 * when the player is idle and then set it to -1; the play button reads it without clearing it.
	 */
	private int currentPosition;

	/**
	 * True once startService has been issued. initService also sets it when a connection already
	 * exists, so startService1 does not start the service again on resume.
	 */
	private boolean started = false;

	private boolean isFirstImage = true;

	private boolean useTwitter = false;

	/**
	 * Pairs title and art events so they produce one flip. Starting from false: title then art
	 * flips once, on the art event; art then title flips once and leaves the flag set.
	 */
	private boolean shoudStartAnim = false;

	/**
	 * Set when the YouTube search paused music that was playing; onResume restarts the player once
	 * and clears it.
	 */
	private boolean youtubeWasStarted = false;

	private boolean languageChanged = false;

	/**
	 * Builds the screen from the saved current-song state before the service reports anything,
	 * then binds and starts the service and wires all listeners.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		boolean showFullscreen = defaultPrefs.getBoolean("show_fullscreen",
				true);

		// Window features must be requested before setContentView, so the fullscreen check comes
		// first; requesting them afterwards throws.
		if (showFullscreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The locale is applied before inflating, so the layout's strings come out in the chosen
		// language.
		Util.updateLocale(defaultPrefs, this.getBaseContext());

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm != null) {

			// Screens shorter than 460 pixels get the compact mainsmall layout. For example, 480
			// pixels of height selects main and 400 selects mainsmall.
			if (dm.heightPixels >= 460) {
				setContentView(R.layout.main);
			} else {
				setContentView(R.layout.mainsmall);
			}
		} else {
			setContentView(R.layout.main);
		}

		frontLayout = (RelativeLayout) findViewById(R.id.main_front_layout);
		playButton = (ImageButton) findViewById(R.id.playButton);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		prevButton = (ImageButton) findViewById(R.id.prevButton);
		twitterImg = (ImageView) findViewById(R.id.toTwitterImg);
		toSongsImg = (ImageView) findViewById(R.id.toSongsImg);
		toAlbumsImg = (ImageView) findViewById(R.id.toAlbumsImg);
		toFavoritesImg = (ImageView) findViewById(R.id.toFavoritesImg);
		toMostPlayedImg = (ImageView) findViewById(R.id.toMostPlayedImg);
		toRateImg = (ImageView) findViewById(R.id.toBestRateImg);
		toYoutubeImg = (ImageView) findViewById(R.id.toYoutubeImg);
		seekBarSecond = (SeekBar) findViewById(R.id.seekBarsecond);
		seekBarThird = (SeekBar) findViewById(R.id.seekBarThird);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		toPlaylistsImg = (ImageView) findViewById(R.id.toPlaylistsImg);
		albumArtImageView = (AlbumArtImageView) findViewById(R.id.albumArtImg);
		songTitleTxt = (TextView) findViewById(R.id.songTitle);
		songArtistTxt = (TextView) findViewById(R.id.songArtist);
		twiLayout = (RelativeLayout) findViewById(R.id.twi_layout);
		twiMessage = (EditText) findViewById(R.id.twi_message);
		twiButton = (Button) findViewById(R.id.twi_sendButton);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		prefs = getSharedPreferences("smpp_shared_prefs",
				Context.MODE_PRIVATE);
		twitter = new TwiterModule(this);
		audioManager = new AudioManager(this);
		xmlParser = new SmppXmlParser(getApplicationContext());

		// Defaults to 0, the first song, when no position was ever saved.
		currentPosition = prefs.getInt("playlist_current_song_position",
				0);
		elapsedTimeTxt = (TextView) findViewById(R.id.elapsedTime);
		rateImage = (ImageView) findViewById(R.id.main_rate_img);
		favImage = (ImageView) findViewById(R.id.main_fav_img);
		ignoreImage = (ImageView) findViewById(R.id.main_ign_img);
		countText = (TextView) findViewById(R.id.main_played_count_txt);
		rateBarView = new RatingBarView(getApplicationContext());
		rateLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Binding first and starting second keeps the service running after unbind: a service that
		// is only bound stops when its last client unbinds in onDestroy.
		initService();
		startService1();

		useTwitter = defaultPrefs.getBoolean("use_twitter", false);

		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);

		playButton.setOnClickListener(this);
		playButton.setOnTouchListener(this);
		prevButton.setOnClickListener(this);
		prevButton.setOnTouchListener(this);
		nextButton.setOnClickListener(this);
		nextButton.setOnTouchListener(this);

		// Registered only after every view is looked up, since each handled key writes to one of
		// them.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// set relative layout background
		twiLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		mainLayout.bringChildToFront(twiLayout);
		// centers the rating bar in frontLayout
		rateLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		frontLayout.addView(rateBarView, rateLayoutParams);

		// register fling action to image-view
		albumArtImageView.setActions(this);

		// init UI with the last values
		albumArtPath = prefs.getString("current_song_album_art", null);

		currentSongId = prefs.getInt("current_song_id", 0);

		// The Boolean tag, not the drawable, is what onClick reads to decide which way the toggle
		// goes, so the icon and the tag are always set together.
		favImage.setImageResource(prefs.getBoolean("current_song_fav", false) ? R.drawable.fav2sec
				: R.drawable.fav2no);
		favImage.setTag(prefs.getBoolean("current_song_fav", false));
		ignoreImage.setImageResource(prefs.getBoolean("current_song_ign", false) ? R.drawable.ignore2
				: R.drawable.ignore2no);
		ignoreImage.setTag(prefs.getBoolean("current_song_ign", false));
		countText.setText(Integer.toString(prefs
				.getInt("current_song_played_count", 0)));
		rateBarView.setRate(prefs.getInt("current_song_rate", 0));
		// With animation on, the art appears through the flip, whose end callback loads
		// albumArtPath; otherwise it is loaded straight away.
		if (!Constants.USER_OPTIONS_STOP_ANIMATION) {
			applyRotation(0, 180);
		} else {
			albumArtImageView.changeBitmap(albumArtPath);
		}
		songTitleTxt.setText(prefs.getString("current_song_title", " "));
		songArtistTxt.setText(prefs.getString("current_song_Artist", " "));

		seekBarSecond
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBarParam) {
						// The service seeks once per drag, on release, and not on each progress
						// step.
						seekBarThird.setProgress(seekBarSecond.getProgress());
						try {
							musicService.seekTo(seekBarSecond.getProgress());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					public void onStartTrackingTouch(SeekBar seekBarParam) {
					}

					public void onProgressChanged(SeekBar seekBarParam,
							int progress, boolean fromTouch) {

						// Runs on every change, including changes made in code, because fromTouch
						// is not checked.
						elapsedTimeTxt.setText(Util.convertIntToTime(progress));
					}
				});

		twitterImg.setOnClickListener(this);
		toSongsImg.setOnClickListener(this);
		toPlaylistsImg.setOnClickListener(this);
		toAlbumsImg.setOnClickListener(this);
		toFavoritesImg.setOnClickListener(this);
		toRateImg.setOnClickListener(this);
		toYoutubeImg.setOnClickListener(this);
		toMostPlayedImg.setOnClickListener(this);
		favImage.setOnClickListener(this);
		ignoreImage.setOnClickListener(this);
		rateImage.setOnClickListener(this);

		// OK saves the rate for the song the service is playing, mirrors it into prefs, which
		// makes the current_song_rate branch call setRate with the same value, and hides the
		// overlay.
		rateBarView.setOnOkClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					audioManager.updateRate(rateBarView.getRate(), musicService
							.getCurrentSongId());
					prefs.edit().putInt("current_song_rate", rateBarView.getRate()).commit();
					frontLayout.setVisibility(View.INVISIBLE);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// Posts the edited text, then clears and hides the panel and closes the soft keyboard.
		twiButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String message = twiMessage.getText().toString();
				twitter.setStatus(message);
				twiLayout.setVisibility(View.GONE);
				twiMessage.setText("");
				imm.hideSoftInputFromWindow(twiMessage.getWindowToken(), 0);
			}
		});
	}

	protected void onPause() {

		super.onPause();
		// AudioManager's database manager is closed each time the activity leaves the foreground.
		audioManager.closeDbManager();

	}

	/**
	 * Unbinds but does not stop the service, so playback started with startService goes on after
	 * the screen is gone; only the Exit menu item also stops it.
	 */
	protected void onDestroy() {

		super.onDestroy();

		prefs.unregisterOnSharedPreferenceChangeListener(this);
		releaseService();
	}

	protected void onResume() {

		super.onResume();

		// After onCreate, conn is already set, so this only marks started and startService1
		// returns false; a new bind happens only when conn was cleared.
		initService();
		startService1();

		useTwitter = defaultPrefs.getBoolean("use_twitter", false);

		try {
			// Only a pause made by the YouTube action is undone here, so a track the user paused
			// stays paused.
			if (youtubeWasStarted) {
				musicService.startPlayer();
				youtubeWasStarted = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
    public void finish() {
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// first group
		menu.add(Menu.FIRST, SETTINGS_ID, 0, getText(R.string.settings))
				.setIcon(R.drawable.settings);
		menu.add(Menu.FIRST, NEW_PLAYLIST_ID, 0,
				getText(R.string.newPlaylist)).setIcon(R.drawable.newpls);
		menu.add(Menu.FIRST, EXIT_ID, 0, getString(R.string.exit)).setIcon(
				R.drawable.exit);

		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.hasSubMenu()) {

		} else {

			// Items are matched by comparing their titles with the same string resources used in
			// onCreateOptionsMenu.
			if (item.getTitle().equals(getText(R.string.exit))) {
				finish();
				// exitApplication unbinds and stops the service; releaseService in onDestroy then
				// finds conn null and does nothing.
				exitApplication();
			} else if (item.getTitle().equals(getText(R.string.newPlaylist))) {
				Intent toCreatePlaylist = new Intent(this,
						CreatePlaylistChooserActivity.class);
				startActivity(toCreatePlaylist);
			} else if (item.getTitle().equals(getText(R.string.settings))) {
				Intent toSettings = new Intent(this, PreferenceActivity.class);
				// Request code 1; onActivityResult switches on the result code that the settings
				// screen sets, not on this code.
				startActivityForResult(toSettings, 1);
			}
		}

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only result code 1 from the settings screen causes the settings to be re-read. The
		// service receives the enable_smart_selector value, which defaults to true, and reloads its
		// selector with the criteria now set.
		switch (resultCode) {
		case 1:
			boolean twitterSettingsChanged = data.getBooleanExtra(
					"setting_twitter_changed", false);
			boolean enableSelector = defaultPrefs.getBoolean(
					"enable_smart_selector", true);
			languageChanged = data.getBooleanExtra("language_selector", false);

			if (twitterSettingsChanged) {
				// Rebuilt so the module picks up the new account settings.
				twitter = new TwiterModule(this.getApplicationContext());
			}

			try {
				musicService.enableSmartSelector(enableSelector);
				musicService.reloadSelector();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (languageChanged) {
				Util.updateLocale(defaultPrefs, this.getBaseContext());
				// These two requests leave the activity locked to portrait.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Toast.makeText(
						getApplicationContext(),
						getText(R.string.request_restart_after_language_changed),
						Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds at most once per connection object; a second call while bound only marks the service
	 * as started.
	 */
	private void initService() {

		if (conn == null) {
			conn = new MusicServiceConnection();
			Intent i = new Intent(this, MusicService.class);
			bindService(i, conn, Context.BIND_AUTO_CREATE);
		} else {
			started = true;
		}
	}

	/**
	 * Returns true only when it issued startService itself.
	 */
	private boolean startService1() {
		if (started) {
			return false;
		} else {
			Intent i = new Intent(this, MusicService.class);
			startService(i);
			started = true;
			return true;
		}
	}

	/**
	 * Stops the service only when this activity had started it, and clears the flag so a later
	 * start can happen.
	 */
	private void stopService() {
		if (started) {
			Intent i = new Intent(this, MusicService.class);
			stopService(i);
			started = false;
		}
	}

	/**
	 * Safe to call twice, since conn is cleared after unbinding.
	 */
	private void releaseService() {
		if (conn != null) {
			unbindService(conn);
			conn = null;
		}
	}
	
	/**
	 * Unbinds before stopping, so after this the service has no client and no start request.
	 */
	private void exitApplication() {
		releaseService();
		stopService();
	}

	public void onClick(View v) {

		switch (v.getId()) {

		// Player buttons
		case R.id.playButton:
			// Until the service is bound a tap does nothing.
			if (musicService == null)
				break;
			// Reaching here means onServiceConnected has run, and it always sets the tag to "true"
			// or "false".
			if (((String) playButton.getTag()).equals("true")) {
				try {
					vibrationNotif(VIB_DURATION);
					playButton.setImageResource(R.drawable.playbutton);
					playButton.setTag("false");
					musicService.pausePlayer();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					vibrationNotif(VIB_DURATION);
					playButton.setImageResource(R.drawable.pausebutton);
					// When the service reports it is not updated, playback starts from the saved
					// position instead of resuming, and any pending art download is cancelled
					// first.
					if (!musicService.isUpdated()) {

						try {
							if (dTask != null) {
								dTask.cancel(true);
							}
							musicService.playSongAt(currentPosition, false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						musicService.startPlayer();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				playButton.setTag("true");
			}
			break;
		case R.id.prevButton:
			vibrationNotif(VIB_DURATION);
			try {
				if (dTask != null) {
					dTask.cancel(true);
				}
				if (musicService != null) {
					// The button is moved to its playing state first, because this branch ends by
					// asking the service for the previous song.
					if (((String) playButton.getTag()).equals("false")) {

						playButton.setImageResource(R.drawable.pausebutton);
						playButton.setTag("true");

					}
					// When idle and a saved position remains, the saved song is loaded first and
					// previous then steps from the id the service reports; -1 keeps this from
					// happening again.
					if (!musicService.isPlaying()) {
						if (currentPosition != -1) {
							musicService.playSongAt(currentPosition, false);
							currentPosition = -1;
						}
					}
					musicService.playPrevSong(true, musicService
							.getCurrentSongId());
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		// Same steps as previous, ending with the next song.
		case R.id.nextButton:
			vibrationNotif(VIB_DURATION);
			try {
				if (dTask != null) {
					dTask.cancel(true);
				}
				if (musicService != null) {
					if (((String) playButton.getTag()).equals("false")) {
						playButton.setImageResource(R.drawable.pausebutton);
						playButton.setTag("true");
					}
					if (!musicService.isPlaying()) {
						if (this.currentPosition != -1) {
							musicService.playSongAt(this.currentPosition, false);
							this.currentPosition = -1;
						}
					}
					musicService.playNextSong(true, musicService
							.getCurrentSongId());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;

		// top buttons
		case R.id.toSongsImg:

			// Passes the current playlist name; if the call fails, the playlist screen still opens
			// without the extra.
			Intent toPlaylist = new Intent(this, PlaylistActivity.class);

			try {
				toPlaylist.putExtra("playlist_name_transport", musicService
						.getCurrentPlaylistName());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			startActivity(toPlaylist);
			break;
		case R.id.toPlaylistsImg:

			Intent toShowPlaylist = new Intent(this, ShowPlaylistsActivity.class);

			startActivity(toShowPlaylist);
			break;

		case R.id.toAlbumsImg:
			Intent toShowAlbums = new Intent(this, ShowAlbumsActivity.class);

			startActivity(toShowAlbums);
			break;

		case R.id.toFavoritesImg:

			Intent toFavorites = new Intent(this, ShowFavoritesActivity.class);

			startActivity(toFavorites);
			break;

		case R.id.toBestRateImg:
			Intent toRate = new Intent(this, ShowHightRatedActivity.class);

			startActivity(toRate);
			break;

		case R.id.toMostPlayedImg:
			Intent toMostPlayed = new Intent(this, MostPlayedActivity.class);

			startActivity(toMostPlayed);
			break;

		case R.id.toTwitterImg:
			// The panel opens with a prefilled status. For example, artist Foo and title Bar give
			// the nowPlaying text plus "Foo, Bar @smpp #nowplaying", and an empty artist drops the
			// "Foo, " part.
			if (useTwitter) {

				twiLayout.setVisibility(View.VISIBLE);
				try {
					Song song = audioManager.getSongWithID(musicService
							.getCurrentSongId());
					// A null song or id -1 leaves the message field as it was.
					if (song != null && song.getId() != -1) {
						twiMessage
								.setText(this.getText(R.string.nowPlaying)
										+ (song.getArtist().length() > 0 ? song
												.getArtist()
												+ ", " : "") + song.getTitle()
										+ " @smpp #nowplaying");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						this.getText(R.string.twitter_is_disable),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.toYoutubeImg:

			Intent i = new Intent();

			try {
				String artist = musicService.getCurrentSongArtist();
				String title = musicService.getCurrentSongTitle();

				// An artist containing "unknown" is left out. For example, artist "unknown" with
				// title "Bar" gives the query " Bar" with a leading space, and a null title gives
				// "Foo " with a trailing space.
				String query = (artist != null && !artist.contains("unknown") ? artist
						: "")
						+ " " + (title != null ? title : "");

				i.setAction("android.intent.action.SEARCH");
				// The explicit class name makes startActivity throw ActivityNotFoundException when
				// that app is not installed, which the catch below turns into a toast.
				i.setClassName("com.google.android.youtube",
						"com.google.android.youtube.QueryActivity");
				i.putExtra("query", query);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(i);

				// Pausing comes after the launch succeeds, so a failed launch leaves the music
				// playing.
				if (musicService.isPlaying()) {
					musicService.pausePlayer();
					youtubeWasStarted = true;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						this.getText(R.string.youtube_not_found),
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.main_rate_img:
			// Shows the transparent overlay and raises the rating bar above the other views.
			frontLayout.setVisibility(View.VISIBLE);
			frontLayout.bringToFront();
			rateBarView.bringToFront();
			break;
		case R.id.main_fav_img:
			try {
				// The new value goes to the database for the service's current song, and then to
				// prefs, whose listener redraws the same icon from it.
				if ((Boolean) favImage.getTag()) {
					audioManager.updateFavorite(false, musicService
							.getCurrentSongId());
					favImage.setImageResource(R.drawable.fav2no);
					favImage.setTag(false);
				} else {
					audioManager.updateFavorite(true, musicService
							.getCurrentSongId());
					favImage.setImageResource(R.drawable.fav2sec);
					favImage.setTag(true);
				}
				prefs.edit().putBoolean("current_song_fav", (Boolean) favImage.getTag()).commit();
			} catch (RemoteException e) {

				e.printStackTrace();
			}
			break;

		case R.id.main_ign_img:
			try {
				// Same toggle as favorite, for the ignore flag and its icons.
				if ((Boolean) ignoreImage.getTag()) {
					audioManager.updateIgnore(false, musicService
							.getCurrentSongId());
					ignoreImage.setImageResource(R.drawable.ignore2no);
					ignoreImage.setTag(false);
				} else {
					audioManager.updateIgnore(true, musicService
							.getCurrentSongId());
					ignoreImage.setImageResource(R.drawable.ignore2);
					ignoreImage.setTag(true);
				}
				prefs.edit().putBoolean("current_song_ign", (Boolean) ignoreImage.getTag()).commit();
			} catch (RemoteException e) {

				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Runs for every write to smpp_shared_prefs, this class's own writes included; keys not
	 * matched below are ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("current_song_album_art")) {
			albumArtPath = sharedPreferences.getString("current_song_album_art",
					null);
			if (albumArtPath == null || albumArtPath.equals("-1")) {
				// The previous song's art gives way to the default art at once.
				albumArtImageView.changeBitmap(albumArtPath);
				// A download starts only when auto download is on and the service reports an album
				// id other than -1.
				if (defaultPrefs.getBoolean("auto_download_album_art", true)) {
					dTask = new DownloadTask(getApplicationContext());
					try {
						long albumID = musicService.getCurrentSongAlbumID();
						if (albumID != -1) {
							dTask.downloadWork(albumArtImageView, albumID);
							dTask.execute("");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (!Constants.USER_OPTIONS_STOP_ANIMATION) {
					// With art present the flip runs, and its end callback loads the new path;
					// clearing the flag means the next title event arms it instead of flipping
					// again.
					applyRotation(0, 90);
				}
				shoudStartAnim = false;
			}
		} else if (key.equals("current_song_title") && songTitleTxt != null) {
			songTitleTxt.setText(sharedPreferences.getString(
					"current_song_title", "no title"));
			if (!Constants.USER_OPTIONS_STOP_ANIMATION) {
				// A title event flips only when the flag is already set; otherwise it arms the
				// flag for the next event.
				if (shoudStartAnim) {
					applyRotation(0, 90);
				} else {
					shoudStartAnim = true;
				}
			}
			
		} else if (key.equals("current_song_Artist") && songArtistTxt != null) {
			songArtistTxt.setText(sharedPreferences.getString(
					"current_song_Artist", "no artist"));
			// Each artist write puts the play button into its playing state, with tag "true" and
			// the pause icon.
			playButton.setTag("true");
			playButton.setImageResource(R.drawable.pausebutton);
		} else if (key.equals("current_song_fav")) {
			favImage.setImageResource(sharedPreferences.getBoolean(
					"current_song_fav", false) ? R.drawable.fav2sec
					: R.drawable.fav2no);
			favImage.setTag(sharedPreferences.getBoolean("current_song_fav",
					false));
		} else if (key.equals("current_song_ign")) {
			ignoreImage.setImageResource(sharedPreferences.getBoolean(
					"current_song_ign", false) ? R.drawable.ignore2
					: R.drawable.ignore2no);
			ignoreImage.setTag(sharedPreferences.getBoolean("current_song_ign",
					false));
		} else if (key.equals("current_song_played_count")) {
			countText.setText(Integer.toString(sharedPreferences.getInt(
					"current_song_played_count", 0)));
		} else if (key.equals("current_song_rate")) {
			rateBarView.setRate(prefs.getInt("current_song_rate", 0));
		}
	}

	/**
	 * Connects the binder to the UI: on connect the play button is set to match the service's
	 * playing state, and on disconnect musicService goes back to null.
	 */
	class MusicServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			musicService = IMusicService.Stub.asInterface(boundService);
			try {

				musicService.updateProgressBarObject();
				
				// The tag and the icon follow the playing state.
				if (musicService.isPlaying() && playButton != null) {
					playButton.setTag("true");
					playButton.setImageResource(R.drawable.pausebutton);
				} else {
					playButton.setTag("false");
					playButton.setImageResource(R.drawable.playbutton);
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			musicService = null;
		}
	};

	/**
	 * The pivot is half the view's current size. For example, a 200x160 view rotates around (100,
	 * 80).
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = albumArtImageView.getWidth() / 2.0f;
		final float centerY = albumArtImageView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end,
				centerX, centerY);
		rotation.setDuration(500);
		// Keeps the end angle applied after the 500 ms run, instead of snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		// Runs the art swap when the rotation ends, through the callback set below.
		DisplayNextView displayNextView = new DisplayNextView(true,
				albumArtImageView, albumArtImageView);
		displayNextView.setOnAnimEndListener(new AnimationEndtListener() {

			// albumArtPath is read when this callback fires, not when the rotation was created, so
			// the newest path from preferences is the one shown. A song without art already shows
			// the default art, or the art its download brought, which stays.
			public void onAnimationEnd() {
				if (albumArtPath != null && !albumArtPath.equals("-1")) {
					albumArtImageView.changeBitmap(albumArtPath);
				}
			}

		});
		rotation.setAnimationListener(displayNextView);
		if (isFirstImage) {

			albumArtImageView.startAnimation(rotation);
		} else {
			albumArtImageView.startAnimation(rotation);
		}

	}

	/**
	 * method use to make a short vibration
	 * 
	 * @param vibrDuration
	 *            - vibration duration
	 */
	public void vibrationNotif(int vibrDuration) {

		// Vibrates only when the global option allows it and a vibrator service was found.
		if (!Constants.USER_OPTIONS_STOP_VIBATION) {
			if (vib != null) {
				vib.vibrate(vibrDuration);
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.playButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
				playButton.setImageResource(R.drawable.playbutton);
			} 
				else if  (event.getAction() == MotionEvent.ACTION_UP) {
				playButton.setImageResource(R.drawable.playbutton);
			}
		}
		
		// Returning false lets the click listener receive the same tap.
		return false;
	}

	/**
	 * A left swipe on the art acts as previous, like the button but without vibration, and with
	 * the saved-position load done before the button update.
	 */
	public void doActionsAtSwipeLeft() {
		try {
			if (dTask != null) {
				dTask.cancel(true);
			}
			// musicService is used without a null check, so this expects the binding to be
			// connected.
			if (!musicService.isPlaying()) {
				if (this.currentPosition != -1) {
					musicService.playSongAt(this.currentPosition, false);
					this.currentPosition = -1;
				}
			}
			if (((String) playButton.getTag()).equals("false")) {
				playButton.setImageResource(R.drawable.pausebutton);
				playButton.setTag("true");
			}
			musicService.playPrevSong(true, musicService
					.getCurrentSongId());
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	/**
	 * A right swipe on the art acts as next, in the same order as the left swipe.
	 */
	public void doActionsAtSwipeRight() {
		try {
			if (dTask != null) {
				dTask.cancel(true);
			}
			if (!musicService.isPlaying()) {
				if (this.currentPosition != -1) {
					musicService.playSongAt(this.currentPosition, false);
					this.currentPosition = -1;
				}
			}
			if (((String) playButton.getTag()).equals("false")) {
				playButton.setImageResource(R.drawable.pausebutton);
				playButton.setTag("true");
			}
			musicService.playNextSong(true, musicService
					.getCurrentSongId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the status panel first, then the rating overlay; only when both are hidden
		// does it reach the default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (twiLayout.getVisibility() == View.VISIBLE) {
				twiLayout.setVisibility(View.INVISIBLE);
				return true;
			} else if (frontLayout.getVisibility() == View.VISIBLE) {
				frontLayout.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Tap vibration length in milliseconds. Instance initializers run before onCreate, so the
	 * value is set by the time onClick reads it.
	 */
	private int VIB_DURATION = 40;

}

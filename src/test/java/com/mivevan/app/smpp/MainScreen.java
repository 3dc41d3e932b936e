package com.mivevan.app.smpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.stubs.Phone;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Smpp on the stand-in phone with three songs: One (10 s) and Two (20 s) by Ann on the album First,
 * Three (30 s) by Bob on the album Second, each album with its art on the SD card. Starts the app
 * as a user does and works its main screen.
 */
class MainScreen {

	static final int ONE = 0, TWO = 1, THREE = 2;

	final Context app = RuntimeEnvironment.getApplication();

	final AudioManager audio = new AudioManager(app);

	/** Song ids of One, Two and Three. */
	int[] ids;

	String artFirst, artSecond;

	ServiceController<MusicService> service;

	IMusicService music;

	ActivityController<MainActivity> activity;

	/** The MediaPlayer made last: the one playing. */
	MediaPlayer player;

	MainScreen() throws Exception {
		Phone.putSong("Ann", "First", "One", 10);
		Phone.putSong("Ann", "First", "Two", 20);
		Phone.putSong("Bob", "Second", "Three", 30);
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		service = Phone.install();
		ids = service.get().sPManager.getPlaylistSongsID();
		artFirst = art(ONE, "fav2.png");
		artSecond = art(THREE, "ignore2.png");
	}

	private String art(int song, String image) throws Exception {
		File art = new File(Environment.getExternalStorageDirectory(), image);
		Files.copy(new File("src/main/res/drawable", image).toPath(), art.toPath());
		audio.insertAlbumArtInfo(art.getPath(), audio.getSongWithID(ids[song]).getAlbumId());
		return art.getPath();
	}

	/** Opens the main screen, bound to the running service. */
	MainScreen open() {
		music = IMusicService.Stub.asInterface(service.get().onBind(null));
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return this;
	}

	/** Closes the screen and the service, then starts the app again. */
	void restart() throws Exception {
		activity.pause().stop().destroy();
		service.destroy();
		service = Phone.install();
		open();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	<T extends View> T view(int id) {
		return activity.get().findViewById(id);
	}

	void tap(int id) {
		view(id).performClick();
		idle();
	}

	/** Swipes the album art by dx pixels: to the left when negative. */
	void swipe(int dx) {
		View art = view(R.id.albumArtImg);
		long down = SystemClock.uptimeMillis();
		art.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
		idle();
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int image(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** The song the screen shows, its artist, played count and album art. */
	void assertShows(int song, String artist, int count, String art) {
		assertEquals(new String[] {"One", "Two", "Three"}[song], text(R.id.songTitle));
		assertEquals(artist, text(R.id.songArtist));
		assertEquals(Integer.toString(count), text(R.id.main_played_count_txt));
		assertEquals(art, app.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE).getString("current_song_album_art", null));
	}

	/** That the song plays or not, and the button shows pause while it plays, play otherwise. */
	void assertPlaying(int song, boolean playing) throws Exception {
		assertEquals(ids[song], music.getCurrentSongId());
		assertEquals(playing, player.isPlaying());
		assertEquals(playing ? R.drawable.pausebutton : R.drawable.playbutton, image(R.id.playButton));
	}
}

/*
 * Drives the playback service through a SmppUser and checks its side effects: notifications, the
 * on-screen toast, shake gestures, call states and the smart selector. Settings are written to the
 * shared preferences before user.start() in the tests that rely on them. Shake and call events
 * reach the app through Robolectric shadows, and each helper runs the main looper afterwards. The
 * selector tests first store songs in the database with store(), then start the player. Next they
 * poll until ranked ids are loaded, and nexts() records the titles shown.
 */
package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.SmppUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.managers.DatabaseManager;
import com.mivevan.app.smpp.music.Song;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The playback service: smart selector, notifications, toast, shake, calls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEventsTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh SmppUser.
	 */
	private SmppUser user = new SmppUser();

	@Test
	public void nowPlayingAndNextSongNotificationsAndTheirTapSkipsToIt() throws Exception {
		user.start();
		user.tap(R.id.playButton);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids 1 and 2 hold the now-playing and next-song notifications, as the asserts below show.
		Notification playing = shadowOf(notifications).getNotification(1), next = shadowOf(notifications).getNotification(2);
		assertEquals("One", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(app.getString(R.string.next_song), next.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Two", next.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the next-song notification's intent moves playback to Two, so id 2 must then
		// announce Three.
		next.contentIntent.send();
		idle();
		assertEquals("Two", user.title());
		assertEquals("Three", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void onScreenNotificationToastsEachSongsArtTitleAndArtist() throws Exception {
		// Turned on before the player starts, and turned off further down to show that no toast
		// follows.
		SmppUser.settings().edit().putBoolean("enable_on_screeen_notification", true).commit();
		user.start();
		// Bob's album gets a 40x40 cover, shown at a quarter of its size
		File cover = new File(app.getExternalFilesDir(null), "cover.png");
		Files.copy(new File("src/main/res/drawable/albums.png").toPath(), cover.toPath());
		AudioManager songs = new AudioManager(app);
		// Playlist position 1 is Two, which the toast below shows as Bob's, so the cover goes to
		// Bob's album.
		songs.updateAlbumImage(cover.getPath(), songs.getSongWithID(user.player.getPlaylistSongsID()[1]).getAlbumId());
		user.tap(R.id.playButton);
		assertToast("One", "Ann", 64);
		user.tap(R.id.nextButton);
		assertToast("Two", "Bob", 10);
		SmppUser.settings().edit().putBoolean("enable_on_screeen_notification", false).commit();
		// Resets the toast count, so the tap with the setting off must show none.
		ShadowToast.reset();
		user.tap(R.id.nextButton);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * Reads only the latest toast: its title, its artist and the pixel width of the bitmap in its
	 * image view.
	 */
	private static void assertToast(String title, String artist, int artWidth) {
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(title, ((TextView) toast.findViewById(R.id.scrn_title)).getText().toString());
		assertEquals(artist, ((TextView) toast.findViewById(R.id.scrn_artist)).getText().toString());
		assertEquals(artWidth, ((BitmapDrawable) ((ImageView) toast.findViewById(R.id.scrn_image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void shakeDoesNextPreviousOrPauseAsSetAndAGentleMoveNothing() throws Exception {
		SmppUser.settings().edit().putBoolean("enable_shake", true).commit();
		Sensor accelerometer = accelerometer();
		user.start();
		user.tap(R.id.playButton);
		// A reading of 10.5 m/s² followed by rest must not count as a shake; shake() uses 25
		// instead.
		move(accelerometer, 10.5f);
		move(accelerometer, SensorManager.GRAVITY_EARTH);
		assertEquals("One", user.title());
		shake(accelerometer);
		assertEquals("Two", user.title());
		// shake_actions picks what a shake does; before it is set, the asserts above show a shake
		// moves to the next song.
		SmppUser.settings().edit().putString("shake_actions", "prev").commit();
		shake(accelerometer);
		assertEquals("One", user.title());
		SmppUser.settings().edit().putString("shake_actions", "pause").commit();
		shake(accelerometer);
		assertFalse(user.player.isPlaying());
	}

	/** Before the service has a song, a shake plays the saved position, whatever its action. */
	@Test
	public void aShakeBeforeAnySongPlaysTheSavedPosition() throws Exception {
		MainScreen s = new MainScreen().open();
		// Moves the saved position to Two before the restart, so the shake set to pause must play
		// Two instead.
		s.tap(R.id.nextButton);
		SmppUser.settings().edit().putBoolean("enable_shake", true).putString("shake_actions", "pause").commit();
		// Added before the restart, so the sensor already exists when the restarted service
		// starts.
		Sensor accelerometer = accelerometer();
		s.restart();
		shake(accelerometer);
		assertEquals(s.ids[MainScreen.TWO], s.music.getCurrentSongId());
		assertTrue(s.player.isPlaying());
	}

	/** The phone's accelerometer, which the service listens to when shake is on. */
	private Sensor accelerometer() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Adds a new accelerometer to the shadow sensor manager; the tests call this before start
		// or restart.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		return accelerometer;
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	}

	/** The phone at rest reading z (m/s²) along its axis. */
	private void move(Sensor accelerometer, float z) {
		// Sends the reading to every registered listener, then runs the main looper so the
		// resulting work is done before any assert.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, z }).build());
		idle();
	}

	private void shake(Sensor accelerometer) {
		// A spike to 25 m/s² followed by a return to gravity makes one shake.
		move(accelerometer, 25);
		move(accelerometer, SensorManager.GRAVITY_EARTH);
	}

	@Test
	public void callPausesPlaybackAndShakeAndIdleResumesOnlyWhatWasPlaying() throws Exception {
		SmppUser.settings().edit().putBoolean("enable_shake", true).commit();
		accelerometer();
		user.start();
		user.tap(R.id.playButton);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(user.player.isPlaying());
		// Ringing removes every sensor listener, and returning to idle brings exactly one back.
		assertTrue(sensors().getListeners().isEmpty());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(user.player.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(user.player.isPlaying());
		assertEquals(1, sensors().getListeners().size());
		// Paused by the user before the call, so the song must stay paused when the call ends.
		user.tap(R.id.playButton);
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(user.player.isPlaying());
	}

	private void call(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		idle();
	}

	@Test
	public void smartSelectorSlipsInAHighRatedSongWithItsToastUntilSwitchedOff() throws Exception {
		// Three (id 3: the ids follow the songs' paths) was rated 20 before the player starts
		startRanked(rated(3, 20));
		// the fourth step is the selector's
		assertEquals("[Two, Three, One, Three]", nexts(4));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
				app.getString(R.string.the_song_with_id) + " 3 " + app.getString(R.string.selector_message)));

		ActivityController<PreferenceActivity> settings = user.openSettings();
		((CheckBoxPreference) settings.get().findPreference("enable_smart_selector")).setChecked(false);
		user.leave(settings);
		// the playlist goes on from One, where it was; the selector would pick again within 10 steps
		assertEquals("[Two, Three, One, Two, Three, One, Two, Three, One, Two]", nexts(10));
	}

	@Test
	public void selectorToastTellsHowManyOtherSongsComeBeforeItsNextPick() throws Exception {
		startRanked(rated(3, 20));
		nexts(4);
		// the first pick's toast, then the Next taps until the next pick's toast
		String toast = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		int taps = 0;
		// Stops after 20 taps at most. The counter includes the tap that showed the toast, so if
		// the pick comes on tap 5, taps is 5 and 4 other songs came first.
		while (ShadowToast.shownToastCount() == 0 && taps++ < 20)
			user.tap(R.id.nextButton);
		assertEquals("The song with id 3 was picked by the smart selector; the next pick comes after " + (taps - 1) + " other songs", toast);
	}

	@Test
	public void selectorSwitchedOffBeforeThePlayerStartsSlipsNoSongIn() throws Exception {
		// With the selector off from the start, ten Next taps cycle the three songs in their
		// playlist order.
		SmppUser.settings().edit().putBoolean("enable_smart_selector", false).commit();
		startRanked(rated(3, 20));
		assertEquals("[Two, Three, One, Two, Three, One, Two, Three, One, Two]", nexts(10));
	}

	@Test
	public void selectorPicksTheSongRankedFarAboveTheRest() throws Exception {
		// Three ranks far above One and Two; the selector picks from the first two of its three songs
		startRanked(rated(1, 1), rated(2, 2), rated(3, 40));
		String three = app.getString(R.string.the_song_with_id) + " 3 ";
		// Taps up to 200 times until the latest toast names song 3. String.valueOf turns a missing
		// toast into the text "null", so startsWith cannot fail on null.
		for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(three); i++)
			user.tap(R.id.nextButton);
		assertEquals("Three", user.title());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(three));
	}

	@Test
	public void criteriaChangedOnTheSettingsScreenChangeTheNextPicksWithoutARestart() throws Exception {
		// favourites and play counts left out since the last run: only Three, rated, ranks until the swap
		SmppUser.settings().edit().putBoolean("create_high_songs_use_favorite", false)
				.putBoolean("create_high_songs_use_playing_count", false).commit();
		// Song 1 is a favourite, but it does not rank while the favourite criterion is off.
		Song favourite = new Song(1);
		favourite.setFavorite(true);
		startRanked(favourite, rated(3, 20));
		assertEquals("[Two, Three, One, Three]", nexts(4));
		ActivityController<PreferenceActivity> settings = user.openSettings();
		((CheckBoxPreference) settings.get().findPreference("create_high_songs_use_rate")).setChecked(false);
		((CheckBoxPreference) settings.get().findPreference("create_high_songs_use_favorite")).setChecked(true);
		user.leave(settings);
		// Polls again so the selector has reloaded with the new criteria before the next taps.
		waitForSelector();
		// the selector picks again within 10 steps, now One
		nexts(10);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.the_song_with_id) + " 1 "));
	}

	@Test
	public void selectorRanksByTheCriteriaSwitchedOnInSettings() throws Exception {
		// 1 rated, 2 a favourite, 3 played twice, 4 ignored and played once
		Song rated = new Song(1), favourite = new Song(2), played = new Song(3), ignored = new Song(4);
		rated.setRate(5);
		favourite.setFavorite(true);
		played.setPlayCount(2);
		ignored.setIgnored(true);
		ignored.setPlayCount(1);
		store(rated, favourite, played, ignored);
		// With every criterion on, songs 1 to 3 rank and the ignored song 4 does not. Turning off
		// rate, favourite or play count drops the song that relied on it. Turning off ignore lets
		// song 4 in through its single play.
		assertEquals("[1, 2, 3]", ranked(null));
		assertEquals("[2, 3]", ranked("create_high_songs_use_rate"));
		assertEquals("[1, 3]", ranked("create_high_songs_use_favorite"));
		assertEquals("[1, 2]", ranked("create_high_songs_use_playing_count"));
		assertEquals("[1, 2, 3, 4]", ranked("create_high_songs_use_ignore"));
	}

	private static Song rated(int id, int rate) {
		Song song = new Song(id);
		song.setRate(rate);
		return song;
	}

	/** Stores the songs, starts the player and waits for its selector to load the ranked ones. */
	private void startRanked(Song... songs) throws Exception {
		store(songs);
		user.start();
		waitForSelector();
	}

	private void waitForSelector() throws Exception {
		// Polls up to 100 times at 50 ms each, about 5 seconds, until the player reports
		// high-rated ids and is no longer loading. On timeout it returns without failing.
		for (int i = 0; i < 100 && (user.player.getHightRatedSongsIds().length == 0 || user.player.isSelectorLoading()); i++)
			Thread.sleep(50);
	}

	/** The titles shown after each of n taps on Next. */
	private String nexts(int n) {
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < n; i++) {
			// Each tap's title is read right after idling, so the list shows the song each step
			// landed on.
			user.tap(R.id.nextButton);
			titles.add(user.title());
		}
		return titles.toString();
	}

	/** Keeps the songs' rates, marks and counts in the app's database. */
	private void store(Song... songs) {
		DatabaseManager database = new DatabaseManager(app);
		// Opens the database before the inserts and closes it afterwards, so each call stands
		// alone.
		database.openDatabase();
		for (Song song : songs)
			database.insertSong(song);
		database.closeDatabaseManager();
	}

	/** The songs the selector draws from with every criterion on but the one given. */
	private String ranked(String off) {
		// clear() removes every stored setting, including those an earlier call switched off, so
		// each call starts from the defaults.
		SmppUser.settings().edit().clear().commit();
		if (off != null)
			SmppUser.settings().edit().putBoolean(off, false).commit();
		// Takes the values of the returned map and sorts them, so the string can be compared
		// whatever the map's order.
		List<Integer> ids = new ArrayList<Integer>(new AudioManager(app).getAllHighSongIDs(30, 5).values());
		Collections.sort(ids);
		return ids.toString();
	}
}

/*
 * Drives the main screen through SmppUser: its options menu and the screens it starts, how Back
 * closes its overlays one at a time, the settings screen's preferences, and how the main and song
 * screens apply what settings hand back. It also covers the switch to Romanian. A test that posts
 * to Twitter puts a local StatusService's address in the settings before the main screen starts.
 * Tests that wait on background work poll by sleeping and idling the main looper.
 */
package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.SmppUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.stubs.StatusService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The main menu, Back, the settings screen and the language. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSettingsTest {
	/**
	 * One SmppUser per test; after start, its main field gives the controller of the main screen
	 * that every step below reads.
	 */
	private SmppUser user = new SmppUser();

	@Test
	public void menuOpensSettingsAndNewPlaylistAndExitStopsAndUnbindsTheServiceOnce() throws Exception {
		user.start();
		user.menu(R.string.newPlaylist);
		assertEquals(CreatePlaylistChooserActivity.class.getName(), shadowOf(user.main.get()).getNextStartedActivity().getComponent().getClassName());
		user.menu(R.string.settings);
		// Settings is started for a result, so it is read from the activities started for result,
		// while New playlist shows up as a plain start.
		assertEquals(PreferenceActivity.class.getName(), shadowOf(user.main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		user.menu(R.string.exit);
		assertTrue(user.main.get().isFinishing());
		// Destroying the main screen after Exit must stop the MusicService and unbind exactly one
		// connection; a second unbind would make the count 2.
		user.main.pause().stop().destroy();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(MusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(1, app.getUnboundServiceConnections().size());
	}

	@Test
	public void backClosesTheTwitterPanelThenTheRatingOverlay() throws Exception {
		// Twitter is switched on before start so that the Twitter panel can be opened below.
		SmppUser.settings().edit().putBoolean("use_twitter", true).commit();
		user.start();
		user.tap(R.id.playButton);
		user.tap(R.id.main_rate_img);
		user.tap(R.id.toTwitterImg);
		View panel = user.main.get().findViewById(R.id.twi_layout), overlay = user.main.get().findViewById(R.id.main_front_layout);
		assertTrue(panel.getVisibility() == View.VISIBLE && overlay.getVisibility() == View.VISIBLE);
		// Only key-down events are sent: the first closes the Twitter panel and leaves the rating
		// overlay shown, the second closes the overlay, and the screen still does not finish.
		user.main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(panel.getVisibility() != View.VISIBLE && overlay.getVisibility() == View.VISIBLE);
		user.main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(overlay.getVisibility() != View.VISIBLE);
		assertFalse(user.main.get().isFinishing());
	}

	@Test
	public void settingsScreenSwitchesItsFieldsAndMainAppliesWhatItHandsBack() throws Exception {
		// A local stub of the status service that holds the account ana with the password secret;
		// its url goes into the settings so the Twitter module posts to it.
		StatusService twitter = new StatusService(Collections.singletonMap("ana", "secret"));
		SmppUser.settings().edit().putString("twitter_service_url", twitter.url()).commit();
		user.start();
		user.tap(R.id.playButton);
		ActivityController<PreferenceActivity> settings = user.openSettings();
		PreferenceActivity screen = settings.get();
		// Each key must name a preference on the screen; the key is passed as the assertion
		// message, so a missing one is reported by name.
		for (String key : ("use_twitter twitter_user_name twitter_password enable_shake shake_actions enable_smart_selector"
				+ " create_high_songs_use_rate create_high_songs_use_playing_count create_high_songs_use_favorite"
				+ " create_high_songs_use_ignore rate_value use_options_buttons enable_on_screeen_notification"
				+ " auto_download_album_art hide_context_menu_on_scroll language_selector show_fullscreen create_playlist_default_view").split(" "))
			assertNotNull(key, screen.findPreference(key));
		Preference name = screen.findPreference("twitter_user_name"), password = screen.findPreference("twitter_password");
		Preference action = screen.findPreference("shake_actions");
		// With use_twitter and enable_shake off, the fields that depend on them start disabled.
		assertFalse(name.isEnabled() || password.isEnabled() || action.isEnabled());
		((CheckBoxPreference) screen.findPreference("use_twitter")).setChecked(true);
		assertTrue(name.isEnabled() && password.isEnabled());
		((EditTextPreference) name).setText("ana");
		((EditTextPreference) password).setText("secret");
		assertEquals("ana", name.getSummary());
		// The password's summary hides its text: for the six-letter secret it shows six asterisks.
		assertEquals("******", password.getSummary());

		// The screen's own sensor manager is read so that its registered listeners can be counted.
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		CheckBoxPreference shake = (CheckBoxPreference) screen.findPreference("enable_shake");
		shake.setChecked(true);
		assertTrue(action.isEnabled());
		// Turning shake on registers exactly one listener with the sensor manager, and turning it
		// off removes it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shake.setChecked(false);
		assertFalse(action.isEnabled());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// the screen's service connection is lost; the switch still works
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
			if (c.getClass().getEnclosingClass() == PreferenceActivity.class)
				c.onServiceDisconnected(null);
		shake.setChecked(true);
		assertTrue(action.isEnabled());

		// the Twitter module is made again with the new name and password (the smart selector's
		// switch: PlaybackEventsTest)
		user.leave(settings);
		user.tap(R.id.toTwitterImg);
		user.tap(R.id.twi_sendButton);
		// the toast that tells the outcome ends the post, so none is left to reach the next test
		String published = RuntimeEnvironment.getApplication().getString(R.string.message_published);
		// Polls up to 100 times, 50 ms apart (about five seconds), running the main looper each
		// time, until the published toast appears.
		for (int i = 0; i < 100 && !published.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		twitter.stop();
		// The stub is stopped before its statuses are read; exactly one status reached the account
		// ana.
		assertEquals(Arrays.asList("Now playing: Ann, One @smpp #nowplaying"), twitter.statuses("ana"));
		assertEquals(published, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsButtonSizeAndMaximumRateReachTheSongListAndTheRatingBars() throws Exception {
		user.start();
		PlaylistActivity songs = openSongs();
		// By default the play option is 36 px wide and the rating bar goes up to 30; after big and
		// a rate value of 10, they become 48 and 10.
		assertEquals(36, optionWidth(songs));
		assertEquals(30, maxRate(songs));
		ActivityController<PreferenceActivity> settings = user.openSettings();
		((ListPreference) settings.get().findPreference("use_options_buttons")).setValue("big");
		((EditTextPreference) settings.get().findPreference("rate_value")).setText("10");
		user.leave(settings);
		songs = openSongs();
		assertEquals(48, optionWidth(songs));
		assertEquals(10, maxRate(songs));
		// A main screen built afterwards also reads the new maximum rate and shows it as the bar's
		// maximum text.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(10, maxRate(again));
		assertEquals("10", ((TextView) again.findViewById(R.id.rate_bar_maxTxt)).getText().toString());
	}

	/** Songs, from the main screen, once its list is loaded. */
	private PlaylistActivity openSongs() throws Exception {
		user.tap(R.id.toSongsImg);
		Intent songs = shadowOf(user.main.get()).getNextStartedActivity();
		PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class, songs).setup().get();
		// The song list's adapter is set later; this waits up to about five seconds for it, idling
		// the main looper between tries.
		for (int i = 0; i < 100 && ((ListView) list.findViewById(R.id.pls_list)).getAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return list;
	}

	/** The width of the play option under the first song (1 px a dp). */
	private static int optionWidth(PlaylistActivity songs) {
		ListView rows = songs.findViewById(R.id.pls_list);
		// The row is made fresh by the adapter's getView with no recycled view, so its layout
		// width is read without a layout pass.
		return rows.getAdapter().getView(0, null, rows).findViewById(R.id.optionPlayImg).getLayoutParams().width;
	}

	private static int maxRate(android.app.Activity screen) {
		return ((SeekBar) screen.findViewById(R.id.rate_bar_seekBar)).getMax();
	}

	@Test
	public void romanianChosenInSettingsIsAppliedAndTheAppThenTalksRomanian() throws Exception {
		user.start();
		ActivityController<PreferenceActivity> settings = user.openSettings();
		ListPreference language = (ListPreference) settings.get().findPreference("language_selector");
		// The language list offers exactly English and Română.
		assertEquals("[English, Română]", Arrays.toString(language.getEntries()));
		language.setValue("ro");
		user.leave(settings);
		// Leaving settings after the change shows a toast in Romanian that asks to restart Smpp.
		assertEquals("Repornește Smpp ca să vezi noua limbă peste tot", ShadowToast.getTextOfLatestToast());

		// a main screen started afterwards: its menu and the settings screen it opens
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(again);
		again.onCreateOptionsMenu(menu);
		// The new main screen's first menu item, Settings, now reads Setări, and the settings
		// screen it opens shows its titles in Romanian.
		assertEquals("Setări", menu.getItem(0).getTitle());
		again.onOptionsItemSelected(menu.getItem(0));
		Intent opened = shadowOf(again).getNextStartedActivityForResult().intent;
		PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class, opened).setup().get();
		assertEquals("Alege limba", screen.findPreference("language_selector").getTitle());
		assertEquals("Ecran complet", screen.findPreference("show_fullscreen").getTitle());
	}
}

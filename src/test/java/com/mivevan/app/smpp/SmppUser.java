package com.mivevan.app.smpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.stubs.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A user of Smpp on the stand-in phone: three songs on the SD card (Ann's One, Bob's Two, Cid's
 * Three, played in that order), the main screen started, its menu, the settings screen.
 */
class SmppUser {
	ActivityController<MainActivity> main;
	IMusicService player;
	private IntentForResult settingsStart;

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Album art is not fetched online, so no song change reaches the album-info service. */
	SmppUser start() throws Exception {
		settings().edit().putBoolean("auto_download_album_art", false).commit();
		Phone.putSong("Ann", "First", "One", 5);
		Phone.putSong("Bob", "Second", "Two", 5);
		Phone.putSong("Cid", "Third", "Three", 5);
		player = IMusicService.Stub.asInterface(Phone.install().get().onBind(null));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return this;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int id) {
		main.get().findViewById(id).performClick();
		idle();
	}

	CharSequence title() {
		return ((TextView) main.get().findViewById(R.id.songTitle)).getText();
	}

	/** Taps the item of the main menu as the activity builds it. */
	void menu(int title) {
		RoboMenu menu = new RoboMenu(main.get());
		main.get().onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(main.get().getString(title)))
				main.get().onOptionsItemSelected(item);
		}
	}

	/** Settings from the menu: the main screen pauses and the settings screen opens. */
	ActivityController<PreferenceActivity> openSettings() {
		menu(R.string.settings);
		settingsStart = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();
		ActivityController<PreferenceActivity> screen = Robolectric.buildActivity(PreferenceActivity.class, settingsStart.intent).setup();
		idle();
		return screen;
	}

	/** Back from the settings screen: its result reaches the main screen, which resumes. */
	void leave(ActivityController<PreferenceActivity> screen) {
		screen.get().finish();
		shadowOf(main.get()).receiveResult(settingsStart.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		screen.pause().stop().destroy();
		main.resume();
		idle();
	}
}

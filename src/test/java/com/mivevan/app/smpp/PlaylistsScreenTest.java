/*
 * Tests the playlists screen (ShowPlaylistsActivity) with three songs on the phone and two
 * playlists saved before each test: "Rock" first, then "Chill". Each test opens the screen with
 * open() and acts through popup(), which taps the selected gallery item and then a row of the
 * popup that appears, or through menu items. It then calls settle() so the screen's worker threads
 * finish and their posted results reach the views. State is read back from the gallery with
 * playlists(), from the song list with rows(), and from the stored playlist with members().
 */
package com.mivevan.app.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The playlists screen: two playlists made as the create screens make them, "Rock"
 * (Rolling, Someone) and the newer "Chill" (Believe).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest {

	/**
	 * Application context, used to build AudioManager, resolve string resources and reach the
	 * latest popup window.
	 */
	private Application app;
	/**
	 * Controller of the installed MusicService; the play test reads its sPManager to see which
	 * playlist was loaded.
	 */
	private ServiceController<MusicService> service;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.putSong("Adele", "21", "Rolling", 5);
		Phone.putSong("Adele", "21", "Someone", 5);
		Phone.putSong("Cher", "Closer", "Believe", 5);
		// The service is installed before any screen opens, so playing a playlist has a service to
		// load it into.
		service = Phone.install();
		// Rock is saved before Chill, which makes Chill the newer playlist; the tests expect it
		// first in the gallery and selected at position 0.
		save("Rock", "Rolling", "Someone");
		save("Chill", "Believe");
	}

	@Test
	public void browseShowsNewestFirstAndTheSeekBarMovesTheSelection() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Robolectric only records the started intent, so the test builds the playlists screen
		// itself from that intent.
		main.findViewById(R.id.toPlaylistsImg).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPlaylistsActivity.class.getName(), started.getComponent().getClassName());
		ShowPlaylistsActivity screen = Robolectric.buildActivity(ShowPlaylistsActivity.class, started).setup().get();
		settle();
		// Each gallery item reads "name count": Chill with 1 song first, as the newest, then Rock
		// with 2.
		assertEquals("Chill 1, Rock 2", playlists(screen));
		assertEquals(0, gallery(screen).getSelectedItemPosition());
		((SeekBar) screen.findViewById(R.id.shp_seekBar)).setProgress(1);
		// Setting the seek bar to 1 moves the gallery selection to position 1, Rock, once posted
		// work has run.
		settle();
		assertEquals(1, gallery(screen).getSelectedItemPosition());
	}

	@Test
	public void theSelectedPlaylistsSongsAreListed() throws Exception {
		ShowPlaylistsActivity screen = open();
		// With Chill selected, its only song is listed and numbered from 1.
		assertEquals("1 Believe Cher", rows(screen));
		((SeekBar) screen.findViewById(R.id.shp_seekBar)).setProgress(1);
		settle();
		assertEquals("1 Rolling Adele, 2 Someone Adele", rows(screen));
	}

	@Test
	public void playLoadsThePlaylistIntoTheServiceAndOpensItsSongs() throws Exception {
		ShowPlaylistsActivity screen = open();
		((SeekBar) screen.findViewById(R.id.shp_seekBar)).setProgress(1);
		settle();
		// Row 3 of the popup is Play.
		popup(screen, 3);
		// The service's playlist manager now holds Rock and both of its song ids.
		assertEquals("Rock", service.get().sPManager.getCurrentPlaylist().getName());
		assertEquals(2, service.get().sPManager.getPlaylistSongsID().length);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Rock", started.getStringExtra("playlist_name_transport"));
		// The screen finishes itself after starting PlaylistActivity with the playlist's name as
		// an extra.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void renameSavesThePlaylistUnderTheNewName() throws Exception {
		ShowPlaylistsActivity screen = open();
		// Row 4 is Rename; it shows the front panel with the selected playlist's current name
		// filled in.
		popup(screen, 4);
		EditText title = (EditText) screen.findViewById(R.id.menu_rename_newTitle);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.shp_frontLayout).getVisibility());
		assertEquals("Chill", title.getText().toString());
		screen.findViewById(R.id.menu_renameClearButton).performClick();
		assertEquals("", title.getText().toString());
		title.setText("Evening");
		screen.findViewById(R.id.menu_renameOkButton).performClick();
		settle();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.shp_frontLayout).getVisibility());
		// A lookup result of -1 means no playlist has that name any more.
		assertEquals(-1, AudioManager.getPlaylistIDByName("Chill", app));
		// The songs stay with the playlist under its new name.
		assertEquals("Believe", members("Evening"));
		// The renamed playlist keeps Chill's place as the newest.
		assertEquals("Evening 1, Rock 2", playlists(screen));
	}

	@Test
	public void deleteRemovesThePlaylistAndShowsTheNextOne() throws Exception {
		ShowPlaylistsActivity screen = open();
		// Row 5 is Delete; it acts on the selected playlist, Chill.
		popup(screen, 5);
		assertEquals("The playlist Chill was deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, AudioManager.getPlaylistIDByName("Chill", app));
		// Rock becomes the only item, so it is selected and its songs are listed.
		assertEquals("Rock 2", playlists(screen));
		assertEquals("1 Rolling Adele, 2 Someone Adele", rows(screen));
	}

	@Test
	public void deleteAllRemovesEveryPlaylistButThePlayingOne() throws Exception {
		// Dance is saved last, so it is the newest and the one selected when the screen opens.
		save("Dance", "Believe", "Rolling");
		popup(open(), 3); // plays Dance, the newest
		// A fresh screen, since the first one finishes after Play.
		ShowPlaylistsActivity screen = open();
		// Menu item 1 deletes playlists in bulk; the toast shows it succeeded.
		shadowOf(screen).clickMenuItem(1);
		settle();
		assertEquals(app.getString(R.string.delete_playlists_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, AudioManager.getPlaylistIDByName("Rock", app));
		assertEquals(-1, AudioManager.getPlaylistIDByName("Chill", app));
		// Dance survives because the service is playing it.
		assertEquals("Dance 2", playlists(screen));
	}

	@Test
	public void aLongPressRemovesTheSongFromThePlaylist() throws Exception {
		ShowPlaylistsActivity screen = open();
		((SeekBar) screen.findViewById(R.id.shp_seekBar)).setProgress(1);
		settle();
		((ListView) screen.findViewById(R.id.shp_songsList)).getChildAt(0).performLongClick();
		settle();
		// The long press on row 0 removed Rolling from the stored playlist, not only from the
		// list.
		assertEquals("Someone", members("Rock"));
		assertEquals("1 Someone Adele", rows(screen));
		// Rock's count in the gallery drops from 2 to 1.
		assertEquals("Chill 1, Rock 1", playlists(screen));
	}

	@Test
	public void anEmptyNameIsRefusedAndBackClosesThePopupThenThePanel() throws Exception {
		ShowPlaylistsActivity screen = open();
		popup(screen, 4);
		((EditText) screen.findViewById(R.id.menu_rename_newTitle)).setText("");
		// An empty name is refused with a toast; the panel stays open and the playlist keeps its
		// name.
		screen.findViewById(R.id.menu_renameOkButton).performClick();
		assertEquals(app.getString(R.string.no_rename_string), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.shp_frontLayout).getVisibility());
		assertEquals("Believe", members("Chill"));
		// A tap on the gallery item while the rename panel is open shows the popup again.
		gallery(screen).performItemClick(gallery(screen).getSelectedView(), 0, 0);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// The first Back closes only the popup; the second Back hides the rename panel.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.shp_frontLayout).getVisibility());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.shp_frontLayout).getVisibility());
	}

	@Test
	public void theMenuSaysWhenNothingIsLeftToRemoveAndOpensTheChooser() throws Exception {
		// Rock is deleted first, so Chill is the only playlist and the one that gets played.
		new AudioManager(app).deletePlaylist("Rock");
		popup(open(), 3); // plays Chill
		ShowPlaylistsActivity screen = open();
		// With only the playing playlist left, menu item 1 removes nothing and says so.
		shadowOf(screen).clickMenuItem(1);
		assertEquals(app.getString(R.string.no_more_playlist), ShadowToast.getTextOfLatestToast());
		assertEquals("Chill 1", playlists(screen));
		// Menu item 2 starts the chooser for creating a playlist.
		shadowOf(screen).clickMenuItem(2);
		assertEquals(CreatePlaylistChooserActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Another playlists screen (opened after creating one) deleted Chill while this one showed it. */
	@Test
	public void aPlaylistGoneSinceTheScreenOpenedCannotBeEdited() throws Exception {
		// This screen shows Chill; a second screen opened next deletes it through its own popup.
		ShowPlaylistsActivity screen = open();
		popup(open(), 5);
		((ListView) screen.findViewById(R.id.shp_songsList)).getChildAt(0).performLongClick();
		// Both edits on the first screen fail with an error toast, since Chill no longer exists.
		assertEquals(app.getString(R.string.error_delete_song), ShadowToast.getTextOfLatestToast());
		popup(screen, 5);
		assertEquals(app.getString(R.string.error_delete_playlist), ShadowToast.getTextOfLatestToast());
	}

	private ShowPlaylistsActivity open() throws InterruptedException {
		ShowPlaylistsActivity screen = Robolectric.buildActivity(ShowPlaylistsActivity.class).setup().get();
		settle();
		return screen;
	}

	/** Taps the selected playlist, then the popup's row (3 Play, 4 Rename, 5 Delete). */
	private void popup(ShowPlaylistsActivity screen, int row) throws InterruptedException {
		// The popup is found as the application's latest popup window; the row argument is a view
		// id inside its content.
		Gallery gallery = gallery(screen);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		settle();
	}

	/** Saves a playlist of the songs with these titles, as the create screens do. */
	private void save(String name, String... titles) {
		// Songs are collected in the order of the titles given; a title that matches several songs
		// adds each of them, and a title with no match adds nothing.
		ArrayList<Song> songs = new ArrayList<Song>();
		for (String title : titles)
			for (Song song : new AudioManager(app).getAllSongs())
				if (song.getTitle().equals(title))
					songs.add(song);
		// The playlist is stored through Playlist.save(), so the screen reads it back as the app
		// would.
		new Playlist(name, app, songs).save();
	}

	private String members(String playlist) {
		StringBuilder titles = new StringBuilder();
		// The name is resolved to an id, and titles are joined with ", " in the order the database
		// returns them.
		for (Song song : new AudioManager(app).getSongsForPlaylistID(AudioManager.getPlaylistIDByName(playlist, app)))
			titles.append(titles.length() > 0 ? ", " : "").append(song.getTitle());
		return titles.toString();
	}

	/** The gallery's playlists as "name count". */
	private static String playlists(ShowPlaylistsActivity screen) {
		Gallery gallery = gallery(screen);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < gallery.getCount(); i++) {
			// The gallery's adapter yields item Views, each holding a title and a count text.
			View item = (View) gallery.getItemAtPosition(i);
			shown.append(i > 0 ? ", " : "").append(text(item, R.id.piv_title)).append(" ").append(text(item, R.id.piv_count));
		}
		return shown.toString();
	}

	/** The song rows on screen as "number title artist". */
	private static String rows(ShowPlaylistsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.shp_songsList);
		StringBuilder shown = new StringBuilder();
		// Only child views are read, so the result covers the rows laid out on screen, not the
		// whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			shown.append(i > 0 ? ", " : "").append(text(row, R.id.shp_counterHolder)).append(" ")
					.append(text(row, R.id.shp_titleTextHolder)).append(" ").append(text(row, R.id.shp_artistTextHolder));
		}
		return shown.toString();
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}

	private static Gallery gallery(ShowPlaylistsActivity screen) {
		return (Gallery) screen.findViewById(R.id.shp_gallery);
	}

	/** Waits for the screen's worker threads, then runs what they posted, until all is shown. */
	private static void settle() throws InterruptedException {
		// Three rounds, because work run from the looper may start new worker threads or post more
		// tasks.
		for (int i = 0; i < 3; i++) {
			// Unnamed Java threads get names starting "Thread-"; each one is joined for at most 5
			// seconds.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("Thread-"))
					thread.join(5000);
			// Runs what the worker threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

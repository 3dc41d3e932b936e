package com.mivevan.app.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.stubs.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the favourites, high rated, most played and create-playlist screens share: the
 * phone with five songs, marks made the way the app makes them, waiting for a screen's loading
 * thread, and reading lists off the screen and playlists out of MediaStore.
 */
class SongLists {

	/**
	 * Puts five songs on the SD card (their ids follow this order) and installs the phone.
	 */
	static AudioManager install() throws Exception {
		Phone.putSong("Abba", "Gold", "Dancing Queen", 1);
		Phone.putSong("Abba", "Gold", "Waterloo", 1);
		Phone.putSong("Muse", "Drones", "Dead Inside", 1);
		Phone.putSong("Queen", "Jazz", "Bicycle Race", 1);
		Phone.putSong("Queen", "Jazz", "Don't Stop Me Now", 1);
		Phone.install();
		return new AudioManager(RuntimeEnvironment.getApplication());
	}

	static int id(String title) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[] {title}, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/**
	 * Marks a song as the app does: the main screen shows it (which gives it its row in the app's
	 * database), then its rate, play count, favourite and ignore marks are stored.
	 */
	static void mark(AudioManager audio, String title, int rate, int played, boolean favorite, boolean ignored) {
		int id = id(title);
		audio.getSongWithID(id);
		audio.updateRate(rate, id);
		audio.updatePlayingCount(played, id);
		audio.updateFavorite(favorite, id);
		audio.updateIgnore(ignored, id);
	}

	/**
	 * Screens load on a worker thread that posts to a Handler: idles the main looper until done.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("the screen did not load", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The text of one view of every row the list shows, once it has loaded.
	 */
	static List<String> rows(ListView list, int textId) throws InterruptedException {
		await(() -> list.getAdapter() != null);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return texts;
	}

	/**
	 * Taps the row whose view textId shows text, as ListView does on a tap.
	 */
	static void tap(ListView list, int textId, String text) throws InterruptedException {
		int row = rows(list, textId).indexOf(text);
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Long-presses the row whose view textId shows text.
	 */
	static void press(ListView list, int textId, String text) throws InterruptedException {
		list.getChildAt(rows(list, textId).indexOf(text)).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The titles of a MediaStore playlist's songs in play order; null when no playlist has the name.
	 */
	static List<String> playlist(String name) {
		long id = AudioManager.getPlaylistIDByName(name, RuntimeEnvironment.getApplication());
		if (id == -1)
			return null;
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", id),
				new String[] {MediaStore.Audio.Playlists.Members.TITLE}, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		ArrayList<String> titles = new ArrayList<String>();
		while (c.moveToNext())
			titles.add(c.getString(0));
		c.close();
		return titles;
	}

	/**
	 * The screen finished into the playlists screen, which, opened, shows the named playlist first.
	 */
	static void opensPlaylists(Activity from, String name) throws InterruptedException {
		assertTrue(from.isFinishing());
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(ShowPlaylistsActivity.class.getName(), started.getComponent().getClassName());
		Activity playlists = Robolectric.buildActivity(ShowPlaylistsActivity.class, started).setup().get();
		Gallery gallery = (Gallery) playlists.findViewById(R.id.shp_gallery);
		await(() -> gallery.getAdapter() != null);
		assertEquals(name, ((TextView) gallery.getSelectedView().findViewById(R.id.piv_title)).getText().toString());
	}
}

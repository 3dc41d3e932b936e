package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.Screens.row;
import static com.mivevan.app.smpp.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.stubs.Phone;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The albums screen (ShowAlbumsActivity), opened from the main screen,
 * and the local image it picks for an album (PickImageActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private IMusicService music;
	private ShowAlbumsActivity albums;
	private AlbumArtImageView art;

	@Test
	public void albumsAreBrowsedBySwipesAndTheirMenusPlayRemoveArtRateAndFavourite() throws Exception {
		Phone.putSong("Abba", "Arrival", "Dancing Queen", 2);
		Phone.putSong("Abba", "Gold", "Mamma Mia", 2);
		Phone.putSong("Abba", "Gold", "Waterloo", 2);
		Phone.putSong("Cher", "Closer", "Believe", 2);
		music = IMusicService.Stub.asInterface(Phone.install().get().onBind(null));
		String cover = Screens.putAlbumArt("Closer", "Covers/closer.png");
		open();
		assertAlbum("Arrival", "Abba", "Dancing Queen");
		assertEquals("-", ((TextView) albums.findViewById(R.id.sha_albumYear)).getText().toString());

		// a swipe to the left at the first album wraps to the last, one to the right back to the first
		swipe(105, 15);
		assertAlbum("Closer", "Cher", "Believe");
		assertEquals(cover, art.getPath());
		tap(albums.getText(R.string.remove_art));
		assertNull(art.getPath());
		AudioManager audio = new AudioManager(app);
		assertEquals("-1", audio.getAlbumArt(3));
		swipe(15, 105);
		assertAlbum("Arrival", "Abba", "Dancing Queen");
		swipe(15, 105);
		assertAlbum("Gold", "Abba", "Mamma Mia", "Waterloo");

		// the options menu: each choice asks first, OK applies it to every song of the album
		shadowOf(albums).clickMenuItem(1);
		confirm(R.string.increase_rate);
		assertEquals(5, audio.getSongInfo(2).getRateInfo());
		assertEquals(5, audio.getSongInfo(3).getRateInfo());
		assertEquals("5", text(row(songList(), 1), R.id.album_itemRate));
		shadowOf(albums).clickMenuItem(2);
		confirm(R.string.add_all_to_fav);
		assertTrue(audio.getSongInfo(2).isFavorite() && audio.getSongInfo(3).isFavorite());
		assertEquals(R.drawable.favallsmall, shadowOf(((ImageView) row(songList(), 0).findViewById(R.id.album_itemFavImg))
				.getDrawable()).getCreatedFromResId());
		shadowOf(albums).clickMenuItem(3);
		confirm(R.string.remove_from_fav);
		assertFalse(audio.getSongInfo(2).isFavorite() || audio.getSongInfo(3).isFavorite());

		// Play loads the album into the service and opens the song list on it
		tap(albums.getText(R.string.play));
		assertEquals("Gold", music.getCurrentPlaylistName());
		assertArrayEquals(new int[] { 2, 3 }, music.getPlaylistSongsID());
		assertTrue(albums.isFinishing());
		Intent intent = shadowOf(albums).getNextStartedActivity();
		PlaylistActivity songs = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
		ListView list = (ListView) songs.findViewById(R.id.pls_list);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("Waterloo", text(row(list, 1), R.id.titleTextHolder));
	}

	@Test
	public void aLocalImagePickedFromAFolderOfTheSdCardShowsOnTheAlbumAndIsStored() throws Exception {
		Phone.putSong("Cher", "Closer", "Believe", 2);
		Screens.putImage("Pictures/a.png");
		Screens.putImage("Pictures/c.png");
		String picked = Screens.putImage("Pictures/b.png");
		new File(new File(picked).getParentFile(), "notes.txt").createNewFile();
		Phone.install();
		Screens.putAlbumArt("Closer", "Music/closer.png");
		ActivityController<ShowAlbumsActivity> screen = open();
		tap(albums.getText(R.string.get_image_local));
		PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, shadowOf(albums).getNextStartedActivity())
				.setup().get();
		ListView files = (ListView) pick.findViewById(R.id.pick_image_list);
		until(() -> files.getAdapter() != null);
		assertTrue(lists(files, "..", "Music", "Pictures"));
		// Pick wants an image first
		pick.findViewById(R.id.pick_image_PickButton).performClick();
		assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());

		// a folder opens on a tap and lists its images only, ".." goes back; a tapped image is previewed
		tapFile(files, "Pictures");
		until(() -> lists(files, "..", "a.png", "b.png", "c.png"));
		tapFile(files, "..");
		until(() -> lists(files, "..", "Music", "Pictures"));
		tapFile(files, "Pictures");
		until(() -> lists(files, "..", "a.png", "b.png", "c.png"));
		tapFile(files, "b.png");
		assertEquals(picked, ((AlbumArtImageView) pick.findViewById(R.id.pick_image)).getPath());
		pick.findViewById(R.id.pick_image_PickButton).performClick();
		assertTrue(pick.isFinishing());

		// back on the albums screen the album shows the image, and its path is stored
		screen.pause().resume();
		assertEquals(picked, art.getPath());
		assertEquals(picked, new AudioManager(app).getAlbumArt(1));
		assertNull(app.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE).getString("picked_image_path", null));
		// it replaces the album's own art, so a swipe away and back still shows it
		swipe(105, 15);
		assertAlbum("Closer", "Cher", "Believe");
		assertEquals(picked, art.getPath());
	}

	@Test
	public void theFavouriteMenusAskOnlyWhenTheyChangeSomethingAndBackClosesTheAlbumMenuFirst() throws Exception {
		Phone.putSong("Cher", "Closer", "Believe", 2);
		Phone.install();
		open();
		shadowOf(albums).clickMenuItem(3);
		assertEquals(View.INVISIBLE, alert().getVisibility());
		shadowOf(albums).clickMenuItem(2);
		confirm(R.string.add_all_to_fav);
		shadowOf(albums).clickMenuItem(2);
		assertEquals(View.INVISIBLE, alert().getVisibility());

		PopupWindow menu = tapArt();
		albums.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		albums.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isShowing());
		assertFalse(albums.isFinishing());
	}

	@Test
	public void withoutSongsTheAlbumsScreenShowsDashes() throws Exception {
		Phone.install();
		// an image path left picked finds no album to go to: the screen opens all the same and drops it
		app.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE).edit().putString("picked_image_path", Screens.putImage("a.png")).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toAlbumsImg).performClick();
		albums = Robolectric.buildActivity(ShowAlbumsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int id : new int[] { R.id.sha_albumTitle, R.id.sha_albumArtist, R.id.sha_albumYear })
			assertEquals("-", ((TextView) albums.findViewById(id)).getText().toString());
		assertNull(app.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE).getString("picked_image_path", null));
	}

	/**
	 * Whether the list shows just these files: its count changes only when the folder's scan is
	 * done (the folders differ in size), so the names are read only then.
	 */
	private static boolean lists(ListView files, String... names) {
		if (files.getCount() != names.length)
			return false;
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < names.length; i++)
			shown.add(text(row(files, i), R.id.pick_image_titleTextHolder));
		return shown.equals(new HashSet<String>(Arrays.asList(names)));
	}

	/** Taps the row of the file list that shows name. */
	private static void tapFile(ListView files, String name) {
		for (int i = 0; i < files.getCount(); i++) {
			if (text(row(files, i), R.id.pick_image_titleTextHolder).equals(name)) {
				files.performItemClick(row(files, i), i, i);
				return;
			}
		}
	}

	/** Starts the app and opens the albums screen from it. */
	private ActivityController<ShowAlbumsActivity> open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.toAlbumsImg).performClick();
		ActivityController<ShowAlbumsActivity> screen = Robolectric.buildActivity(ShowAlbumsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		albums = screen.get();
		art = (AlbumArtImageView) albums.findViewById(R.id.sha_albumImg);
		until(() -> art.canUseGesture());
		return screen;
	}

	/** Waits for the album to show, then checks its header and its list of songs. */
	private void assertAlbum(String title, String artist, String... songs) throws InterruptedException {
		until(() -> art.canUseGesture() && title.equals(((TextView) albums.findViewById(R.id.sha_albumTitle)).getText().toString()));
		assertEquals(artist, ((TextView) albums.findViewById(R.id.sha_albumArtist)).getText().toString());
		assertEquals(songs.length, songList().getCount());
		for (int i = 0; i < songs.length; i++) {
			assertEquals((i + 1) + ".", text(row(songList(), i), R.id.album_itemIndex));
			assertEquals(songs[i], text(row(songList(), i), R.id.album_itemTitle));
		}
	}

	private ListView songList() {
		return (ListView) albums.findViewById(R.id.sha_albumsList);
	}

	/** A fling across the album art, from fromX to toX. */
	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		art.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 60, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 60, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 60, 0));
	}

	/** Taps the album art, then the option of its menu that reads option. */
	private void tap(CharSequence option) {
		ViewGroup menu = (ViewGroup) tapArt().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView text = (TextView) menu.getChildAt(i).findViewById(201);
			if (text != null && text.getText().toString().equals(option.toString()))
				menu.getChildAt(i).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the album art and returns the menu it shows. */
	private PopupWindow tapArt() {
		long t = SystemClock.uptimeMillis();
		art.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 60, 0));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** The count-down alert over the screen. */
	private View alert() {
		ViewGroup layout = (ViewGroup) albums.findViewById(R.id.sha_mainLayout);
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	/** Checks the question the alert asks, taps its OK and waits for the album's songs to be read again. */
	private void confirm(int question) throws InterruptedException {
		assertEquals(View.VISIBLE, alert().getVisibility());
		assertEquals(albums.getText(question).toString(), text(alert(), 1));
		alert().findViewById(4).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

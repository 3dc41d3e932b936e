/*
 * Tests PlaylistActivity, the list of the current playlist's songs, reached through the main
 * screen's songs button. Each test puts songs on the phone, installs the music service and opens
 * the list with open(), which waits until the list's adapter is set. Actions go through
 * tapOption(), which taps a row to show its option icons and then taps one icon. Results are
 * checked in the views, through the service's IMusicService binder, and in the song info that
 * AudioManager stores. Count-down actions run in real time, so some tests sleep for several
 * seconds before idling the main looper.
 */
package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.Screens.row;
import static com.mivevan.app.smpp.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.mivevan.app.smpp.gui.CountDownAlertView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.stubs.Phone;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The songs of the current playlist (PlaylistActivity), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SongListScreenTest {

	@Test
	public void theSongsAreListedWithArtAndARowsOptionsPlayQueueIgnoreFavouriteAndRateIt() throws Exception {
		// Song ids follow the order the songs are put: Waterloo 1, Believe 2, Strong 3, which the
		// id assertions below rely on.
		Phone.putSong("Abba", "Gold", "Waterloo", 2);
		Phone.putSong("Cher", "Closer", "Believe", 2);
		Phone.putSong("Cher", "Closer", "Strong", 2);
		// The service's binder is wrapped as IMusicService, so the test reads the current song and
		// the queue the way a client does.
		IMusicService music = IMusicService.Stub.asInterface(Phone.install().get().onBind(null));
		// Only the album Closer gets art: Believe and Strong show that image, while Waterloo falls
		// back to the default drawable.
		String cover = Screens.putAlbumArt("Closer", "Covers/closer.png");
		PlaylistActivity songs = open();
		ListView list = (ListView) songs.findViewById(R.id.pls_list);

		// Rows appear in the order the songs were put on the phone.
		String[] titles = { "Waterloo", "Believe", "Strong" }, artists = { "Abba", "Cher", "Cher" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(row(list, i), R.id.titleTextHolder));
			assertEquals(artists[i], text(row(list, i), R.id.artistTextHolder));
		}
		ImageView noArt = (ImageView) row(list, 0).findViewById(R.id.albumImageHolder);
		assertEquals(R.drawable.noalbumsimge, shadowOf(noArt.getDrawable()).getCreatedFromResId());
		ImageView closer = (ImageView) row(list, 1).findViewById(R.id.albumImageHolder);
		// The cover is checked by the file path its bitmap was decoded from.
		assertEquals(cover, shadowOf(((BitmapDrawable) closer.getDrawable()).getBitmap()).getCreatedFromPath());

		// the playing song's row shows its options; a tap on another row moves them there
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.optionsLayoutHolder).getVisibility());
		// Playing row 1 moves the options off the row of the song that was playing before.
		tapOption(list, 1, R.id.optionPlayImg);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.optionsLayoutHolder).getVisibility());
		assertEquals("Believe", music.getCurrentSongTitle());
		assertTrue(music.isPlaying());

		// queued, the drawer lists them in queue order, a repeat twice, and clear empties it;
		// queued again, it plays when Believe ends
		tapOption(list, 2, R.id.optionToQueueImg);
		assertEquals("The song Strong was added to the queue", ShadowToast.getTextOfLatestToast());
		tapOption(list, 0, R.id.optionToQueueImg);
		tapOption(list, 2, R.id.optionToQueueImg);
		// The queue keeps duplicates and insertion order: Strong 3, Waterloo 1, Strong 3.
		assertArrayEquals(new int[] { 3, 1, 3 }, music.getQueueSongs());
		SlidingDrawer drawer = (SlidingDrawer) songs.findViewById(R.id.pls_queueBar);
		ListView queue = (ListView) songs.findViewById(R.id.pls_queue_list);
		drawer.open();
		// The queue list's adapter is only set after the drawer opens, so the test waits for it.
		until(() -> queue.getAdapter() != null);
		assertEquals(3, queue.getAdapter().getCount());
		// Queue rows are numbered from 0, unlike the main list.
		assertEquals("0. Strong", text(row(queue, 0), R.id.queue_title));
		assertEquals("1. Waterloo", text(row(queue, 1), R.id.queue_title));
		assertEquals("2. Strong", text(row(queue, 2), R.id.queue_title));
		// Clearing empties both the service's queue and the drawer's list, and shows the empty
		// label.
		songs.findViewById(R.id.pls_queue_clear_queue).performClick();
		assertEquals(0, music.getQueueSongs().length);
		assertEquals(0, queue.getAdapter().getCount());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.pls_queue_empty).getVisibility());
		tapOption(list, 2, R.id.optionToQueueImg);
		// Three seconds of looper time are enough for Believe to end and the queued Strong to
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Strong", music.getCurrentSongTitle());
		drawer.close();

		// ignore and favourite are stored when the count-down ends, unless it is cancelled
		AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication());
		// The count-down view is found by its type among list_layout's children.
		View countDown = countDown(songs);
		tapOption(list, 0, R.id.optionIgnoreImg);
		// Child view id 1 of the count-down holds the question it asks.
		assertEquals("Add Waterloo to the ignored songs?", text(countDown, 1));
		// Ignoring takes effect only when the count-down ends, after which it hides.
		until(() -> audio.getSongInfo(1).isIgnored());
		assertEquals(View.INVISIBLE, countDown.getVisibility());
		assertEquals(R.drawable.ignore2, drawableOf(row(list, 0), R.id.optionIgnoreImg));

		tapOption(list, 0, R.id.optionFavImg);
		// View id 5 cancels the count-down; the 7-second sleep below outlasts it, so a late write
		// would have shown up.
		countDown.findViewById(5).performClick();
		assertEquals(View.INVISIBLE, countDown.getVisibility());
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.getSongInfo(1).isFavorite());
		tapOption(list, 0, R.id.optionFavImg);
		until(() -> audio.getSongInfo(1).isFavorite());
		assertEquals(R.drawable.fav2sec, drawableOf(row(list, 0), R.id.optionFavImg));
		// cancelled and asked again within the second, the count-down acts once
		tapOption(list, 0, R.id.optionFavImg);
		countDown.findViewById(5).performClick();
		tapOption(list, 0, R.id.optionFavImg);
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		// Song 1 was a favourite, so acting once turns that off; acting twice would have left it
		// on.
		assertFalse(audio.getSongInfo(1).isFavorite());

		// the rate bar opens over the list and OK stores the rate
		tapOption(list, 1, R.id.optionRateImg);
		// Rate 12 is stored for song 2, Believe, only when OK is pressed.
		SeekBar rate = (SeekBar) songs.findViewById(R.id.rate_bar_seekBar);
		assertTrue(rate.isShown());
		rate.setProgress(12);
		songs.findViewById(R.id.rate_bar_okButton).performClick();
		assertFalse(rate.isShown());
		assertEquals(12, audio.getSongInfo(2).getRateInfo());
	}

	@Test
	public void aTapOnAnotherRowDropsAPendingCountDownAndBackClosesTheRateBarThenTheQueue() throws Exception {
		PlaylistActivity songs = openWaterlooAndBelieve();
		ListView list = (ListView) songs.findViewById(R.id.pls_list);
		tapOption(list, 0, R.id.optionFavImg);
		list.performItemClick(row(list, 1), 1, 1);
		// Tapping another row hides the pending count-down, and after 7 seconds neither song is a
		// favourite.
		assertEquals(View.INVISIBLE, countDown(songs).getVisibility());
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication());
		assertFalse(audio.getSongInfo(1).isFavorite() || audio.getSongInfo(2).isFavorite());

		tapOption(list, 1, R.id.optionRateImg);
		SlidingDrawer drawer = (SlidingDrawer) songs.findViewById(R.id.pls_queueBar);
		drawer.open();
		// Back closes one layer at a time: the rate bar, then the queue drawer; only the third
		// Back finishes the screen.
		back(songs);
		assertFalse(songs.findViewById(R.id.rate_bar_seekBar).isShown());
		assertTrue(drawer.isOpened());
		back(songs);
		assertFalse(drawer.isOpened());
		assertFalse(songs.isFinishing());
		back(songs);
		assertTrue(songs.isFinishing());
	}

	@Test
	public void aSongGoneFromThePhoneSinceTheListLoadedStillOpensItsOptions() throws Exception {
		PlaylistActivity songs = openWaterlooAndBelieve();
		ListView list = (ListView) songs.findViewById(R.id.pls_list);
		// Believe, never played, is deleted from the phone; its row is tapped and played
		RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=2", null);
		// Believe's row still opens its options although the song was deleted after the list
		// loaded.
		tapOption(list, 1, R.id.optionPlayImg);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.optionsLayoutHolder).getVisibility());
	}

	/** Starts the app and opens the song list from it, once the list has loaded. */
	private static PlaylistActivity open() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.toSongsImg).performClick();
		PlaylistActivity songs = Robolectric.buildActivity(PlaylistActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The list is filled on a worker thread, so open() waits for its adapter.
		until(() -> ((ListView) songs.findViewById(R.id.pls_list)).getAdapter() != null);
		return songs;
	}

	/** Puts Waterloo and Believe on the phone and opens their list. */
	private static PlaylistActivity openWaterlooAndBelieve() throws Exception {
		Phone.putSong("Abba", "Gold", "Waterloo", 2);
		Phone.putSong("Cher", "Closer", "Believe", 2);
		Phone.install();
		return open();
	}

	/** The count-down alert over the list. */
	private static View countDown(PlaylistActivity songs) {
		ViewGroup layout = (ViewGroup) songs.findViewById(R.id.list_layout);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof CountDownAlertView)
				return layout.getChildAt(i);
		return null;
	}

	private static void back(PlaylistActivity songs) {
		// Sends a full press, key down then key up, as the device does.
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the row at position, then the option of it the id names. */
	private static void tapOption(ListView list, int position, int option) {
		// The row is fetched again after the tap, because row() measures and lays out the list on
		// each call and returns the view shown now.
		list.performItemClick(row(list, position), position, position);
		row(list, position).findViewById(option).performClick();
		// Runs what the tap posted to the main looper before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int drawableOf(View row, int id) {
		// Returns the resource id the icon's drawable was created from, so the test can tell which
		// state icon is shown.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}

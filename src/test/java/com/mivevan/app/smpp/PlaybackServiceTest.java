package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.MainScreen.ONE;
import static com.mivevan.app.smpp.MainScreen.THREE;
import static com.mivevan.app.smpp.MainScreen.TWO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.managers.DatabaseManager;
import com.mivevan.app.smpp.music.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The playback service, started from the main screen: auto-advance and
 * the queue, which comes before the playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

	/** Each song that ends is followed by the next, round the playlist; counts are stored. */
	@Test
	public void whenASongEndsTheNextPlays() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		s.idleFor(11);
		s.assertPlaying(TWO, true);
		s.assertShows(TWO, "Ann", 1, s.artFirst);
		s.idleFor(21);
		s.assertShows(THREE, "Bob", 1, s.artSecond);
		s.idleFor(31);
		s.assertPlaying(ONE, true);
		s.assertShows(ONE, "Ann", 2, s.artFirst);
		assertEquals(2, s.audio.getSongInfo(s.ids[ONE]).getPlayedCount());
		assertEquals(1, s.audio.getSongInfo(s.ids[TWO]).getPlayedCount());
		assertEquals(1, s.audio.getSongInfo(s.ids[THREE]).getPlayedCount());
		// as a client starts the playlist again: the player replaced is released
		MediaPlayer playing = s.player;
		s.music.playFirstSong();
		s.assertPlaying(ONE, true);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	/** A song the app's database has no row for yet gets one when its rate, info or count is asked for. */
	@Test
	public void songsNotStoredYetGetTheirRow() throws Exception {
		AudioManager audio = SongLists.install();
		int waterloo = SongLists.id("Waterloo");
		audio.updateRateBy(3, waterloo);
		assertEquals(3, audio.getSongInfo(waterloo).getRateInfo());
		assertEquals(3, audio.getSongWithIDForRating(waterloo).getRate());
		// the database's own lookup opens it when closed; rate 3 is found by rate 3
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getSongInfo(new Song(SongLists.id("Dead Inside"))).getRateInfo());
		db.openDatabase();
		assertEquals("[" + waterloo + "]", db.getSongsByRate(3).keySet().toString());
		db.closeDatabaseManager();
		// a song gone from the phone
		int gone = SongLists.id("Bicycle Race");
		RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + gone, null);
		assertEquals(0, audio.getPlayingCount(gone));
	}

	/** Queued songs play next in order, by next or auto-advance; the queue is listed and cleared. */
	@Test
	public void queuedSongsPlayNextInOrder() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		// as the songs screen queues them
		s.music.addToQueue(s.ids[THREE]);
		s.music.addToQueue(s.ids[ONE]);
		assertArrayEquals(new int[] {s.ids[THREE], s.ids[ONE]}, s.music.getQueueSongs());
		s.tap(R.id.nextButton);
		s.assertPlaying(THREE, true);
		s.idleFor(31);
		s.assertPlaying(ONE, true);
		assertEquals(0, s.music.getQueueSongs().length);
		// then the playlist goes on from where it was
		s.tap(R.id.nextButton);
		s.assertPlaying(TWO, true);

		s.music.addToQueue(s.ids[ONE]);
		s.music.clearQueue();
		assertEquals(0, s.music.getQueueSongs().length);
		s.tap(R.id.nextButton);
		s.assertPlaying(THREE, true);
	}
}

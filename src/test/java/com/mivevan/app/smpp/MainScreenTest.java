package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.MainScreen.ONE;
import static com.mivevan.app.smpp.MainScreen.THREE;
import static com.mivevan.app.smpp.MainScreen.TWO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.mivevan.app.smpp.music.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen, and the rules it rests on: wrap-around at the
 * ends of the playlist, ignored songs skipped, the play button's state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The app starts on the playlist, position and song the previous run left. */
	@Test
	public void startShowsTheLastSongOfThePreviousRun() throws Exception {
		MainScreen s = new MainScreen().open();
		assertEquals("All Your Songs", s.music.getCurrentPlaylistName());
		assertEquals(3, s.music.getPlaylistSongsID().length);
		s.tap(R.id.nextButton);
		s.tap(R.id.main_fav_img);
		s.tap(R.id.prevButton);
		s.tap(R.id.nextButton);

		s.restart();
		assertEquals("All Your Songs", s.music.getCurrentPlaylistName());
		assertEquals(1, s.music.getCurrentSongPosition());
		s.assertShows(TWO, "Ann", 2, s.artFirst);
		assertEquals(R.drawable.fav2sec, s.image(R.id.main_fav_img));
		assertEquals(R.drawable.ignore2no, s.image(R.id.main_ign_img));
		assertEquals(R.drawable.playbutton, s.image(R.id.playButton));
	}

	/** Play starts the saved position, a tap pauses, another resumes the same song. */
	@Test
	public void playPausesAndResumes() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		s.assertPlaying(ONE, true);
		s.assertShows(ONE, "Ann", 1, s.artFirst);
		s.idleFor(2);
		s.tap(R.id.playButton);
		s.assertPlaying(ONE, false);
		int at = s.player.getCurrentPosition();
		s.idleFor(2);
		s.tap(R.id.playButton);
		s.assertPlaying(ONE, true);
		assertEquals(at, s.player.getCurrentPosition());
		// resumed, not played again
		assertEquals("1", s.text(R.id.main_played_count_txt));
		// the seek bar counts a second a second, not twice
		Thread.sleep(3500);
		s.idle();
		assertEquals(3, ((SeekBar) s.view(R.id.seekBarsecond)).getProgress(), 1);
	}

	/** Next, previous and swipes on the album art step through the playlist. */
	@Test
	public void nextPreviousAndSwipesStepThroughThePlaylist() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.nextButton);
		s.assertPlaying(TWO, true);
		s.assertShows(TWO, "Ann", 1, s.artFirst);
		s.swipe(150);
		s.assertPlaying(THREE, true);
		s.assertShows(THREE, "Bob", 1, s.artSecond);
		s.swipe(-150);
		s.assertShows(TWO, "Ann", 2, s.artFirst);
		s.tap(R.id.prevButton);
		s.assertPlaying(ONE, true);
		s.assertShows(ONE, "Ann", 2, s.artFirst);
	}

	/** Dragging the seek bar seeks the player; the elapsed time follows. */
	@Test
	public void seekBarDragSeeksThePlayer() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		SeekBar bar = s.view(R.id.seekBarsecond);
		assertEquals(10, bar.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(7);
		drag.onStopTrackingTouch(bar);
		assertEquals("0:07", s.text(R.id.elapsedTime));
		s.idle();
		assertEquals(7000, s.player.getCurrentPosition());
		s.assertPlaying(ONE, true);
	}

	/** The rate image opens the rating overlay; OK stores the rate and closes it. */
	@Test
	public void rateImageOpensTheOverlayAndOkStoresTheRate() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		View overlay = s.view(R.id.main_front_layout);
		s.tap(R.id.main_rate_img);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		((SeekBar) s.view(R.id.rate_bar_seekBar)).setProgress(12);
		s.tap(R.id.rate_bar_okButton);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(12, s.audio.getSongInfo(s.ids[ONE]).getRateInfo());
	}

	/** Favourite and ignore marks are stored; an ignored song is skipped on its turn. */
	@Test
	public void favouriteAndIgnoreTogglesAreStored() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.nextButton);
		s.tap(R.id.main_fav_img);
		assertTrue(s.audio.getSongInfo(s.ids[TWO]).isFavorite());
		assertEquals(R.drawable.fav2sec, s.image(R.id.main_fav_img));
		s.tap(R.id.main_fav_img);
		assertFalse(s.audio.getSongInfo(s.ids[TWO]).isFavorite());
		assertEquals(R.drawable.fav2no, s.image(R.id.main_fav_img));
		s.tap(R.id.main_ign_img);
		assertTrue(s.audio.getSongInfo(s.ids[TWO]).isIgnored());
		assertEquals(R.drawable.ignore2, s.image(R.id.main_ign_img));

		s.tap(R.id.prevButton);
		s.tap(R.id.nextButton);
		s.assertPlaying(THREE, true);
	}

	/** The next song shows its own marks and rate, not those just given to the previous one. */
	@Test
	public void theNextSongShowsAndTogglesItsOwnMarksAndRate() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		s.tap(R.id.main_fav_img);
		s.tap(R.id.main_ign_img);
		s.tap(R.id.main_rate_img);
		SeekBar rate = s.view(R.id.rate_bar_seekBar);
		rate.setProgress(18);
		s.tap(R.id.rate_bar_okButton);

		s.tap(R.id.nextButton);
		s.assertPlaying(TWO, true);
		assertEquals(R.drawable.fav2no, s.image(R.id.main_fav_img));
		assertEquals(R.drawable.ignore2no, s.image(R.id.main_ign_img));
		assertEquals(0, rate.getProgress());
		s.tap(R.id.main_fav_img);
		assertTrue(s.audio.getSongInfo(s.ids[TWO]).isFavorite());
	}

	/** After a restart the rating overlay opens at the current song's stored rate. */
	@Test
	public void theRateOfTheCurrentSongSurvivesARestart() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.playButton);
		s.tap(R.id.main_rate_img);
		((SeekBar) s.view(R.id.rate_bar_seekBar)).setProgress(11);
		s.tap(R.id.rate_bar_okButton);

		s.restart();
		s.tap(R.id.main_rate_img);
		assertEquals(11, ((SeekBar) s.view(R.id.rate_bar_seekBar)).getProgress());
	}

	/** The album, the position and the current song's marks outlive the app. */
	@Test
	public void stateSurvivesARestart() throws Exception {
		MainScreen s = new MainScreen().open();
		long first = s.audio.getSongWithID(s.ids[ONE]).getAlbumId();
		// as the albums screen plays an album
		s.music.loadPlaylist("First", first);
		s.tap(R.id.nextButton);
		s.tap(R.id.main_fav_img);

		s.restart();
		Album album = (Album) s.service.get().sPManager.getCurrentPlaylist();
		assertEquals(first, album.getID());
		assertEquals(2, s.music.getPlaylistSongsID().length);
		assertEquals(R.drawable.fav2sec, s.image(R.id.main_fav_img));
		s.tap(R.id.playButton);
		s.assertPlaying(TWO, true);
		assertEquals(1, s.music.getCurrentSongPosition());
		// a call reaches the running service, not the one closed
		shadowOf((TelephonyManager) s.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(s.player.isPlaying());
	}

	/** The playlist wraps at both ends; an ignored song is skipped when auto-advance reaches it. */
	@Test
	public void playlistWrapsAndSkipsIgnoredSongs() throws Exception {
		MainScreen s = new MainScreen().open();
		s.tap(R.id.prevButton);
		s.assertPlaying(THREE, true);
		s.tap(R.id.nextButton);
		s.assertPlaying(ONE, true);
		// Two ignored: when One ends, Three follows
		s.tap(R.id.nextButton);
		s.tap(R.id.main_ign_img);
		s.tap(R.id.prevButton);
		s.idleFor(11);
		s.assertPlaying(THREE, true);
	}

	/**
	 * While a song plays the button shows pause and one tap pauses, whatever started the song:
	 * play, next, previous, swipes, auto-advance (Two to Three: the artist changes), coming back to
	 * the screen, the screen opened anew.
	 */
	@Test
	public void whileASongPlaysTheButtonShowsPauseAndOneTapPauses() throws Exception {
		MainScreen s = new MainScreen().open();
		Runnable[] starts = {
			() -> s.tap(R.id.playButton),
			() -> s.tap(R.id.nextButton),
			() -> s.tap(R.id.prevButton),
			() -> s.swipe(150),
			() -> { s.tap(R.id.playButton); s.idleFor(21); },
			() -> s.swipe(-150),
			() -> { s.tap(R.id.playButton); s.activity.pause().stop().restart().start().resume(); },
			() -> { s.tap(R.id.playButton); s.activity.pause().stop().destroy(); s.open(); },
		};
		int[] songs = {ONE, TWO, ONE, TWO, THREE, TWO, TWO, TWO};
		for (int i = 0; i < starts.length; i++) {
			starts[i].run();
			s.assertPlaying(songs[i], true);
			s.tap(R.id.playButton);
			s.assertPlaying(songs[i], false);
		}
	}
}

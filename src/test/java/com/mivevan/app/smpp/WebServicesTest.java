/*
 * Drives the app end to end under Robolectric against two local HTTP services: AlbumInfoService
 * serves cover images out of a temporary folder, and StatusService keeps the statuses posted for
 * each user. Each UI test goes through start, which writes the settings before Phone.install and
 * the main activity are built, so the app sees them from creation on. The service and activity
 * controllers that start keeps are then used by playing() and by the lifecycle calls. Work on the
 * app's threads is waited for with waitFor, which sleeps and idles the main looper so that posted
 * results reach the views. Stored art is read back through AudioManager.
 */
package com.mivevan.app.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.gui.CountDownAlertView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.stubs.AlbumInfoService;
import com.mivevan.app.smpp.stubs.Phone;
import com.mivevan.app.smpp.stubs.StatusService;
import com.mivevan.app.smpp.web.TwiterModule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in services: album art from the album-info service on the
 * main and albums screens, YouTube's search and posting to Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
	/**
	 * A fresh folder for each test: putCover writes images here and AlbumInfoService is built on
	 * its root, so each test decides which albums the service knows.
	 */
	@Rule
	public TemporaryFolder covers = new TemporaryFolder();

	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by start; tests that never call start leave service and main null, so they must not
	 * use playing() or tap().
	 */
	private ServiceController<MusicService> service;
	private ActivityController<MainActivity> main;

	/** Puts one song on the SD card, sets the settings (key, value pairs) and starts the app. */
	private MainActivity start(Object... settings) throws Exception {
		// Morning by Smpp Band on First Steps is the song every started test has; putCover,
		// storedArt and the expected texts default to this artist and album.
		Phone.putSong("Smpp Band", "First Steps", "Morning", 30);
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// Settings come as alternating key and value. A Boolean value goes through putBoolean and
		// anything else is cast to String, so an odd count or a non-String key throws;
		// start("use_twitter", true, "twitter_user_name", "ana") stores one boolean and one
		// string.
		for (int i = 0; i < settings.length; i += 2) {
			if (settings[i + 1] instanceof Boolean) {
				ed.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
			} else {
				ed.putString((String) settings[i], (String) settings[i + 1]);
			}
		}
		// commit writes synchronously, so the values are in place before Phone.install and the
		// activity read them.
		ed.commit();
		service = Phone.install();
		// setup runs create, start and resume; the idle after it runs what those steps posted to
		// the main looper.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to tries x 50 ms for the work of the app's threads, idling the main looper. */
	private static boolean waitFor(int tries, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before any sleep, so one that already holds costs nothing; 100
		// tries is about five seconds. It is checked once more after the loop, so false means it
		// still failed after the last idle.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		return done.getAsBoolean();
	}

	private void tap(int id) {
		// The reset comes before the click, so toast() only sees a toast raised by this tap.
		ShadowToast.reset();
		main.get().findViewById(id).performClick();
		idle();
	}

	private String toast() throws InterruptedException {
		// If no toast shows within about five seconds the wait just ends, and the caller's
		// comparison of the text is what fails.
		waitFor(100, () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean playing() throws Exception {
		// Binds straight to the MusicService instance through onBind and its AIDL stub, so the
		// playing state comes from the service, not from what the screen shows.
		return IMusicService.Stub.asInterface(service.get().onBind(null)).isPlaying();
	}

	private File artFolder() {
		// Downloaded covers land under this folder on external storage; a path starting with it is
		// how the tests tell downloaded art from any other.
		return new File(Environment.getExternalStorageDirectory(), "smpp/albumart");
	}

	/** The art path stored for the album, First Steps when none is named. */
	private String storedArt(String... album) {
		// Every album is scanned and the first with a matching name gives its stored path; null
		// when no album has that name.
		AudioManager audio = new AudioManager(app);
		for (Album a : audio.getAllAlbums()) {
			if (a.getAlbumName().equals(album.length == 0 ? "First Steps" : album[0])) {
				return audio.getAlbumArt(a.getID());
			}
		}
		return null;
	}

	/** That the view shows the art downloaded and stored for the album, First Steps when none is named. */
	private boolean showsDownloaded(AlbumArtImageView art, String... album) {
		// Three checks must all hold: a path is set, it lies in the art folder, and it equals what
		// the database stored for that album, so a cover downloaded for another album into the
		// same folder does not pass.
		return art.getPath() != null && art.getPath().startsWith(artFolder().getPath()) && art.getPath().equals(storedArt(album));
	}

	/** The album-info service gets a cover for the album, First Steps when none is named. */
	private void putCover(String... album) throws Exception {
		// The file is named artist, dash, album with a png suffix, the name the service is asked
		// for; the 40x40 image only has to make a non-empty file.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png",
				covers.newFile("Smpp Band - " + (album.length == 0 ? "First Steps" : album[0]) + ".png"));
	}

	@Test
	public void aSongWithoutArtGetsItsCoverFromTheService() throws Exception {
		putCover();
		AlbumInfoService albumInfo = new AlbumInfoService(covers.getRoot());
		try {
			AlbumArtImageView art = (AlbumArtImageView) start("album_info_service_url", albumInfo.url())
					.findViewById(R.id.albumArtImg);
			tap(R.id.playButton);
			// This wait only sees a downloaded path appear; the checks after the one-second idle
			// make sure it is still there once the flip has run, that the file has bytes and that
			// it is the path stored for the album.
			assertTrue(waitFor(100, () -> art.getPath() != null && art.getPath().startsWith(artFolder().getPath())));
			// the flip of the song change has ended
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(art.getPath().startsWith(artFolder().getPath()));
			assertTrue(new File(art.getPath()).length() > 0);
			assertEquals(art.getPath(), storedArt());
		} finally {
			albumInfo.stop();
		}
	}

	/** Each song without art is tried, whatever came before it; art the service lacks leaves the default art. */
	@Test
	public void eachSongWithoutArtGetsItsOwnCoverOrTheDefaultArt() throws Exception {
		putCover();
		putCover("Amber Coast");
		Phone.putSong("Smpp Band", "Amber Coast", "Tide", 30);
		Phone.putSong("Smpp Band", "Lost Tapes", "Night", 30);
		AlbumInfoService albumInfo = new AlbumInfoService(covers.getRoot());
		try {
			AlbumArtImageView art = (AlbumArtImageView) start("album_info_service_url", albumInfo.url())
					.findViewById(R.id.albumArtImg);
			// Tide, then Morning, then Night: the SD card's order
			tap(R.id.playButton);
			// Tide belongs to Amber Coast, so it must show that album's own cover and not First
			// Steps'.
			assertTrue(waitFor(100, () -> showsDownloaded(art, "Amber Coast")));
			tap(R.id.nextButton);
			// Morning follows, and its art must be First Steps' even though Amber Coast's cover
			// was just downloaded.
			assertTrue(waitFor(100, () -> showsDownloaded(art)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(showsDownloaded(art));
			tap(R.id.nextButton);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Lost Tapes has no cover file, so once the flip has run the view holds "-1", the
			// value these tests expect when only the default art can be shown.
			assertEquals("-1", art.getPath());
		} finally {
			albumInfo.stop();
		}
	}

	@Test
	public void theAlbumsScreenGetsArtOnlineOrOffersALocalImage() throws Exception {
		// No cover is written yet, so the first online request misses and only the second, after
		// putCover, can succeed.
		AlbumInfoService albumInfo = new AlbumInfoService(covers.getRoot());
		try {
			start("album_info_service_url", albumInfo.url());
			tap(R.id.toAlbumsImg);
			// The tap only records the intent; the albums screen is built here from that intent.
			ShowAlbumsActivity albums = Robolectric.buildActivity(ShowAlbumsActivity.class,
					shadowOf(app).getNextStartedActivity()).setup().get();
			AlbumArtImageView art = (AlbumArtImageView) albums.findViewById(R.id.sha_albumImg);
			// the album's songs are listed once the art takes gestures again
			assertTrue(waitFor(100, () -> art.canUseGesture()));
			// the service does not know the album yet
			getArtOnline(art);
			ViewGroup layout = (ViewGroup) albums.findViewById(R.id.sha_mainLayout);
			// The alert is taken as the layout's last child, so this relies on it being added
			// after the rest of the layout.
			View alert = layout.getChildAt(layout.getChildCount() - 1);
			assertTrue(alert instanceof CountDownAlertView);
			assertTrue(waitFor(100, () -> alert.getVisibility() == View.VISIBLE));
			// Clicking the view with that id inside the alert must start PickImageActivity, which
			// the next line checks.
			alert.findViewById(4).performClick();
			assertEquals(PickImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// now it does
			putCover();
			getArtOnline(art);
			assertTrue(waitFor(100, () -> art.getPath() != null && art.getPath().startsWith(artFolder().getPath())));
			assertEquals(art.getPath(), storedArt());
		} finally {
			albumInfo.stop();
		}
	}

	/** Taps the album's art and, in its menu, get art online. */
	private void getArtOnline(View art) {
		// A down and an up at the same point 50 ms apart make a tap, which opens the art's popup
		// menu; the menu is then read from the latest popup window.
		long t = SystemClock.uptimeMillis();
		art.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		art.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Each row is searched for a TextView with id 201 whose text is the get_art_online
			// string; rows without one give null and are skipped, and every matching row is
			// clicked, not only the first.
			TextView option = (TextView) menu.getChildAt(i).findViewById(201);
			if (option != null && option.getText().toString().equals(app.getString(R.string.get_art_online))) {
				menu.getChildAt(i).performClick();
			}
		}
		idle();
	}

	@Test
	public void withAutoDownloadOffNothingIsFetched() throws Exception {
		// The cover is available, so only the turned-off setting can explain that nothing is
		// fetched.
		putCover();
		AlbumInfoService albumInfo = new AlbumInfoService(covers.getRoot());
		try {
			start("album_info_service_url", albumInfo.url(), "auto_download_album_art", false);
			tap(R.id.playButton);
			// A negative check: for all 20 tries, about one second, the art folder must not
			// appear, and the album's stored art stays "-1".
			assertFalse(waitFor(20, () -> artFolder().exists()));
			assertEquals("-1", storedArt());
		} finally {
			albumInfo.stop();
		}
	}

	@Test
	public void theTwitterPanelPostsWhatIsPlaying() throws Exception {
		// The service accepts only user ana with password secret and keeps each user's posted
		// statuses in order.
		StatusService twitter = new StatusService(Collections.singletonMap("ana", "secret"));
		try {
			start("use_twitter", true, "twitter_user_name", "ana", "twitter_password", "secret", "twitter_service_url",
					twitter.url());
			tap(R.id.playButton);
			tap(R.id.toTwitterImg);
			// The expected message is the nowPlaying string followed by artist, comma, title and
			// the fixed tags.
			String text = app.getString(R.string.nowPlaying) + "Smpp Band, Morning @smpp #nowplaying";
			assertEquals(View.VISIBLE, main.get().findViewById(R.id.twi_layout).getVisibility());
			assertEquals(text, ((TextView) main.get().findViewById(R.id.twi_message)).getText().toString());
			tap(R.id.twi_sendButton);
			assertEquals(app.getString(R.string.message_published), toast());
			// After the publish toast the service must hold exactly this one status for ana.
			assertEquals(Arrays.asList(text), twitter.statuses("ana"));
		} finally {
			twitter.stop();
		}
	}

	@Test
	public void anUnreachableServiceAndTwitterOffAreToasted() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a local URL with nothing
		// listening, so the post cannot connect.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		start("use_twitter", true, "twitter_user_name", "ana", "twitter_password", "secret", "twitter_service_url",
				"http://127.0.0.1:" + socket.getLocalPort() + "/");
		// no song played yet: the panel opens empty
		tap(R.id.toTwitterImg);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.twi_layout).getVisibility());
		tap(R.id.twi_sendButton);
		assertEquals(app.getString(R.string.no_connection), toast());
		// Twitter turned off in the settings, back on the main screen
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_twitter", false).commit();
		// The pause and resume after the commit are what let the main screen see the changed
		// setting before the next tap.
		main.pause().resume();
		tap(R.id.toTwitterImg);
		assertEquals(app.getString(R.string.twitter_is_disable), toast());
		assertFalse(main.get().findViewById(R.id.twi_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anAccountSetEmptyIsToastedAndNothingPosted() throws Exception {
		StatusService twitter = new StatusService(Collections.singletonMap("ana", "secret"));
		try {
			// No activity is started: the settings are written and TwiterModule is used directly
			// with an empty password.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("twitter_service_url", twitter.url())
					.putString("twitter_user_name", "ana").putString("twitter_password", "").commit();
			new TwiterModule(app).setStatus("hello");
			assertEquals(app.getString(R.string.invalid_user_info), toast());
			assertTrue(twitter.statuses("ana").isEmpty());
		} finally {
			twitter.stop();
		}
	}

	@Test
	public void youTubeSearchesWhatIsPlayingAndPlaybackResumesOnReturn() throws Exception {
		start();
		// With checkActivities on, starting an activity that nothing resolves fails, so YouTube's
		// activity must be registered with the package manager to be found.
		shadowOf(app).checkActivities(true);
		// YouTube installed: its search activity
		ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.QueryActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(youTube);
		// The filter registers the activity for ACTION_SEARCH in the default category, which an
		// implicit intent needs in order to resolve to it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEARCH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(youTube, filter);
		tap(R.id.playButton);
		assertTrue(playing());
		tap(R.id.toYoutubeImg);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("com.google.android.youtube.QueryActivity", search.getComponent().getClassName());
		// The query is the artist and the title separated by a space.
		assertEquals("Smpp Band Morning", search.getStringExtra("query"));
		// Opening YouTube pauses the music; the full stop, restart and resume cycle after it must
		// start the music again.
		assertFalse(playing());
		main.pause().stop().restart().start().resume();
		idle();
		assertTrue(playing());
	}

	@Test
	public void withoutYouTubeItIsToasted() throws Exception {
		start();
		// With activity checking on and no YouTube registered, the search cannot resolve, and the
		// app must toast rather than open anything.
		shadowOf(app).checkActivities(true);
		tap(R.id.playButton);
		tap(R.id.toYoutubeImg);
		assertEquals(app.getString(R.string.youtube_not_found), toast());
		// the music plays on, and one tap pauses it
		assertTrue(playing());
		// The play button toggles, so this tap pauses; after the pause and resume that follow, the
		// music must still be paused.
		tap(R.id.playButton);
		main.pause().resume();
		idle();
		assertFalse(playing());
	}
}

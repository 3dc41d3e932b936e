/*
 * Checks under Robolectric that each of the six navigation images on the main screen starts its
 * own activity. Each image is clicked, and the started intent is read back from the activity's
 * shadow. Its target class is compared with the matching entry of a parallel array. The target is
 * then built from that same intent to show it does not finish itself right away.
 */
package com.mivevan.app.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivevan.app.smpp.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The navigation images of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

	@Test
	public void eachNavigationImageOpensItsScreen() throws Exception {
		Phone.putSong("Cher", "Closer", "Believe", 3);
		Phone.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so the screen is settled before
		// the first click.
		shadowOf(Looper.getMainLooper()).idle();
		int[] images = { R.id.toSongsImg, R.id.toPlaylistsImg, R.id.toAlbumsImg, R.id.toFavoritesImg, R.id.toBestRateImg,
				R.id.toMostPlayedImg };
		// Index-aligned with images: entry i is the screen image i must open. The extra check at i
		// == 0 and the toast wait at i == 1 depend on this order.
		Class<?>[] screens = { PlaylistActivity.class, ShowPlaylistsActivity.class, ShowAlbumsActivity.class,
				ShowFavoritesActivity.class, ShowHightRatedActivity.class, MostPlayedActivity.class };
		for (int i = 0; i < images.length; i++) {
			main.findViewById(images[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// the songs screen is told the service's current playlist
			assertEquals(i == 0 ? "All Your Songs" : null, intent.getStringExtra("playlist_name_transport"));
			// Building the screen from the captured intent passes on any extras it carries, such
			// as the playlist name checked above.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.isFinishing());
			if (i == 1) {
				// with no playlists yet, the playlists screen says so
				Screens.until(() -> screen.getText(R.string.no_more_playlist).equals(ShadowToast.getTextOfLatestToast()));
			}
		}
	}
}

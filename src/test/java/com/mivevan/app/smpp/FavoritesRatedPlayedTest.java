/*
 * Tests the favourites, high rated and most played screens against five songs marked in the app's
 * database before each test. It checks what each screen lists and in which order, how the
 * favourites menu changes a song's marks, and how each screen saves its list under a name. The
 * high rated and most played screens share one layout of ids, so savesList drives both of them,
 * while choose works the favourites' pop-up menu.
 */
package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.SongLists.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.SongInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The favourites, high rated and most played screens list the songs from the
 * marks and counts in the app's database, and save their list as a playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesRatedPlayedTest {

	/**
	 * The app's database access returned by install, used both to mark the songs and to read their
	 * marks back.
	 */
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		audio = install();
		// By the orders asserted below, the second number sets the high rated order (20, 15, 10,
		// 3, 0) and the third the most played one (5, 3, 2, 1, 0); the first flag marks a
		// favourite and the second an ignored song, so Bicycle Race is ignored but still listed by
		// rate and by plays.
		mark(audio, "Dancing Queen", 20, 5, true, false);
		mark(audio, "Waterloo", 3, 0, true, false);
		mark(audio, "Dead Inside", 10, 2, false, false);
		mark(audio, "Bicycle Race", 0, 3, false, true);
		mark(audio, "Don't Stop Me Now", 15, 1, true, false);
	}

	/**
	 * The favourites listed; one removed from the favourites, one ignored; the rest saved.
	 */
	@Test
	public void favoritesListedChangedAndSaved() throws Exception {
		ShowFavoritesActivity screen = Robolectric.buildActivity(ShowFavoritesActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.sh_fav_list);
		assertEquals(asList("Dancing Queen", "Waterloo", "Don't Stop Me Now"), rows(list, R.id.sh_fav_titleTextHolder));

		// Ignoring Don't Stop Me Now also takes it off the favourites, as the checks below show,
		// so only Dancing Queen is left in the list.
		choose(list, "Waterloo", R.string.remove_favorites);
		choose(list, "Don't Stop Me Now", R.string.ignore);
		assertEquals(asList("Dancing Queen"), rows(list, R.id.sh_fav_titleTextHolder));
		SongInfo waterloo = audio.getSongInfo(id("Waterloo")), dontStop = audio.getSongInfo(id("Don't Stop Me Now"));
		assertFalse(waterloo.isFavorite() || waterloo.isIgnored() || dontStop.isFavorite());
		assertTrue(dontStop.isIgnored());

		screen.findViewById(R.id.sh_fav_createPlsButton).performClick();
		EditText name = (EditText) screen.findViewById(R.id.sh_fav_playlistName);
		assertEquals("Favorites", name.getText().toString());
		name.setText("Fav");
		screen.findViewById(R.id.sh_fav_validatePlaylistName).performClick();
		// The three-letter name Fav is refused with the too-short toast, and nothing is saved
		// under it.
		assertEquals(screen.getText(R.string.pls_name_too_short_error), ShadowToast.getTextOfLatestToast());
		assertNull(playlist("Fav"));
		name.setText("Best of");
		screen.findViewById(R.id.sh_fav_validatePlaylistName).performClick();
		assertEquals(asList("Dancing Queen"), playlist("Best of"));
		opensPlaylists(screen, "Best of");
	}

	/**
	 * The songs listed by rate, highest first; an empty name refused; saved as a playlist.
	 */
	@Test
	public void highRatedListedAndSaved() throws Exception {
		savesList(Robolectric.buildActivity(ShowHightRatedActivity.class).setup().get(), "High rated",
				"Dancing Queen", "Don't Stop Me Now", "Dead Inside", "Waterloo", "Bicycle Race");
	}

	/**
	 * The songs listed by play count, most played first; an empty name refused; saved.
	 */
	@Test
	public void mostPlayedListedAndSaved() throws Exception {
		savesList(Robolectric.buildActivity(MostPlayedActivity.class).setup().get(), "Most played",
				"Dancing Queen", "Bicycle Race", "Dead Inside", "Don't Stop Me Now", "Waterloo");
	}

	/**
	 * Checks the list against titles in their order, then that the name field comes filled with
	 * name and that an emptied name is refused; finally the same titles must be saved under name
	 * in the same order.
	 */
	private void savesList(Activity screen, String name, String... titles) throws Exception {
		assertEquals(asList(titles), rows((ListView) screen.findViewById(R.id.sh_hr_list), R.id.sh_hr_titleTextHolder));
		screen.findViewById(R.id.sh_hr_createPlsButton).performClick();
		EditText field = (EditText) screen.findViewById(R.id.sh_hr_playlistName);
		assertEquals(name, field.getText().toString());
		field.setText("");
		screen.findViewById(R.id.sh_hr_validatePlaylistName).performClick();
		assertEquals(screen.getText(R.string.pls_name_too_short_error), ShadowToast.getTextOfLatestToast());
		field.setText(name);
		screen.findViewById(R.id.sh_hr_validatePlaylistName).performClick();
		assertEquals(asList(titles), playlist(name));
		opensPlaylists(screen, name);
	}

	/**
	 * Taps a song's row and, in the menu that pops up, the option of that text.
	 */
	private static void choose(ListView list, String title, int option) throws Exception {
		tap(list, R.id.sh_fav_titleTextHolder, title);
		// The menu is the application's latest pop-up window; each of its rows holds its label in
		// a view of id 201, and every row whose label matches the option's string is clicked, not
		// only the first.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView text = (TextView) menu.getChildAt(i).findViewById(201);
			if (text != null && text.getText().toString().equals(RuntimeEnvironment.getApplication().getString(option)))
				menu.getChildAt(i).performClick();
		}
	}
}

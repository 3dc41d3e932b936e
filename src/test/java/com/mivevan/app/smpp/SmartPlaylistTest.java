package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.SongLists.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mivevan.app.smpp.managers.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

/**
 * The smart playlist screen's criteria list exactly the matching songs in the preview,
 * which saves what the user keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistTest {

	private Activity preview;

	@Before
	public void setUp() throws Exception {
		AudioManager audio = install();
		mark(audio, "Dancing Queen", 20, 5, true, false);
		mark(audio, "Waterloo", 3, 0, false, true);
		mark(audio, "Dead Inside", 10, 2, false, false);
		mark(audio, "Bicycle Race", 0, 3, false, false);
		mark(audio, "Don't Stop Me Now", 15, 1, true, false);
	}

	/**
	 * Rate of 10 or more without "queen" in the title previewed; one dropped by a long
	 * press; the rest saved under a name.
	 */
	@Test
	public void previewedSongsSavedAsPlaylist() throws Exception {
		List<String> songs = preview(s -> {
			seek(s, R.id.csp_rate_seekbar, 10);
			words(s, R.id.csp_exclude_what_contains_checkbox, R.id.csp_exclude_what_contains_words_edittext, "queen");
		});
		assertEquals(asList("Dead Inside", "Don't Stop Me Now"), songs);
		ListView list = (ListView) preview.findViewById(R.id.pp_listview);
		press(list, R.id.sh_fav_titleTextHolder, "Dead Inside");
		assertEquals(asList("Don't Stop Me Now"), rows(list, R.id.sh_fav_titleTextHolder));
		preview.findViewById(R.id.pp_CreatePlsButton).performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.pp_frontLayout).getVisibility());
		((EditText) preview.findViewById(R.id.pp_playlistName)).setText("Smart");
		preview.findViewById(R.id.pp_validatePlaylistName).performClick();
		assertEquals(asList("Don't Stop Me Now"), playlist("Smart"));
		opensPlaylists(preview, "Smart");
	}

	/**
	 * The criteria kept in the app's database: rate, played count, never played (over a played
	 * count set before it), favourites, ignored.
	 */
	@Test
	public void databaseCriteria() throws Exception {
		assertEquals(asList("Dancing Queen", "Dead Inside", "Don't Stop Me Now"), preview(s -> seek(s, R.id.csp_rate_seekbar, 10)));
		assertEquals(asList("Dancing Queen", "Dead Inside", "Bicycle Race"), preview(s -> seek(s, R.id.csp_playedCount_seekbar, 2)));
		assertEquals(asList("Waterloo"), preview(s -> {
			seek(s, R.id.csp_playedCount_seekbar, 2);
			s.findViewById(R.id.csp_never_played_checkbox).performClick();
		}));
		assertEquals(asList("Dancing Queen", "Don't Stop Me Now"), preview(s -> s.findViewById(R.id.csp_fav_checkbox).performClick()));
		assertEquals(asList("Waterloo"), preview(s -> s.findViewById(R.id.csp_ignore_checkbox).performClick()));
	}

	/**
	 * The criteria on MediaStore: albums and artists picked in the pop-up list, words in and not
	 * in the title (any of the words given), a word with a quote in it.
	 */
	@Test
	public void mediaStoreCriteria() throws Exception {
		assertEquals(asList("Bicycle Race", "Don't Stop Me Now"), preview(s -> pick(s, R.id.csp_include_albums_checkbox, "Jazz")));
		assertEquals(asList("Dancing Queen", "Waterloo"), preview(s -> pick(s, R.id.csp_include_from_artist_checkbox, "Abba")));
		assertEquals(asList("Dancing Queen", "Bicycle Race"), preview(s -> words(s, R.id.csp_include_what_contains_checkbox,
				R.id.csp_include_what_contains_words_edittext, "queen,race")));
		assertEquals(asList("Waterloo", "Dead Inside", "Don't Stop Me Now"), preview(s -> words(s,
				R.id.csp_exclude_what_contains_checkbox, R.id.csp_exclude_what_contains_words_edittext, "queen,race")));
		assertEquals(asList("Don't Stop Me Now"), preview(s -> words(s, R.id.csp_include_what_contains_checkbox,
				R.id.csp_include_what_contains_words_edittext, "don't")));
	}

	/**
	 * Opens the smart playlist screen, sets the criteria, taps Preview and returns the songs the
	 * preview lists.
	 */
	private List<String> preview(Consumer<Activity> criteria) throws Exception {
		Activity smart = Robolectric.buildActivity(CreateSmartPlaylistActivity.class).setup().get();
		criteria.accept(smart);
		smart.findViewById(R.id.csp_previewPlsButton).performClick();
		preview = Robolectric.buildActivity(PreviewPlaylistActivity.class, shadowOf(smart).getNextStartedActivity()).setup().get();
		return rows((ListView) preview.findViewById(R.id.pp_listview), R.id.sh_fav_titleTextHolder);
	}

	private static void seek(Activity smart, int bar, int value) {
		((SeekBar) smart.findViewById(bar)).setProgress(value);
	}

	private static void words(Activity smart, int box, int field, String words) {
		smart.findViewById(box).performClick();
		((EditText) smart.findViewById(field)).setText(words);
	}

	/**
	 * Ticks the box of albums or artists and, in the list that pops up, the one of that name.
	 */
	private static void pick(Activity smart, int box, String name) {
		smart.findViewById(box).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) popup.findViewById(R.id.sp_listview);
		try {
			await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
			list.getChildAt(rows(list, R.id.checked_titleTxt).indexOf(name)).findViewById(R.id.checked_item_box).performClick();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		popup.findViewById(R.id.sp_selectButton).performClick();
	}
}

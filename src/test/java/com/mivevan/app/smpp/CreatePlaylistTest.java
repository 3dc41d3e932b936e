package com.mivevan.app.smpp;

import static com.mivevan.app.smpp.SongLists.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivevan.app.smpp.gui.CpListItemView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The create-playlist chooser, the song list with check boxes and the SD card
 * folders make playlists in MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTest {

	private static final Class<?>[] METHODS = {CreatePlaylistActivity.class, CreatePlaylistFromFolderActivity.class,
		CreateSmartPlaylistActivity.class};

	@Before
	public void setUp() throws Exception {
		install();
	}

	/**
	 * Each method button opens its screen; the empty method saves an empty playlist.
	 */
	@Test
	public void chooserOpensEachMethodAndSavesAnEmptyPlaylist() throws Exception {
		int[] buttons = {R.id.cp_method_toNormalMethode, R.id.cp_method_toFolderMethode, R.id.cp_method_toSmartMethode};
		for (int i = 0; i < buttons.length; i++) {
			Activity chooser = Robolectric.buildActivity(CreatePlaylistChooserActivity.class).setup().get();
			chooser.findViewById(buttons[i]).performClick();
			opens(chooser, METHODS[i]);
		}
		Activity chooser = Robolectric.buildActivity(CreatePlaylistChooserActivity.class).setup().get();
		chooser.findViewById(R.id.cp_method_toEmptyMethode).performClick();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.pp_frontLayout).getVisibility());
		((EditText) chooser.findViewById(R.id.pp_playlistName)).setText("Road trip");
		chooser.findViewById(R.id.pp_validatePlaylistName).performClick();
		assertEquals(asList(), playlist("Road trip"));
		opensPlaylists(chooser, "Road trip");
	}

	/**
	 * With a default create view set, the chooser opens that method at once.
	 */
	@Test
	public void defaultCreateViewOpensItsMethodAtOnce() {
		String[] views = {Constants.CREATE_PLAYLIST_DEFAULT_VIEW_NORMAL, Constants.CREATE_PLAYLIST_DEFAULT_VIEW_FOLDER,
			Constants.CREATE_PLAYLIST_DEFAULT_VIEW_SMART};
		for (int i = 0; i < views.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(Constants.CREATE_PLAYLIST_DEFAULT_VIEW, views[i]).commit();
			opens(Robolectric.buildActivity(CreatePlaylistChooserActivity.class).setup().get(), METHODS[i]);
		}
	}

	/**
	 * Named, songs ticked (select all and unselect all too), the ticked songs are saved in
	 * the order they were ticked; a ticked row shows the ticked box.
	 */
	@Test
	public void tickedSongsSavedAsPlaylist() throws Exception {
		Activity screen = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		Button create = (Button) screen.findViewById(R.id.cp_createPlaylistBut);
		// the title of a row of the song list has the id 2
		assertEquals(asList("Dancing Queen", "Waterloo", "Dead Inside", "Bicycle Race", "Don't Stop Me Now"), rows(list, 2));
		// the change-name menu while the name is still asked for leaves the name overlay shown
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.getItem(0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cp_frontLayout).getVisibility());
		((EditText) screen.findViewById(R.id.cp_playlistName)).setText("Party");
		screen.findViewById(R.id.cp_validatePlaylistName).performClick();
		assertNull(screen.findViewById(R.id.cp_frontLayout));

		View deadInside = ((CpListItemView) list.getChildAt(2)).getCpCheckBox();
		shadowOf(deadInside).clearWasInvalidated();
		tap(list, 2, "Dead Inside");
		// the ticked box is redrawn at once
		assertTrue(shadowOf(deadInside).wasInvalidated());
		tap(list, 2, "Waterloo");
		assertEquals("Create(2)", create.getText().toString());
		assertTrue(box(list, 2).endsWith("drawable/cpcheckboxselected"));
		assertTrue(box(list, 0).endsWith("drawable/cpcheckboxunselected"));
		screen.findViewById(R.id.cp_selectAllBut).performClick();
		assertEquals("Create(5)", create.getText().toString());
		screen.findViewById(R.id.cp_unSelectAllBut).performClick();
		assertEquals("Create(0)", create.getText().toString());
		tap(list, 2, "Don't Stop Me Now");
		tap(list, 2, "Dancing Queen");
		create.performClick();
		assertEquals(asList("Don't Stop Me Now", "Dancing Queen"), playlist("Party"));
		opensPlaylists(screen, "Party");
	}

	/**
	 * An empty name is refused with its toast, by the chooser's empty method and by the song list,
	 * and nothing is saved.
	 */
	@Test
	public void emptyNameRefused() throws Exception {
		Activity chooser = Robolectric.buildActivity(CreatePlaylistChooserActivity.class).setup().get();
		chooser.findViewById(R.id.cp_method_toEmptyMethode).performClick();
		chooser.findViewById(R.id.pp_validatePlaylistName).performClick();
		assertEquals(chooser.getText(R.string.pls_name_too_short_error), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());
		ShadowToast.reset();
		Activity songs = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
		songs.findViewById(R.id.cp_validatePlaylistName).performClick();
		assertEquals(songs.getText(R.string.pls_name_too_short_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.cp_frontLayout).getVisibility());
		assertTrue(new AudioManager(RuntimeEnvironment.getApplication()).getAllPlaylists().isEmpty());
	}

	/**
	 * Into Music, two folders long-pressed and named: their music files make the playlist.
	 */
	@Test
	public void folderBrowsedAndSavedAsPlaylist() throws Exception {
		Activity screen = folders();
		ListView list = (ListView) screen.findViewById(R.id.cp_folder_list);
		tap(list, R.id.cp_folder_titleTextHolder, "Music");
		await(() -> texts(list).contains("Queen"));
		assertEquals(asList("..", "Abba", "Muse", "Queen"), sorted(texts(list)));
		press(list, R.id.cp_folder_titleTextHolder, "Queen");
		press(list, R.id.cp_folder_titleTextHolder, "Muse");
		screen.findViewById(R.id.cp_folder_createPlsButton).performClick();
		EditText name = (EditText) screen.findViewById(R.id.cp_folder_plsName);
		assertTrue(name.getText().toString().matches("Queen|Muse"));
		name.setText("Rock");
		screen.findViewById(R.id.cp_folder_okButton).performClick();
		assertEquals(asList("Bicycle Race", "Dead Inside", "Don't Stop Me Now"), sorted(playlist("Rock")));
		opensPlaylists(screen, "Rock");
	}

	/**
	 * A folder with no music: a toast, nothing saved, the screen stays; Back at the SD card's root
	 * then closes it.
	 */
	@Test
	public void folderWithoutMusicSavesNothing() throws Exception {
		Activity screen = folders();
		press((ListView) screen.findViewById(R.id.cp_folder_list), R.id.cp_folder_titleTextHolder, "Podcasts");
		screen.findViewById(R.id.cp_folder_createPlsButton).performClick();
		screen.findViewById(R.id.cp_folder_okButton).performClick();
		assertEquals("The selected folder do not contains music files...", ShadowToast.getTextOfLatestToast());
		assertNull(playlist("Podcasts"));
		assertFalse(screen.isFinishing());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	/**
	 * The folder screen on an SD card that also holds a folder with no music in it.
	 */
	private static Activity folders() throws Exception {
		File podcasts = new File(Environment.getExternalStorageDirectory(), "Podcasts");
		podcasts.mkdirs();
		Files.write(new File(podcasts, "notes.txt").toPath(), "no music here".getBytes());
		Activity screen = Robolectric.buildActivity(CreatePlaylistFromFolderActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.cp_folder_list);
		await(() -> texts(list).contains("Podcasts"));
		assertEquals(asList("..", "Music", "Podcasts"), sorted(texts(list)));
		return screen;
	}

	private static List<String> texts(ListView list) {
		try {
			return rows(list, R.id.cp_folder_titleTextHolder);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<String> sorted(List<String> texts) {
		ArrayList<String> copy = new ArrayList<String>(texts);
		Collections.sort(copy);
		return copy;
	}

	/**
	 * What the check box of a row of the song list draws.
	 */
	private static String box(ListView list, int row) {
		Bitmap drawn = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		((CpListItemView) list.getChildAt(row)).getCpCheckBox().draw(new Canvas(drawn));
		return shadowOf(drawn).getDescription();
	}

	private static void opens(Activity chooser, Class<?> method) {
		assertEquals(method.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chooser.isFinishing());
	}
}

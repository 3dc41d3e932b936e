package com.mivevan.app.smpp.util;

import android.graphics.Color;
import android.provider.MediaStore;

/**
 * Values shared by the whole application: the MediaStore projections (AudioManager reads their
 * columns by index, so the order matters), the preference keys and values the settings screen
 * stores, and the fixed user options.
 */
public class Constants {

	// 0 album, 1 album id, 2 artist, 3 composer, 4 path, 5 display name, 6 duration, 7 title,
	// 8 year, 9 id
	public static final String[] allSongsprojection = {
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.COMPOSER,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.DISPLAY_NAME,
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.YEAR,
		MediaStore.Audio.Media._ID
	};

	// 0 title, 1 artist, 2 id, 3 album id
	public static final String[] minimalSongInfo = {
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ALBUM_ID
	};

	// 0 id, 1 album art, 2 artist, 3 first year, 4 last year, 5 number of songs, 6 album name
	public static final String[] allAlbumsProjection = {
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ALBUM_ART,
		MediaStore.Audio.Albums.ARTIST,
		MediaStore.Audio.Albums.FIRST_YEAR,
		MediaStore.Audio.Albums.LAST_YEAR,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS,
		MediaStore.Audio.Albums.ALBUM
	};

	// the screen the create playlist option opens (settings: values)
	public static final String CREATE_PLAYLIST_DEFAULT_VIEW = "create_playlist_default_view";
	public static final String CREATE_PLAYLIST_DEFAULT_VIEW_CHOOSE = "choose";
	public static final String CREATE_PLAYLIST_DEFAULT_VIEW_NORMAL = "normal";
	public static final String CREATE_PLAYLIST_DEFAULT_VIEW_FOLDER = "folder";
	public static final String CREATE_PLAYLIST_DEFAULT_VIEW_SMART = "smart";

	// the action of a shake (settings: values_shake_actions)
	public static final String USER_OPTIONS_SHAKE_ACTION_NEXT_SONG = "next";
	public static final String USER_OPTIONS_SHAKE_ACTION_PREV_SONG = "prev";
	public static final String USER_OPTIONS_SHAKE_ACTION_PAUSE_SONG = "pause";

	// the size of the song list's options buttons (settings: values_dimension_buttons_playlist)
	public static final String USE_SMALL_SIZE_FOR_OPTIONS_BUTTONS = "small";

	// a see-through dark behind the overlays, dark enough to keep their text readable
	public static final int TRANSPARENT_COLOR = Color.argb(200, 0, 0, 0);

	public static final int USER_OPTIONS_ALERT_SECONDS = 5;
	public static final boolean USER_OPTIONS_STOP_ANIMATION = false;
	public static final boolean USER_OPTIONS_STOP_VIBATION = false;
	public static final boolean USER_OPTIONS_SHOW_CONTROL_NOTIFICATION = true;
}

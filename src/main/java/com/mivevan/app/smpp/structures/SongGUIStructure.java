package com.mivevan.app.smpp.structures;

import com.mivevan.app.smpp.music.Song;

/**
 * One row of the song list: the song and whether its options menu is shown.
 */
public class SongGUIStructure {
	public Song song;
	public boolean showOptionsMenu;

	public SongGUIStructure(Song song, boolean showOptionsMenu) {
		this.song = song;
		this.showOptionsMenu = showOptionsMenu;
	}
}

package com.mivevan.app.smpp.structures;

/**
 * A playlist's name and how many songs it has.
 */
public class PlaylistInfoStruct {
	public String playlistName;
	public int playlistSongsCount;
}

package com.mivevan.app.smpp.structures;

import com.mivevan.app.smpp.music.Artist;

/**
 * An artist of the smart playlist's artist list and whether it is ticked.
 */
public class CheckedArtistStruct {
	public Artist artist;
	public boolean isChecked;
}

package com.mivevan.app.smpp.structures;

import com.mivevan.app.smpp.music.Album;

/**
 * An album of the smart playlist's album list and whether it is ticked.
 */
public class CheckedAlbumStruct {
	public Album album;
	public boolean isChecked;
}

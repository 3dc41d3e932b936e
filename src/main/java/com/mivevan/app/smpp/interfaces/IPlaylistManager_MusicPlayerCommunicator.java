/*
 * Supplies the next song id and deletes songs by id.
 */
package com.mivevan.app.smpp.interfaces;

public interface IPlaylistManager_MusicPlayerCommunicator 
{
	public int getNextSongId();
	public void deleteSong(int songID);

}

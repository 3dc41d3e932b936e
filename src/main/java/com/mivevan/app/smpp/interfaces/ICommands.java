/*
 * Lets callers request that the song with a given id be played.
 */
package com.mivevan.app.smpp.interfaces;

public interface ICommands 
{
	public void playSong(int id);
}

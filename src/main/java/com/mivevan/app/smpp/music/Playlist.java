package com.mivevan.app.smpp.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.util.Log;

import java.util.ArrayList;

/** 
 * This class represents a playlist: real playlist or album/artist/genre/custom one. 
 */
public class Playlist {
	/**
	 * Holds an in-memory list of songs and a current position for next/prev navigation. MediaStore
	 * playlist rows are reached by name through the playlist ID.
	 */
	private String TAG = "Playlist";
	private String name;
	private int songsCount;
	private String data;
	protected int currentSongPosition;
	private Context context;
	protected ArrayList<Song> songsIDList;
	protected AudioManager audioManager;
	private long playlistID;
	private boolean playlistAlreadyExists = false;

	/**
	 * Playlist empty constructor. It just initializes the current position in a songsIDList to 0 and make the song IDs list empty. 
	 * 
	 * @param context_ Android context of an activity.
	 */
	public Playlist(Context context_){
		name = "";
		songsIDList = new ArrayList<Song>();
		this.context = context_;
		this.currentSongPosition = 0;
		audioManager = new AudioManager(context_);
		songsCount = 0;
		// -1 marks a playlist with no MediaStore row. In that state save creates the row and load
		// falls back to all songs.
		playlistID = -1;

	}

	/**
	 * Create a Playlist object given the name of the playlist as a string "name". 
	 * 
	 * @param name_ Playlist name
	 * @param context_ Android context of an activity
	 */
	public Playlist(String name_, Context context_) {
		name = name_;
		songsIDList = new ArrayList<Song>();
		this.context = context_;
		this.currentSongPosition = 0;
		audioManager = new AudioManager(context_);
		songsCount = 0;
		playlistID = AudioManager.getPlaylistIDByName(name_, context);

	}


	/**
	 * Creates an object of Playlist whose ID is looked up by the playlist name.
	 * 
	 * @param name_ Playlist name.
	 * @param context_ Android context.
	 * @param ID_ Playlist ID (not used; the ID is taken from the name).
	 */
	public Playlist(String name_, Context context_, int ID_) {
		name = name_;
		songsIDList = new ArrayList<Song>();
		this.context = context_;
		audioManager = new AudioManager(context);
		this.currentSongPosition = 0;
		songsCount = 0;
		// ID_ is ignored here; the ID always comes from the lookup by name.
		playlistID = AudioManager.getPlaylistIDByName(name_, context);

	}

	/**
	 * Create a Playlist object given the name of the playlist as a String "name" and a list of songs "songIDList_". 
	 * 
	 * @param name Playlist name.
	 * @param context_ Android context of a current activity.
	 * @param songIDList_ ArrayList of songs to be saved in this playlist.
	 */
	public Playlist(String name, Context context_, ArrayList<Song> songIDList_){
		this.name  = name;
		// The caller's list object is kept as the playlist's list, not copied. songsCount stays 0
		// until save or setSongsCount runs.
		this.songsIDList = songIDList_;
		this.context = context_;
		this.currentSongPosition = 0;
		audioManager = new AudioManager(context);

		songsCount = 0;
		playlistID = AudioManager.getPlaylistIDByName(name, context);

	}

	/**
	 * Saves the playlist with the given name.
	 * 
	 * @return	the status of the method: true or false.
	 */
	public boolean save() {
		ContentResolver resolver = context.getContentResolver();
		// Both branches cache the list size in songsCount before writing, and both return true
		// whatever the resolver does.
		if (playlistID==-1) {

			//the playlist does not exists in the database 
			songsCount = songsIDList.size();
			//first step: create the playlist

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

			//second step: add all the songs to this playlist
			// query the database to finish the playlist operation
			// 1. get the Uri for the songs table
			// 2. get the play order value and start adding
			// songs from there
			// 3. call bulkInsert on the resolver
			playlistID = AudioManager.getPlaylistIDByName(name, context);
			values.clear();

			ContentValues[] idsValues = new ContentValues[songsIDList.size()];
			String[] cols = new String[] { "count(*)" };
			Uri audioPlaylistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);

			Cursor cur = resolver.query(audioPlaylistUri, cols,null, null, null);
			cur.moveToFirst();
			// The member count gives the first play order, so new rows follow any existing
			// members. For a fresh playlist the base is 0, and three songs get play orders 0, 1
			// and 2.
			int base = cur.getInt(0);

			cur.close();
			for (int i = 0; i < songsIDList.size(); i++) {
				idsValues[i] = new ContentValues();
				int songID_ = songsIDList.get(i).getId();
				idsValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
				idsValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(songID_));
			}

			resolver.bulkInsert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), idsValues);

		} else {
			//delete the old playlist and create a new one with the new content
			Uri deleteUri = Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "/" + playlistID);
			// The old row is deleted and a new one inserted, so the playlist ID changes on every
			// save of an existing playlist.
			resolver.delete(deleteUri, null, null);

			songsCount = songsIDList.size();
			//first step: create the playlist
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

			//second step: add all the songs to this playlist
			// query the database to finish the playlist operation
			// 1. get the Uri for the songs table
			// 2. get the play order value and start adding
			// songs from there
			// 3. call bulkInsert on the resolver
			playlistID = AudioManager.getPlaylistIDByName(name, context);
			values.clear();

			ContentValues[] idsValues = new ContentValues[songsIDList.size()];
			String[] cols = new String[] { "count(*)" };
			Uri audioPlaylistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);

			Cursor cur = resolver.query(audioPlaylistUri, cols,null, null, null);
			cur.moveToFirst();
			int base = cur.getInt(0);

			cur.close();
			for (int i = 0; i < songsIDList.size(); i++) {
				idsValues[i] = new ContentValues();
				int songID_ = songsIDList.get(i).getId();
				idsValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
				idsValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(songID_));
			}

			resolver.bulkInsert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), idsValues);

		}



		return true;

	}

	/**
	 * Loads the playlist with the given name.
	 * 
	 * @return	the status of the method: true or false.
	 */
	public boolean load() {
		this.currentSongPosition=0;
		// "All Your Songs" is a reserved name that always loads every song. Unlike Album.load,
		// this replaces the list object, so earlier references returned by getSongsIDList no
		// longer track it.
		if (name.equals("All Your Songs")) {
			songsIDList = audioManager.getAllSongs();
		} else if (playlistID != -1) {
			songsIDList = audioManager.getSongsForPlaylistID(playlistID);			
		} else {
			Toast.makeText(context, "Cannot find playlist "+name+"! Now I will load all songs...", Toast.LENGTH_LONG).show();
			songsIDList = audioManager.getAllSongs();
			// After the fallback the playlist is renamed, so a later save would write under "All
			// Your Songs".
			name = "All Your Songs";
		}

		return true;
	}

	/**
	 * Retrieve the number of songs in the playlist.
	 * 
	 * @return Returns the number of songs in the playlist
	 */
	public int getSongsCountFromDB() {
		// This refreshes the cached count that getSongsCount returns.
		songsCount = audioManager.getSongCountForPlaylist(playlistID);
		return songsCount;
	}

	/**
	 * Debug method. You never know when you need it :)
	 * 
	 */
	public void printAllSongs() {
		for (int i = 0; i < songsIDList.size(); i++) {
			Log.e(TAG,"printAllSongs(): pos: "+i+" songID: "+songsIDList.get(i));
		}
	}

	/**
	 * Add a song ID to the current playlist.
	 * 
	 * @param songID - song ID to be added to this playlist
	 * @param isAddedFromUser - boolean to indicate whether this song has been added by the user.
	 */
	public boolean addSong(int songID, boolean isAddedFromUser) {
		boolean addStatus = true;
		//check if the song is in the playlist, if not then add it
		for (int i = 0; i < songsIDList.size(); i++) {
			if (songsIDList.get(i).getId()==songID) {
				// A duplicate ID returns false and leaves both the list and the database
				// unchanged.
				addStatus = false;
				return addStatus;
			}
		}

		// The song is added in memory before the database write, and songsCount is not updated
		// here.
		songsIDList.add(new Song(songID));

		// query the database to add a new song (do not delete and recreate another playlist)
		// 1. get the Uri for the songs table
		// 2. get the play order value and start adding
		// songs from there
		// 3. call insert on the resolver

		ContentResolver resolver = context.getContentResolver();
		playlistID = AudioManager.getPlaylistIDByName(name, context);

		ContentValues idsValues = new ContentValues();
		String[] cols = new String[] { "count(*)" };
		Uri audioPlaylistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);

		Cursor cur = resolver.query(audioPlaylistUri, cols,null, null, null);
		cur.moveToFirst();
		int base = cur.getInt(0);

		cur.close();

		// The play order is the member count plus one, so with 4 members the new row gets play
		// order 5.
		idsValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + 1));
		idsValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(songID));
		resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID),idsValues);

		if (isAddedFromUser) {
			// Only songs the user adds raise the rating, by 3.
			audioManager.updateRateBy(3, songID);
		}
		return addStatus;
	}

	/**
	 * Get the current index in the songsIDList.
	 * 
	 * @return An integer that represents the current index in the songIDList.
	 */
	public int getCurrentSongPosition() {
		return currentSongPosition;
	}

	/**
	 * Get the name of this playlist.
	 * 
	 * @return A string with the name of this playlist.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the list of songs that are saved in this playlist.
	 * 
	 * @return An ArrayList<Song> that represents the songs in this playlist
	 */
	public ArrayList<Song> getSongsIDList() {
		return songsIDList;
	}

	/**
	 * Return the list of song IDs in this playlist as an array of int.
	 * 
	 * @return An array of int with all the songs' ID.
	 */
	public int[] getSongsList() {
		int[] vect = new int[songsIDList.size()];


		for (int i = 0; i < songsIDList.size(); i++) {
			vect[i] = songsIDList.get(i).getId();
		}
		return vect;
	}

	/**
	 * Set the name of the playlist.
	 * 
	 * @param name_ - the new name
	 */
	public void setName(String name_) {
		name = name_;
	}

	/**
	 * Get the first song ID in the songsIDList and move the current position to it.
	 * 
	 * @return the song ID of the first song or "-1" if the playlist is empty.
	 */
	public int getFirstSongID() {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {
			// This resets the position as well as returning the first ID. The wrap-around in the
			// navigation methods relies on that reset.
			currentSongPosition = 0;
			songID_ = songsIDList.get(0).getId();
		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}


		return songID_;
	}

	/**
	 * Get the last song ID in the songsIDList and move the current position to it.
	 * 
	 * @return the song ID of the last song or "-1" if the playlist is empty.
	 */
	public int getLastSongID() {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {
			currentSongPosition = songsIDList.size()-1;
			songID_ = songsIDList.get(currentSongPosition).getId();
		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}


		return songID_;
	}

	/**
	 * Get the next song ID in the songsIDList.
	 * 
	 * @return the song ID of the next song relative to the current one, the first song when the end is passed, or "-1" if the playlist is empty.
	 */
	public int getNextSongID(boolean isClicked, int currentSong) {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {

			Log.e("getNextSongID:","FromUser: "+isClicked+" currentSongID: "+currentSong);
			try {
				// Past the end, get throws and the position wraps to 0. With 3 songs at position
				// 2, the next call lands on index 0. The rating bump is skipped on a wrap.
				currentSongPosition++;
				songID_ = songsIDList.get(currentSongPosition).getId();
				if (isClicked) {
					// The rating goes to the song being left (currentSong), not the one returned.
					audioManager.updateRateBy(3, currentSong);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				songID_ = getFirstSongID();
			}

		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}


		return songID_;
	}

	/**
	 * Get the prev song ID in the songsIDList.
	 * 
	 * @return the song ID of the prev song relative to the current one, the last song when the start is passed, or "-1" if the playlist is empty.
	 */
	public int getPrevSongID(boolean isClicked, int currentSong) {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {
			Log.e("getPrevSongID:","FromUser: "+isClicked+" currentSongID: "+currentSong);
			try {
				// Below index 0, get throws and the position wraps to the last song.
				currentSongPosition--;
				songID_ = songsIDList.get(currentSongPosition).getId();
				if (isClicked) {
					audioManager.updateRateBy(3, currentSong);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				songID_ = getLastSongID();
			}

		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}

		return songID_;
	}

	/**
	 * Set the songsIDList as an empty list of IDs.
	 */
	public void empty() {
		this.currentSongPosition = 0;
		songsIDList.clear();

	}

	/**
	 * Setter for the songs IDs songsIDList.
	 * 
	 * @param songsIDList_ - new songs IDs list as an integer vector.
	 */
	public void setSongIDsList(int[] songsIDList_) {
		songsIDList.clear();
		for (int i = 0; i < songsIDList_.length; i++) {
			songsIDList.add(new Song(songsIDList_[i]));
		}

	}

	/**
	 * Getter for the song ID at position in songIDsList.
	 * 
	 * @param pos - index in songsIDList
	 * @return the songID located at pos index position in songsIDList.
	 */
	public int getSongIdAt(int pos, boolean isClicked) {
		int songID_ = -1;
		int tempPos = currentSongPosition;
		if (!songsIDList.isEmpty()) {

			try {
				songID_ = songsIDList.get(pos).getId();
				currentSongPosition = pos;
				if (isClicked) {
					audioManager.updateRateBy(3, songID_);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				// The restore is then overridden by getFirstSongID, so an invalid pos returns the
				// first ID with the position at 0.
				currentSongPosition = tempPos;
				songID_ = getFirstSongID();
			}
		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}

		return songID_;
	}

	/**
	 * Getter for the song at position in songIDsList.
	 * 
	 * @param pos - index in songsIDList
	 * @return the song located at pos index position in songsIDList.
	 */
	public Song getSongAt(int pos, boolean isClicked) {
		int songID_ = -1;
		int tempPos = currentSongPosition;
		Song song_ = null;
		if (!songsIDList.isEmpty()) {

			try {
				songID_ = songsIDList.get(pos).getId();
				currentSongPosition = pos;
				if (isClicked) {
					// The rating is raised before the song is fetched. An invalid pos returns null
					// and leaves the position as it was.
					audioManager.updateRateBy(3, songID_);
				}
				song_ = audioManager.getSongWithID(songID_);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				currentSongPosition = tempPos;
			}
		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}

		return song_;
	}

	/**
	 * Moves the current position to the song with the given ID and raises its playing count.
	 * Falls back to the first song when the ID is not in the list.
	 */
	public int getSongWithID(int songID_LongClick) {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {
			for (int i=0;i<songsIDList.size();i++) {
				if (songsIDList.get(i).getId()==songID_LongClick) {
					currentSongPosition = i;
					// A match raises the playing count by 2, which deleteSong reverses. An ID that
					// is not in the list returns the first song without changing any count.
					audioManager.updatePlayingCount(audioManager.getPlayingCount(songID_LongClick) + 2, songID_LongClick);
					songID_ = songID_LongClick;
					return songID_;
				}	
			}
			songID_ = getFirstSongID();
		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}

		return songID_;
	}

	/**
	 * Reloads the current song IDs of this playlist from the database without changing the current position.
	 */
	public void reload() {
		int tempPosition = currentSongPosition;
		load();
		// load resets the position to 0, so it is restored afterwards. If the list shrank, the
		// position can be past the end until the next/prev methods wrap it.
		currentSongPosition = tempPosition;
	}

	/**
	 * Removes the specified song ID from the songsIDList and lowers its playing count.
	 * 
	 * @param currentSongID - The ID of the song to be removed.
	 * @result boolean <br> - "false" - in case that the songID was not found in the Playlist songsIDList. <br> - "true" - in case that the song was successfully deleted from the Playlist songsIDList.
	 */
	public boolean deleteSong(int currentSongID) {
		boolean result = false;
		int i;
		for (i=0;i< songsIDList.size();i++) {
			if (songsIDList.get(i).getId()==currentSongID) {
				// Only the first match is removed, and only from memory. The MediaStore playlist
				// keeps the song until save rewrites it.
				audioManager.updatePlayingCount(audioManager.getPlayingCount(currentSongID) - 2, currentSongID);
				songsIDList.remove(i);
				result = true;
				return result;
			}
		}
		return result;
	}

	/**
	 * Get the ID of the next song in the songsIDList;
	 * 
	 * @return An integer1 representing the ID of the next song in the songsIDList. <br><br>
	 * 	Integer1  = currentSongPosition + 1 < songsIDList.size() ? songsIDList.get(currentSongPosition + 1) : songsIDList.get(0)
	 */
	public int getNextSongID() {
		int songID_ = -1;
		if (!songsIDList.isEmpty()) {
			try {
				// This peeks without moving the position. At the last index it returns the first
				// ID.
				int nextPosition = currentSongPosition+1;
				songID_ = songsIDList.get(nextPosition).getId();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				songID_ = songsIDList.get(0).getId();
			}

		} else {
			Toast.makeText(context, "Playlist "+name+" is empty!", Toast.LENGTH_SHORT).show();
		}

		return songID_;
	}

	/**
	 * Replaces the songsIDList with the songs found for the given file paths.
	 * 
	 * @param songs The collection of song paths 
	 */
	public void setSongIDs(ArrayList<String> songs) {
		// This replaces the list object instead of filling it, and leaves the position as it was.
		songsIDList = audioManager.getSongIDsByPaths(songs);
	}

	/**
	 * Returns the number of songs that are in this playlist.
	 * 
	 * @return int1 songsSize () where 0<=int1
	 */
	public int getSongsCount() {
		// This is the cached count, not the list size. It changes only in save,
		// getSongsCountFromDB and setSongsCount.
		return songsCount;
	}

	/**
	 * Set the playlist ID of the current Playlist.
	 */
	public void setID(long playlistID_) {
		this.playlistID = playlistID_;
	}

	/**
	 * Set the number of the songs in this playlist from DB.
	 */
	public void setSongsCount(int songsCount_) {
		songsCount = songsCount_;
	}

	/**
	 * Set the data string of this playlist. 
	 * 
	 */
	public void setData(String data_) {
		data = data_;

	}

	public long getID() {
		return playlistID;
	}

	public void setPosition(int currentPosition) {
		// No bounds check is done here. An out-of-range position is handled later by the try/catch
		// in the navigation methods.
		this.currentSongPosition = currentPosition;		
	}



}

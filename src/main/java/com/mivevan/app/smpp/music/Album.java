package com.mivevan.app.smpp.music;

import android.content.Context;

import com.mivevan.app.smpp.gui.AlbumArtImageView;

/**
 * An album is a playlist whose songs are looked up by album ID rather than by playlist name. The
 * album name is stored apart from the playlist name, and only the constructors that take a name
 * set both.
 */
public class Album extends Playlist {

	private String TAG = "Album";
	private long ID;
	private String albumArtPath;
	private String albumArtist;
	private int firstYear;
	private int lastYear;
	private int numberOfSongs;
	private String albumName;
	private Context context;
	private Object tag;

	public Album(Context context) {
		super(context);
		ID = -1;
		albumArtPath = null;
		albumArtist = "unknown";
		firstYear = 0;
		lastYear = 0;
		numberOfSongs = 0;
		albumName = "";
		this.context = context;
	}

	/**
	 * super(context) leaves the inherited playlist ID at -1. This class reports its own album ID
	 * through getID instead.
	 */
	public Album(Context context, int iD, String albumName, String albumArtPath, String artist, int firstYear, int lastYear, int numberOfSongs) {
		super(context);
		super.setName(albumName);
		this.ID = iD;
		this.albumArtPath = albumArtPath;
		this.albumArtist = artist;
		this.firstYear = firstYear;
		this.lastYear = lastYear;
		this.numberOfSongs = numberOfSongs;
		this.albumName = albumName;
		this.context = context;
	}

	public Album(Context context, long albumID) {
		super(context);
		this.ID = albumID;
		this.albumArtPath = null;
		this.albumArtist = "unknown";
		this.firstYear = 0;
		this.lastYear = 0;
		this.numberOfSongs = 0;
		this.albumName = "unknown";
		this.context = context;
	}

	public Album(Context context, String name, long id) {
		super(context);
		super.setName(name);
		this.ID = id;
		this.albumArtPath = null;
		this.albumArtist = "unknown";
		this.firstYear = 0;
		this.lastYear = 0;
		this.numberOfSongs = 0;
		this.albumName = name;
		this.context = context;
	}

	/** 
	 * Loads the songs of this album into the object. 
	 * @return 		the status of the method: true or false.
	 */ 
	@Override
	public boolean load() {

		// The list is refilled in place, so a reference taken earlier from getSongsIDList sees the
		// new songs. The method returns true even when the album has no songs.
		this.songsIDList.clear();

		for (Song s : audioManager.getSongsForAlbum(ID)) {
			this.songsIDList.add(s);
		}
		this.currentSongPosition = 0;
		return true;
	}

	/**
	 * Sets the ID of the album.
	 * 
	 * @param iD - the integer which represents the new album ID.
	 */
	public void setID(int iD) {
		// The int is widened into the long ID field.
		ID = iD;
	}

	/**
	 * Sets the path to the album art.
	 * 
	 * @param albumArtPath - the string name that contains the path to the album art.
	 */
	public void setAlbumArtPath(String albumArtPath) {
		this.albumArtPath = albumArtPath;
	}

	/**
	 * Sets the album artist.
	 * 
	 * @param artist_name - string name, the name of the artist
	 */
	public void setArtist(String artist_name) {
		// This writes the same field as setAlbumArtist, and getArtist and getAlbumArtist read that
		// same value.
		albumArtist = artist_name;		
	}

	/**
	 * Sets the first year of the album.
	 * 
	 * @param firstYear - integer, the year.
	 */
	public void setFirstYear(int firstYear) {
		this.firstYear = firstYear;
	}

	/**
	 * Sets the last year of the album.
	 * 
	 * @param lastYear - integer, the year.
	 */
	public void setLastYear(int lastYear) {
		this.lastYear = lastYear;
	}

	/**
	 * Sets the number of songs that this album has.
	 * 
	 * @param numberOfSongs - the number of songs.
	 */
	public void setNumberOfSongs(int numberOfSongs) {
		this.numberOfSongs = numberOfSongs;
	}

	/**
	 * Sets the name of the album.
	 * 
	 * @param albumName - the name of the album.
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * Sets the name of the album artist.
	 * 
	 * @param albumArtist - the name of the album artist.
	 */
	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	/**
	 * Get the ID of the album.
	 * 
	 * @return 		a long that represents the album ID.
	 */
	@Override
	public long getID() {
		// Callers of getID get the album ID. Playlist methods such as load and save read the
		// inherited playlist ID field instead, which this class never sets.
		return ID;
	}

	/** 
	 * Get the path to the album art.
	 * 
	 * @return	the string with the path.
	 */
	public String getAlbumArtPath() {
		return albumArtPath;
	}

	public String getArtist() {
		return albumArtist;
	}

	public int getFirstYear() {
		return firstYear;
	}

	public int getLastYear() {
		return lastYear;
	}

	public int getNumberOfSongs() {
		return numberOfSongs;
	}

	public String getAlbumName() {
		return albumName;
	}

	@Override
	public String toString() {
		// The album name is not included in this text.
		return "--------------------Album------------------"
		+ "\nAlbum ID: " + this.ID
		+ "\nAlbum Art Path: " + this.albumArtPath
		+ "\nAlbum Artist: " +  this.albumArtist
		+ "\nAlbum First Year: " + this.firstYear
		+ "\nAlbum Last Year: " + this.lastYear
		+ "\nAlbum Number of Songs: " + this.numberOfSongs;
	}

	/**
	 * Set the AlbumArtImageView object as the tag of this Album.
	 * 
	 * @param albumArt
	 */
	public void setTag(AlbumArtImageView albumArt) {
		// The view is stored as Object, so callers of getTag must cast it back.
		tag = albumArt;
	}

	public Object getTag() {
		return this.tag;
	}


}

/*
 * Holds one song's data for lists and playback, filled through setters from the MediaStore and,
 * through setInfo, from the app's own database. hasInfo tells the two stages apart: until setInfo
 * runs, favorite, ignored, play count and rate keep Java's defaults and the color tag stays -1.
 */
package com.mivevan.app.smpp.music;

/**
 * Holds one song: the MediaStore details (id, title, artist, album, path, ...) and, once setInfo
 * is called, the details kept in the smpp database (favorite, ignored, played count, rate and
 * color tag).
 */
public class Song {

	private int id;
	private String title;
	private String artist;
	private String composer;
	private String displayName;
	private String path;
	/**
	 * Starts as an empty string rather than null, so getAlbumName returns null only after
	 * setAlbumName is given null.
	 */
	private String albumName = "";
	private long albumId;
	private int duration;
	private int year;
	private String imagePath = "-1";
	private boolean favorite;
	private boolean ignored;
	private int playCount;
	private int rate;
	private int colorTag = -1;
	private boolean hasInfo = false;

	/**
	 * A song made this way has id -1 until setId is called.
	 */
	public Song() {
		this.id = -1;
	}

	public Song(int id) {
		this.id = id;
	}

	/**
	 * Takes over the database details of the song.
	 */
	public void setInfo(SongInfo info) {
		// Only the database fields are taken; the album name that SongInfo also holds is not
		// copied, so albumName keeps its MediaStore value.
		this.favorite = info.isFavorite();
		this.ignored = info.isIgnored();
		this.playCount = info.getPlayedCount();
		this.rate = info.getRateInfo();
		this.colorTag = info.getColorTag();
		// Nothing in the class sets this back to false, so later setters change single fields
		// while hasInfo stays true.
		this.hasInfo = true;
	}

	/**
	 * @return true when the database details were given with setInfo
	 */
	public boolean hasInfo() {
		return hasInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getColorTag() {
		return colorTag;
	}
}

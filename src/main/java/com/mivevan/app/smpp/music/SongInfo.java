package com.mivevan.app.smpp.music;

/**
 * The details of a song that the smpp database keeps. The empty constructor gives a song that
 * was never played, rated or marked.
 */
public class SongInfo {

	private String albumName;
	private int colorTag;
	private boolean favorite;
	private boolean ignored;
	private int playedCount;
	private int rate;

	public SongInfo() {
		this("no album", -1, false, false, 0, 0);
	}

	public SongInfo(String albumName, int colorTag, boolean favorite, boolean ignored, int playedCount, int rate) {
		this.albumName = albumName;
		this.colorTag = colorTag;
		this.favorite = favorite;
		this.ignored = ignored;
		this.playedCount = playedCount;
		this.rate = rate;
	}

	public int getColorTag() {
		return colorTag;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public int getPlayedCount() {
		return playedCount;
	}

	public int getRateInfo() {
		return rate;
	}
}

/*
 * Keeps the playlist the player is on, a queue of song IDs the user added, and a smart selector
 * that mixes in high-rated songs. Each of getPrevSong, getNextSong, getFirstSong and getLastSong
 * takes the head of the queue first. If the queue is empty and the selector is enabled and returns
 * a nonzero ID, that ID is used, and only otherwise is the current playlist asked. Saved playlists
 * are files in the app's private storage, listed and deleted through the Context. The constructor
 * starts the selector's background load, so early calls fall back to the playlist until that load
 * finishes.
 */
package com.mivevan.app.smpp.managers;

import android.content.Context;

import com.mivevan.app.smpp.interfaces.IPlaylistManager_MusicPlayerCommunicator;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class PlaylistManager implements IPlaylistManager_MusicPlayerCommunicator {

	private String TAG = "PlaylistManager";
	private Playlist currentPlaylist;
	private Context context;

	private HashMap<Integer, Playlist> playlistsCube = new HashMap<Integer, Playlist>();
	private int currentPlaylistSide = 0;

	/**
	 * IDs queued by the user, served first in insertion order; each navigation call that finds it
	 * non-empty removes its head.
	 */
	private Queue<Integer> queue;
	/**
	 * Last value from the selector; 0 means it made no pick on that call.
	 */
	private int songFromSelector;

	private SongSelectorManager sselMAnager;
	private boolean enableSmartSelector = true;

	public PlaylistManager(Context context) {
		this.context = context;
		currentPlaylist = new Playlist("All Your Songs", this.context);
		sselMAnager = new SongSelectorManager(this.context);
		songFromSelector = 0;

		queue = new LinkedList<Integer>() {

            @Override
            public Integer poll() {
                return super.poll();
            }
        };
		
		// Starts the selector's one-time background load; while it runs, the selector returns 0.
		sselMAnager.loadData();
	}

	/**
	 * A non-negative albumID loads an Album, a negative one a saved playlist by name. The old
	 * playlist is emptied and replaced only after a successful load, so a failed load leaves the
	 * current one in place.
	 */
	public boolean loadPlaylist(String name, long albumID) {
		Playlist tempPls;
		if (albumID >= 0) {
			tempPls = new Album(context, name, albumID);
		} else {
			tempPls = new Playlist(name, context);
		}
		if (tempPls.load()) {
			currentPlaylist.empty();
			currentPlaylist = tempPls;
			playlistsCube.put(currentPlaylistSide, currentPlaylist);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves a new playlist without making it current; the print after a successful save lists the
	 * current playlist, not the new one.
	 */
	public boolean createPlaylist(String name, int[] songIDs) {
		Playlist tempPls = new Playlist(name, context);
		tempPls.setSongIDsList(songIDs);
		boolean saveFlag = tempPls.save();
		if (saveFlag) {
			printCurrentPlaylistSongs();
		}
		return saveFlag;
	}

	public void printCurrentPlaylistSongs() {
		currentPlaylist.printAllSongs();
	}

	public String[] getAllPlaylistsName() {
		return context.fileList();
	}

	public boolean deletePlaylist(String name) {
		return context.deleteFile(name);
	}

	public int getSongIdAt(int pos, boolean fromuser) {
		return currentPlaylist.getSongIdAt(pos, fromuser);
	}

	public Song getSongAt(int pos, boolean fromUser) {
		return currentPlaylist.getSongAt(pos, fromUser);
	}

	/**
	 * Queued and selector IDs ignore direction; only the playlist fallback steps back from
	 * currentSongID. Every call with an empty queue also advances the selector's step counter.
	 * Example: with queue [7, 3], two calls return 7 then 3, and the third reaches the selector.
	 */
	public int getPrevSong(boolean fromUser, int currentSongID) {
		int songID;
		if (!queue.isEmpty()) {
			songID = queue.poll();
		} else {
			if (enableSmartSelector) {// want to include selector
				songFromSelector = sselMAnager.getAnSongID();
				if (songFromSelector != 0) {
					songID = songFromSelector;
				} else {// didn't return selected song
					songID = currentPlaylist.getPrevSongID(fromUser,
							currentSongID);
				}
			} else {// don't want to include selector
				songID = currentPlaylist.getPrevSongID(fromUser, currentSongID);
			}
		}
		return songID;
	}

	public int getNextSong(boolean fromUser, int currentSongID) {
		int songID;
		if (!queue.isEmpty()) {
			songID = queue.poll();
		} else {
			if (enableSmartSelector) {// want to include selector
				songFromSelector = sselMAnager.getAnSongID();
				if (songFromSelector != 0) {
					songID = songFromSelector;
				} else {// didn't return selected song
					songID = currentPlaylist.getNextSongID(fromUser,
							currentSongID);
				}
			} else {// don't want to include selector
				songID = currentPlaylist.getNextSongID(fromUser, currentSongID);
			}
		}
		return songID;
	}

	/**
	 * Skips the queue and the selector and asks the playlist directly; getNextSongId uses it too.
	 */
	public int getNextSong() {
		return currentPlaylist.getNextSongID();
	}

	public int getFirstSong() {
		int songID;
		if (!queue.isEmpty()) {
			songID = queue.poll();
		} else {
			if (enableSmartSelector) {// want to include selector
				songFromSelector = sselMAnager.getAnSongID();
				if (songFromSelector != 0) {
					songID = songFromSelector;
				} else {// didn't return selected song
					songID = currentPlaylist.getFirstSongID();
				}
			} else {// don't want to include selector
				songID = currentPlaylist.getFirstSongID();
			}
		}
		return songID;
	}

	public int getLastSong() {
		int songID;
		if (!queue.isEmpty()) {
			songID = queue.poll();
		} else {
			if (enableSmartSelector) {// want to include selector
				songFromSelector = sselMAnager.getAnSongID();
				if (songFromSelector != 0) {
					songID = songFromSelector;
				} else {// didn't return selected song
					songID = currentPlaylist.getLastSongID();
				}
			} else {// don't want to include selector
				songID = currentPlaylist.getLastSongID();
			}
		}
		return songID;
	}

	public Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public int getSongWithID(int songID) {
		return currentPlaylist.getSongWithID(songID);
	}

	public int[] getPlaylistSongsID() {
		return currentPlaylist.getSongsList();
	}

	public void reloadCurrentPlaylist() {
		currentPlaylist.reload();

	}

	@Override
	public int getNextSongId() {
		return getNextSong();
	}

	/**
	 * Saves and then reloads so that the stored file and the in-memory list agree after the song
	 * is removed.
	 */
	@Override
	public void deleteSong(int songId) {
		currentPlaylist.deleteSong(songId);
		currentPlaylist.save();
		currentPlaylist.reload();
	}

	public IPlaylistManager_MusicPlayerCommunicator getCommunicator() {
		return this;
	}

	public void addToCurrentPlaylist(int songID, boolean fromUser) {
		currentPlaylist.addSong(songID, fromUser);
	}

	public int[] getHightRatedSongsIds() {
		return sselMAnager.getAllIDs();
	}

	public void reloadSelector() {
		sselMAnager.reload();
	}

	public int getSelectorLimit() {
		return sselMAnager.getLimit();
	}

	public int getSelectorSize() {
		return sselMAnager.getAllIDs().length;
	}

	public boolean isSelectorLoading() {
		return sselMAnager.isLoading();
	}

	/**
	 * Unlike deleteSong, saves and reloads only when the playlist reports that the song was
	 * removed.
	 */
	public boolean deleteSongFromPlaylist(int songID) {
		boolean deleteStatus = currentPlaylist.deleteSong(songID);
		if (deleteStatus) {
			currentPlaylist.save();
			currentPlaylist.reload();
		} else {
			Log.e(TAG, "deleteSongFromPlaylist()" + songID + " status: fail");
		}
		return deleteStatus;
	}

	public void addToQueue(int songID) {
		queue.add(songID);
	}

	public void removeFromQueue(int songID) {
		// Integer.valueOf makes this remove(Object), dropping the first entry equal to songID,
		// rather than remove(int), which would drop the element at index songID.
		queue.remove(Integer.valueOf(songID));
	}

	public void clearQueue() {
		queue.clear();
	}

	/**
	 * Copies the queue head first, which is the order navigation will play it in.
	 */
	public int[] getQueueSongs() {
		int[] tempArray = new int[queue.size()];
		int i = 0;
		Iterator<Integer> ii = queue.iterator();

		while (ii.hasNext()) {
			tempArray[i++] = ii.next();
		}
		return tempArray;
	}

	/**
	 * Disabling only skips the selector in navigation; its loading and reload still run.
	 */
	public void enableSmartSelector(boolean flag) {
		enableSmartSelector = flag;
	}

}

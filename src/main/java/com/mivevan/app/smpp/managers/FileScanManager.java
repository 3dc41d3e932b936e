package com.mivevan.app.smpp.managers;

import android.content.Context;
import android.os.Environment;

import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.structures.PlaylistInfoStruct;
import com.mivevan.app.smpp.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Lists, counts and recursively collects files through two replaceable filters, and builds a
 * path-keyed map of audio files on external storage.
 */
public class FileScanManager {

	private String TAG = "FileScanManager";
	private FileFilter fileFilter, fileCountFilter;
	private ArrayList<String> musicFiles;
	private Context context;
	private HashMap<File, Integer> hashMap;

	public FileScanManager(Context context) {
		this.context = context;
		musicFiles = new ArrayList<String>();
		hashMap = new HashMap<File, Integer>();
		// Both default filters accept every entry, so scans and counts include all files and
		// folders until setFileFilter or setFileCountFilter replaces them.
		fileFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return true;
			}
		};

		fileCountFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return true;
			}
		};
	}

	/**
	 * Every file in the app's private storage is treated as a playlist name; the song count comes
	 * from that playlist's database.
	 */
	public ArrayList<PlaylistInfoStruct> getPlaylistsInfo() {
		ArrayList<PlaylistInfoStruct> playlists = new ArrayList<PlaylistInfoStruct>();
		String[] files = context.fileList();
		for (String playlist : files) {
			PlaylistInfoStruct struct = new PlaylistInfoStruct();
			struct.playlistName = playlist;
			struct.playlistSongsCount = new Playlist(playlist, context).getSongsCountFromDB();
			playlists.add(struct);
		}
		return playlists;
	}

	public File[] scan(String path) {
		File scanDirectory = new File(path);
		File[] files = null;
		if (scanDirectory != null) {
			files = scanDirectory.listFiles(fileFilter);
			// a folder that cannot be read lists as null: it is shown empty
			if (files == null)
				files = new File[0];
		}
		return files;
	}

	public File[] scan(File scanDirectory) {
		File[] files = null;
		if (scanDirectory != null) {
			files = scanDirectory.listFiles(fileFilter);
			if (files == null)
				files = new File[0];
			Log.e(TAG, "files : " + files);
		}
		return files;
	}

	/**
	 * Returns 0 for a non-directory or a folder that cannot be read. Otherwise it counts only
	 * direct children accepted by fileCountFilter, so subfolders count too if the filter accepts
	 * them.
	 */
	public int getFilesCount(File file) {

		if (!file.isDirectory()) {
			return 0;// this is not diroctory
		} else {
			File[] files = file.listFiles(fileCountFilter);
			if (files == null)
				files = new File[0];
			Log.e(TAG, "In folderul " + file.getName() + " am gasit "
					+ files.length + " fisiere audio!");
			return files.length;
		}
	}

	/**
	 * Returns the shared musicFiles list, cleared on each call, so a list returned earlier changes
	 * on the next call. Paths are collected depth-first in source order.
	 */
	public ArrayList<String> getFilesFrom(ArrayList<File> source) {
		musicFiles.clear();
		for (int i = 0; i < source.size(); i++) {
			getFiles(source.get(i));
		}
		return musicFiles;
	}

	/**
	 * The filter is applied to directory entries too, so a filter that rejects folders also stops
	 * descent into them.
	 */
	private void getFiles(File file) {
		if (!file.isDirectory()) {// daca nu este director
			musicFiles.add(file.getAbsolutePath());// l-a adaugat in lista de
													// melodii
		} else {// daca este director
			File[] files = file.listFiles(fileFilter);// colectam fisierele
														// filtrate in el
			if (files == null)// un director care nu poate fi citit e gol
				files = new File[0];
			for (int i = 0; i < files.length; i++) {// il parcurgem
				if (files[i].isDirectory()) {// daca este director
					getFiles(files[i]);// il apelam recursiv
				} else {
					musicFiles.add(files[i].getAbsolutePath());// il adaugam la
																// lista de
																// melodii
				}
			}
		}
	}

	public void setFileFilter(FileFilter filter) {
		fileFilter = filter;
	}

	public void setFileCountFilter(FileFilter filter) {
		fileCountFilter = filter;
	}

	/**
	 * Rebuilds the map from the external storage root on every call and logs each entry.
	 */
	public void findDuplicate() {
		hashMap.clear();
		File file = Environment.getExternalStorageDirectory();
		fillHashMap(file);
		Log.e(TAG, "hashMap size is: " + hashMap.size());
		Set<Map.Entry<File, Integer>> set = hashMap.entrySet();
		Iterator<Map.Entry<File, Integer>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<File, Integer> entry = it.next();
			Log.e(TAG, "file: " + entry.getKey().getName() + " value: " + entry.getValue());
		}
	}

	/**
	 * File keys make the same path appear only once in the map.
	 */
	private void fillHashMap(File file) {
		if (!file.isDirectory()) {
			// daca nu este director il adaugam la hashMap-ul nostru
			hashMap.put(file, getHashCode(file));
		} else {
			// daca este director
			File[] files = file.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Folders must pass the filter, otherwise recursion would never go below the
					// starting folder.
					if (pathname.isDirectory()) {
						return true;
					} else {
						String path = pathname.getAbsolutePath();
						// The match is case-sensitive on the full path, so "a.mp3" passes but
						// "a.MP3" does not.
						if (path.endsWith(".mp3")
								|| path.endsWith(".aac")
								|| path.endsWith(".wav")) {
							return true;
						}
					}
					return false;
				}
			});
			if (files == null)// un director care nu poate fi citit e gol
				files = new File[0];

			for (int i = 0; i < files.length; i++) {// il parcurgem
				if (files[i].isDirectory()) {// daca este director
					fillHashMap(files[i]);// il apelam recursiv
				} else {
					// daca este fisier il adaugam la hashMap-ul nostru
					hashMap.put(files[i], getHashCode(files[i]));
				}
			}
		}
	}

	/**
	 * File.hashCode is derived from the pathname, so two entries get equal values only when their
	 * paths are equal.
	 */
	private int getHashCode(File file) {
		return file.hashCode();
	}
}

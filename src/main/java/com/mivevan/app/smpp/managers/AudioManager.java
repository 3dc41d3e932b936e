/*
 * Bridges Android's MediaStore audio tables and the app's own DatabaseManager store, turning
 * MediaStore cursor rows into Song, Album, Playlist and Artist objects. Per-song play counts,
 * ratings, favorite and ignore flags, and album-art paths are kept in the DatabaseManager. Most
 * methods open that shared connection, make their calls and close it again, so a helper that also
 * opens and closes it can end a caller's session early. Album art is looked up first in
 * MediaStore's ALBUM_ART column and otherwise in the stored paths, where "-1" marks an album known
 * to have no art. Every cursor is read by column position, so the projections in Constants must
 * keep the column order these methods expect.
 */
package com.mivevan.app.smpp.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.AlbumInfo;
import com.mivevan.app.smpp.music.Artist;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.music.SongInfo;
import com.mivevan.app.smpp.util.Constants;
import com.mivevan.app.smpp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single instance holds one DatabaseManager, whose open or closed state is shared by every
 * method below, so calls on one instance from several threads can close each other's connection.
 */
public class AudioManager {
	private static String TAG = "AudioManager";
	private ContentResolver contentResolver;
	private DatabaseManager dbManager;
	private Context context;
	/**
	 * Source URI for getAllArtists; the other queries name their tables inline.
	 */
	private final Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	
	
	/**
	 * The DatabaseManager is created here but not opened; each operation opens it on demand.
	 */
	public AudioManager(Context ctx){
		context = ctx;
		contentResolver = context.getContentResolver();
		dbManager = new DatabaseManager(context);
	}
	
	/**
	 * Returns null rather than a partial list when any RuntimeException occurs, such as a null
	 * cursor throwing on moveToFirst; the catch closes the cursor and, if still open, the
	 * database.
	 */
	public ArrayList<Album> getAllAlbums(){
		ArrayList<Album> albums = new ArrayList<Album>();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
			    Constants.allAlbumsProjection, 
			    null, 
			    null, 
			    null);
		
		try{
			c.moveToFirst();
			int numRows = c.getCount();
			dbManager.openDatabase();
			for(int i=0;i<numRows;i++){
				// Arguments come from Constants.allAlbumsProjection by position: 0 is the album
				// ID, 1 the art path, 2 the artist, 3 and 4 the first and last year, 5 the song
				// count and 6 is passed second.
				Album albumTemp = new Album(context ,c.getInt(0), c.getString(6), c.getString(1), c.getString(2), 
						c.getInt(3), c.getInt(4), c.getInt(5));
				// no album art in the media store: fall back to the stored path
				if(c.getString(1) == null){
					albumTemp.setAlbumArtPath(getAlbumArt(c.getInt(0)));
				}
				albums.add(albumTemp);				
				c.moveToNext();
			}
			c.close();
			dbManager.closeDatabaseManager();
			return albums;
		}catch(RuntimeException e){ 
			if(c != null)
				c.close();
			if(dbManager.isOpen())
				dbManager.closeDatabaseManager();
		
			return null;
		}
	}
	
	/**
	 * Starts from the stored ID-to-path map and fills it in from MediaStore for any album that has
	 * no entry or whose entry is null. A fetched path is also written back, so later calls only
	 * query MediaStore for albums still lacking a non-null entry. Example: stored {5:"/a.jpg"} and
	 * MediaStore IDs 5 and 9 give one ALBUM_ART query, for 9.
	 */
	public HashMap<Integer,String> getAllAlbumsArtAsHashMap(){
		HashMap<Integer,String> albumsArt = new HashMap<Integer,String>();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
			    new String[]{android.provider.MediaStore.Audio.Albums._ID},
			    null, 
			    null, 
			    null);

		// The database stays open through the loop so insertAlbumArtInfo sees it open and writes
		// without closing it; it is closed once at the end.
		dbManager.openDatabase();
		albumsArt = dbManager.getAllAlbumsArtAsHashMap();
		
		if(c != null){
			int numRows = c.getCount();
			c.moveToFirst();
			for(int i=0;i<numRows;i++){
				if(albumsArt.get(c.getInt(0)) == null){
					String tempPath = getAlbumArtFromMediaStore(c.getInt(0));
					albumsArt.put(c.getInt(0), tempPath);
					insertAlbumArtInfo(tempPath,c.getInt(0));
				}
				c.moveToNext();
			}
		}
		
		if(c != null)
			c.close();
		dbManager.closeDatabaseManager();
		return albumsArt;
	}
	
	/**
	 * Returns null when the cursor is null or the column holds no art; an ID with no matching row
	 * makes getString throw, since moveToFirst's result is not checked.
	 */
	private String getAlbumArtFromMediaStore(int albumID){
		String path = null;
		Cursor cAlbumArt = contentResolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
	    		 new String[]{MediaStore.Audio.Albums.ALBUM_ART},
	    		 android.provider.MediaStore.Audio.Albums._ID+"=" + albumID,
	    		 null,
	    		 null);
		if(cAlbumArt != null){
			cAlbumArt.moveToFirst();
			path = cAlbumArt.getString(0);
			cAlbumArt.close();
		}
		
		return path;
		
	}
	
	/**
	 * Returns null when no album has this ID: moveToFirst fails on the empty cursor, getInt then
	 * throws CursorIndexOutOfBoundsException, which the catch turns into null after logging.
	 */
	public Album getAlbumById(long albumID){		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
			    Constants.allAlbumsProjection, 
			    android.provider.MediaStore.Audio.Albums._ID+"="+albumID, 
			    null, 
			    null);
		
		Album tempAlbum;
		
		try{
			c.moveToFirst();
			tempAlbum = new Album(context ,c.getInt(0), c.getString(6), c.getString(1), c.getString(2), 
					c.getInt(3), c.getInt(4), c.getInt(5));
			c.close();
		}catch(RuntimeException e){
			Log.e(TAG, "getAlbumById("+albumID+"): cursor has no data!");
			if(c != null)
				c.close();
			return null;
		}
		
		
		return tempAlbum;
	}
	
	/**
	 * Writes every album row to the log at error level; a null cursor is not handled here.
	 */
	public void printAllAlbums(){		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
			    Constants.allAlbumsProjection, 
			    null, 
			    null, 
			    null);

		c.moveToFirst();
		int num = c.getCount();

		// Pre-decrementing num runs the body exactly getCount() times; a count of 0 skips it.
		while(--num >= 0){
			Log.e(TAG,"Album ID: "+c.getInt(0));
			Log.e(TAG,"Album Art: "+c.getString(1));
			Log.e(TAG,"Album Artist: "+c.getString(2));
			Log.e(TAG,"Album First Year: "+c.getInt(3));
			Log.e(TAG,"Album Last Year: "+c.getInt(4));
			Log.e(TAG,"Album Number of Songs: "+c.getInt(5));
			Log.e(TAG,"--------------------------------------------------");
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Columns of Constants.allSongsprojection are read by position: album name, album ID, artist,
	 * composer, file path, display name, duration, title, year, song ID. getSongWithID,
	 * getSongWithIDForRating, printAllSongs and printSongsForAlbum rely on the same order.
	 */
	public ArrayList<Song> getAllSongs(){
		ArrayList<Song> songsList = new ArrayList<Song>();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.allSongsprojection, 
			    null, 
			    null, 
			    null);
		
		c.moveToFirst();
		int num = c.getCount();
		Song tempSong;
		while(--num >= 0){
			tempSong = new Song();
			tempSong.setAlbumName(c.getString(0));
			tempSong.setAlbumId(c.getInt(1));
			tempSong.setArtist(c.getString(2));
			tempSong.setComposer(c.getString(3));
			tempSong.setPath(c.getString(4));
			tempSong.setDisplayName(c.getString(5));
			tempSong.setDuration(c.getInt(6));
			tempSong.setTitle(c.getString(7));
			tempSong.setYear(c.getInt(8));
			tempSong.setId(c.getInt(9));	
			songsList.add(tempSong);			
			c.moveToNext();
		}
		c.close();
		return songsList;
	}
	
	/**
	 * Looks up only the given song IDs and returns them sorted by ascending ID, not in the order
	 * of the array. When getAlbumArt is set, the album-art map is built before the empty-array
	 * check, so that work happens even for an empty array.
	 */
	public ArrayList<Song> getAllSongs(int[] ids,boolean getAlbumArt){
		ArrayList<Song> songsList = new ArrayList<Song>();
		
		HashMap<Integer,String> albumsArt = new HashMap<Integer, String>();
		
		String whereClause = new String();
		Cursor c;
		Song tempSong;
		
		if(getAlbumArt){
			albumsArt = getAllAlbumsArtAsHashMap();
		}
		
		if(ids.length == 0){
			return songsList;
		}else{
			// Joins the IDs with OR and adds no separator after the last one, e.g. {3, 8} becomes
			// "_id=3 OR _id=8".
			for(int i=0;i<ids.length;i++){
				if(i+1 >= ids.length){
					whereClause = whereClause + android.provider.MediaStore.Audio.Media._ID + "=" + ids[i];
				}else{
					whereClause = whereClause +android.provider.MediaStore.Audio.Media._ID + "=" + ids[i] +" OR ";
				}				
			}
		
			c = contentResolver.query(
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				    Constants.minimalSongInfo, 
				    whereClause, 
				    null, 
				    android.provider.MediaStore.Audio.Media._ID+" asc");
			
			// A null cursor shows a toast and returns the empty list instead of throwing.
			if(c == null){
				Toast.makeText(context, "SDcard is mounted! Try again after you unmount it!", Toast.LENGTH_LONG).show();
				return songsList;
			}
			
			c.moveToFirst();
			int num = c.getCount();
			for(int i=0;i<num;i++){
			
				tempSong = new Song();
				// Constants.minimalSongInfo is read by position as title, artist, song ID and
				// album ID.
				tempSong.setTitle(c.getString(0));
				tempSong.setId(c.getInt(2));
				tempSong.setArtist(c.getString(1));
				tempSong.setAlbumId(c.getInt(3));
				if(getAlbumArt){
					// An album with no entry in the map leaves the image path null.
					tempSong.setImagePath(albumsArt.get(c.getInt(3)));
				}
				songsList.add(tempSong);			
				c.moveToNext();
			}					
			c.close();
			return songsList;
		}
			
	}
	
	/**
	 * Returns an empty list rather than null when the cursor is null, logging the condition.
	 */
	public ArrayList<Integer> getAllSongIDs(){
		ArrayList<Integer> listIDs = new ArrayList<Integer>();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    new String[]{MediaStore.Audio.Media._ID}, 
			    null, 
			    null, 
			    null);			
		
		if(c != null){
			c.moveToFirst();
			int num = c.getCount();
			while(--num >= 0){		
				listIDs.add(c.getInt(0));
				c.moveToNext();
			}
			c.close();
			return listIDs;
		}else{
			Log.e(TAG, "sd card is mounted!");
			return listIDs;
		}
		
	}
	
	/**
	 * Only the keys of the database result are used; its values are dropped. Positions follow
	 * rank: keys {12, 40, 7}, best first, come back as {0:12, 1:40, 2:7}.
	 */
	public HashMap<Integer,Integer> getAllHighSongIDs(int limit,int minValue){
		HashMap<Integer,Integer> songsList = new HashMap<Integer,Integer>();
		HashMap<Integer,Integer> idList = new HashMap<Integer,Integer>();
		dbManager.openDatabase();
		songsList = dbManager.getHighSongs(limit,minValue);
		dbManager.closeDatabaseManager();
		// re-key the song IDs by their position
		for(int id : songsList.keySet()){
			// Using the growing map size as the key assigns 0, 1, 2... in the order the key set is
			// iterated.
			idList.put(idList.size(), id);
		}
		return idList;
	}

	/**
	 * Logs every column of every song at error level; like printAllAlbums it expects a non-null
	 * cursor.
	 */
	public void printAllSongs(){		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.allSongsprojection, 
			    null, 
			    null, 
			    null);

		c.moveToFirst();
		int num = c.getCount();

		while(--num >= 0){
			Log.e(TAG,"Song Album: "+c.getString(0));
			Log.e(TAG,"Song AlbumID: "+c.getInt(1));
			Log.e(TAG,"Song Artist: "+c.getString(2));
			Log.e(TAG,"Song Composer: "+c.getString(3));
			Log.e(TAG,"Song Data: "+c.getString(4));
			Log.e(TAG,"Song Display Name: "+c.getString(5));
			Log.e(TAG,"Song Duration: "+c.getInt(6));
			Log.e(TAG,"Song Title: "+c.getString(7));
			Log.e(TAG,"Song Year: "+c.getInt(8));
			Log.e(TAG,"Song ID: "+c.getInt(9));			
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * For each song row the database is opened and closed around its getSongInfo lookup, so a
	 * query on N songs makes N open/close pairs.
	 */
	public void printSongsForAlbum(int albumID){		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.allSongsprojection, 
			    "album_id=" + albumID, 
			    null, 
			    null);
		
		c.moveToFirst();
		int num = c.getCount();

		Song s;
		while(--num >= 0){	
			s = new Song();
			
			s.setAlbumName(c.getString(0));
			s.setAlbumId(c.getInt(1));
			s.setArtist(c.getString(2));
			s.setComposer(c.getString(3));
			s.setPath(c.getString(4));
			s.setDisplayName(c.getString(5));
			s.setDuration(c.getInt(6));
			s.setTitle(c.getString(7));
			s.setYear(c.getInt(8));
			s.setId(c.getInt(9));
			
			dbManager.openDatabase();
			dbManager.getSongInfo(s);
			dbManager.closeDatabaseManager();
			
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * The album ID is taken from the argument rather than the cursor, and a missing stored row is
	 * replaced by a default SongInfo, so every returned song has non-null info.
	 */
	public ArrayList<Song> getSongsForAlbum(long albumID){	
		ArrayList<Song> songs = new ArrayList<Song>();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.minimalSongInfo, 
			    "album_id=" + albumID, 
			    null, 
			    null);

		c.moveToFirst();
		int num = c.getCount();
		Song s;
		dbManager.openDatabase();
		while(--num >= 0){	
			s = new Song();
			
			s.setTitle(c.getString(0));
			s.setArtist(c.getString(1));
			s.setId(c.getInt(2));
			s.setAlbumId(albumID);
			
			SongInfo songInfo = dbManager.getSongInfo(s);
			
			if(songInfo == null){
				songInfo = new SongInfo();
			}
			
			s.setInfo(songInfo);
			
			songs.add(s);
			
			c.moveToNext();
		}
		c.close();
		dbManager.closeDatabaseManager();
		return songs;
	}
	
	/**
	 * Builds the full song, its stored info and an image path. If no row matches, the song is
	 * returned with only its defaults set, and the finally block still closes the cursor and the
	 * database.
	 */
	public Song getSongWithID(int songID){	
		Song tempSong;
		
		tempSong = new Song();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.allSongsprojection, 
			    "_id" + "=" + songID, 
			    null, 
			    null);
		
		try{
		c.moveToFirst();
		
		tempSong.setAlbumName(c.getString(0));
		tempSong.setAlbumId(c.getInt(1));
		tempSong.setArtist(c.getString(2));
		tempSong.setComposer(c.getString(3));
		tempSong.setPath(c.getString(4));
		tempSong.setDisplayName(c.getString(5));
		tempSong.setDuration(c.getInt(6));
		tempSong.setTitle(c.getString(7));
		tempSong.setYear(c.getInt(8));
		tempSong.setId(c.getInt(9));
		c.close();	
		
		dbManager.openDatabase();
		SongInfo songInfo = dbManager.getSongInfo(tempSong);
		tempSong.setInfo(songInfo);
		
		Cursor cAlbumArt = contentResolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
	    		 new String[]{MediaStore.Audio.Albums.ALBUM_ART},
	    		 android.provider.MediaStore.Audio.Albums._ID+"=" + tempSong.getAlbumId(),
	    		 null,
	    		 null);
		
		
		
		// Falls back to the stored path when MediaStore gives no cursor or a null art column; "-1"
		// is set when nothing is found either way.
		if(cAlbumArt == null){
			String path = getAlbumArt(tempSong.getAlbumId());
			
			if(path == null){
				tempSong.setImagePath("-1");
			}else{
				tempSong.setImagePath(path);
			}
			
		}else{
			cAlbumArt.moveToFirst();
			if(cAlbumArt.getString(0) == null){
				String path = getAlbumArt(tempSong.getAlbumId());
				if(path == null){
					tempSong.setImagePath("-1");
				}else{
					tempSong.setImagePath(path);
				}
			}else{
				tempSong.setImagePath(cAlbumArt.getString(0));
			}
			cAlbumArt.close();
		}
		
		}catch(CursorIndexOutOfBoundsException e){
			e.printStackTrace();
			return tempSong;
		}
		finally{
			c.close();
			dbManager.closeDatabaseManager();
		}

		
		
		return tempSong;
	}
	
	

	/**
	 * Reads the path through getAlbumArt, which records "-1" for an album with no stored entry and
	 * returns that marker, so a caller gets "-1" rather than null for an unknown album.
	 */
	public String getAlbumArtPathSafe(int albumID){
		dbManager.openDatabase();
		String path = getAlbumArt(albumID);
		
		if(path.equals("gdfhkdfkhndfkhdfs") && path.equals("-1")){
			
			Cursor cAlbumArt = contentResolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
		    		 new String[]{MediaStore.Audio.Albums.ALBUM_ART},
		    		 android.provider.MediaStore.Audio.Albums._ID+"=" + albumID,
		    		 null,
		    		 null);
			
			if(cAlbumArt == null){
				path = getAlbumArt(albumID);
				if(path == null){
					path = "-1";
				}
			}else{
				cAlbumArt.moveToFirst();
				if(cAlbumArt.getString(0) == null){
					path = getAlbumArt(albumID);
					if(path == null){
						path = "-1";
					}
				}else{
					path = cAlbumArt.getString(0);
					updateAlbumImage(cAlbumArt.getString(0), albumID);
				}
			}
			dbManager.closeDatabaseManager();
		}		
		return path;
	}
	
	/**
	 * Same lookup as getSongWithID, but returns null instead of a default-filled song when the ID
	 * matches nothing. The stored-path fallback is used as given, so the image path can be the
	 * "-1" marker from getAlbumArt.
	 */
	public Song getSongWithIDForRating(int songID){	
		Song tempSong;
		
		tempSong = new Song();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.allSongsprojection, 
			    "_id" + "=" + songID, 
			    null, 
			    null);
		
		try{
		c.moveToFirst();
		
		tempSong.setAlbumName(c.getString(0));
		tempSong.setAlbumId(c.getInt(1));
		tempSong.setArtist(c.getString(2));
		tempSong.setComposer(c.getString(3));
		tempSong.setPath(c.getString(4));
		tempSong.setDisplayName(c.getString(5));
		tempSong.setDuration(c.getInt(6));
		tempSong.setTitle(c.getString(7));
		tempSong.setYear(c.getInt(8));
		tempSong.setId(c.getInt(9));
		c.close();	
		
		dbManager.openDatabase();
		SongInfo songInfo = dbManager.getSongInfo(tempSong);
		tempSong.setInfo(songInfo);
		
		Cursor cAlbumArt = contentResolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
	    		 new String[]{MediaStore.Audio.Albums.ALBUM_ART},
	    		 android.provider.MediaStore.Audio.Albums._ID+"=" + tempSong.getAlbumId(),
	    		 null,
	    		 null);
		
		
		
		if(cAlbumArt == null){
			String path = getAlbumArt(tempSong.getAlbumId());

				tempSong.setImagePath(path);
			
		}else{
			cAlbumArt.moveToFirst();
			if(cAlbumArt.getString(0) == null){
				String path = getAlbumArt(tempSong.getAlbumId());

					tempSong.setImagePath(path);
			}else{
				tempSong.setImagePath(cAlbumArt.getString(0));
			}
			cAlbumArt.close();
		}
	
		}catch(CursorIndexOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}finally{
			c.close();
			dbManager.closeDatabaseManager();
		}
		
		return tempSong;
	}
	
	/**
	 * Returns only title, artist and ID. The ID comes from the argument, and null is returned when
	 * the cursor is null or has no row.
	 */
	public Song getSongMinimalInfoForID(int songID){		
		Song song = new Song();
		
		Cursor c = contentResolver.query(
			    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			    Constants.minimalSongInfo, 
			    "_id" + "=" + songID, 
			    null, 
			    null);
		
		try{
			c.moveToFirst();
			song.setTitle(c.getString(0));
			song.setArtist(c.getString(1));
			song.setId(songID);
			c.close();
		}catch(RuntimeException e){
			Log.e(TAG,"getSongMinimalInfoForID() cursor is null");
			return null;
		}finally{
			c.close();
		}
		return song;
	}
	
	/**
	 * Overwrites the stored count with newValue rather than adding to it; the result is whatever
	 * DatabaseManager reports.
	 */
	public boolean updatePlayingCount(int newValue,int songID) {
		boolean updateFlag;
		dbManager.openDatabase();
		updateFlag = dbManager.updatePlayedCount(newValue, songID);
		dbManager.closeDatabaseManager();
		return updateFlag;
	}
	
	/**
	 * Changes the file path, title and display name of one MediaStore row together; true means at
	 * least one row was changed.
	 */
	public boolean updateSongPath(int songID, String newPath,String newName){
		ContentValues values = new ContentValues();  
		values.put(MediaStore.Audio.Media.DATA, newPath);  
		values.put(MediaStore.Audio.Media.TITLE, newName);  
		values.put(MediaStore.Audio.Media.DISPLAY_NAME,newName);  
		int rowAffected = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values,"_id"+"="+songID,null);
		return rowAffected >= 1;
	}
	
	/**
	 * A stored count of -1 means the song has no row yet. A default row is then inserted and the
	 * count read again by recursion, so the insert must create a row or the recursion never ends.
	 */
	public int getPlayingCount(int songID){
		int songCount = 0;
		dbManager.openDatabase();
		songCount = dbManager.getSongInfoCount(songID);
		if(songCount == -1){
			dbManager.insertSong(new Song(songID));
			dbManager.closeDatabaseManager();
			songCount = getPlayingCount(songID);
		}else{
			dbManager.closeDatabaseManager();
		}
		
		return songCount;
	}
	
	public boolean updateFavorite(boolean newFav,int songID){
		boolean updateStatus = false;
		dbManager.openDatabase();
		updateStatus = dbManager.updateFavorite(newFav, songID);
		dbManager.closeDatabaseManager();
		return updateStatus;
	}
	
	/**
	 * Looks songs up by keys 0 to size-1, so the map must be keyed by position; a missing key
	 * makes get return null and the getId call throw.
	 */
	public void updateFavorite(boolean newFav,HashMap<Integer,Song> songsList){
		dbManager.openDatabase();
		for(int i=0;i<songsList.size();i++){
			dbManager.updateFavorite(newFav, songsList.get(i).getId());
		}
		dbManager.closeDatabaseManager();
}
	
	/**
	 * Adds newRate to each song's stored rate, e.g. a stored 3 and newRate 2 store 5. Each song
	 * must already have a stored row, and keys must run 0 to size-1 as in updateFavorite.
	 */
	public void updateRateBy(int newRate,HashMap<Integer,Song> itemList){
		dbManager.openDatabase();
		for(int i=0;i<itemList.size();i++){
			SongInfo songInfo = dbManager.getSongInfo(itemList.get(i));
			int currentRate = songInfo.getRateInfo();
			dbManager.updateRate(currentRate+newRate, itemList.get(i).getId());
		}
		dbManager.closeDatabaseManager();
	}
	
	/**
	 * Single-song form of the relative update; a song without a stored row makes getRateInfo throw
	 * on null.
	 */
	public void updateRateBy(int newRate,int songID){
		dbManager.openDatabase();
		SongInfo songInfo = dbManager.getSongInfo(new Song(songID));
		int currentRate = songInfo.getRateInfo();
		dbManager.updateRate(currentRate+newRate, songID);
		dbManager.closeDatabaseManager();
	}
	
	/**
	 * Sets the rate to newRate outright, unlike updateRateBy, which adds to the stored value.
	 */
	public void updateRate(int newRate,int songID){
		dbManager.openDatabase();
		dbManager.updateRate(newRate, songID);
		dbManager.closeDatabaseManager();
	}
	
	/**
	 * Never returns null: a song without a stored row gets a fresh default SongInfo, but no row is
	 * created.
	 */
	public SongInfo getSongInfo(Song song){
		
		SongInfo songInfo;
		dbManager.openDatabase();
		songInfo = dbManager.getSongInfo(song);
		dbManager.closeDatabaseManager();
		if(songInfo == null){
			songInfo = new SongInfo();
		}
		return songInfo;
	}
	
	/**
	 * Unlike the Song overload, a missing row is created and the lookup repeated by recursion,
	 * which relies on the insert succeeding.
	 */
	public SongInfo getSongInfo(int songID){
		SongInfo songInfo;
		dbManager.openDatabase();
		songInfo = dbManager.getSongInfo(songID);
		dbManager.closeDatabaseManager();
		if(songInfo == null){
			dbManager.openDatabase();
			dbManager.insertSong(new Song(songID));
			dbManager.closeDatabaseManager();
			songInfo = getSongInfo(songID);
		}
		return songInfo;
	}
	
	public void insertAlbumInfo(AlbumInfo albumInfo,int albumID){
		dbManager.openDatabase();
		dbManager.insertAlbumInfo(albumInfo, albumID);
		dbManager.closeDatabaseManager();
	}
	
	/**
	 * Keeps the caller's connection state: if the database is already open the write is made
	 * without closing it, otherwise it is opened and closed just for this write.
	 */
	public void insertAlbumArtInfo(String imgPath,long albumID){
		if(!dbManager.isOpen()){
			dbManager.openDatabase();
			dbManager.insertAlbumArtInfo(imgPath,albumID);
			dbManager.closeDatabaseManager();
		}else{
			dbManager.insertAlbumArtInfo(imgPath,albumID);
		}
	}
	
	/**
	 * Returns the stored path, or "-1" when there is none, storing that "-1" marker so the album
	 * then has an entry. The database is always closed before returning, including a connection
	 * the caller had opened.
	 */
	public String getAlbumArt(long albumID){
		String path = new String();
		dbManager.openDatabase();
		path = dbManager.getAlbumArtInfo(albumID);

		if(path == null){
			path = "-1";
			dbManager.insertAlbumArtInfo(path, albumID);
		}
		
		dbManager.closeDatabaseManager();
		return path;
	}
	
	public void updateAlbumImage(String path,long albumID){
		insertAlbumArtInfo(path,albumID);
	}
	
	/**
	 * IDs come ranked from the database; songs MediaStore no longer has are dropped, so the list
	 * can be shorter than limit.
	 */
	public ArrayList<Song> getMostPlayedSongs(int limit){
		ArrayList<Song> songs = new ArrayList<Song>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		dbManager.openDatabase();
		ids = dbManager.getMostPlayed(limit);
		dbManager.closeDatabaseManager();
		
		for(int i=0;i<ids.size();i++){
			Song song = getSongMinimalInfoForID(ids.get(i));
			if(song != null){
				songs.add(song);
			}
		}
		return songs;
		
	}
	
	public ArrayList<Integer> getFavoritesSongsIDs(){
		ArrayList<Integer> favoritesIDs = new ArrayList<Integer>();
		dbManager.openDatabase();
		favoritesIDs = dbManager.getFavoritesSongs();
		dbManager.closeDatabaseManager();
		return favoritesIDs;
	}
	
	/**
	 * Unlike getMostPlayedSongs, the null that getSongMinimalInfoForID returns for a vanished song
	 * is added as it is, so the list can contain null entries.
	 */
	public ArrayList<Song> getFavoritesSongs(){
		ArrayList<Song > tempSongs = new ArrayList<Song>();
		ArrayList<Integer> tempIDs = new ArrayList<Integer>();
		dbManager.openDatabase();
		tempIDs = dbManager.getFavoritesSongs();
		dbManager.closeDatabaseManager();
		for(int i=0;i<tempIDs.size();i++){
			Song song = getSongMinimalInfoForID(tempIDs.get(i));
			tempSongs.add(song);
		}
		return tempSongs;
	}
	
	/**
	 * Same ranking-then-lookup pattern as getMostPlayedSongs, applied to the stored ratings.
	 */
	public ArrayList<Song> getMostRated(int limit){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Song> songs = new ArrayList<Song>();
		dbManager.openDatabase();
		ids = dbManager.getMostRated(limit);
		dbManager.closeDatabaseManager();
		
		for(int i=0;i<ids.size();i++){
			Song song = getSongMinimalInfoForID(ids.get(i));
			if(song != null){
				songs.add(song);
			}
		}
		
		return songs;
	}
	
	//Common search 
	public ArrayList<Song> getSongIDsByPaths(ArrayList<String> paths){
		Song foundSong;
		ArrayList<Song> songs = new ArrayList<Song>();
		HashMap<String,Song> songsMap = new HashMap<String, Song>();
		songsMap = getAllSongsAsHashMap();
		
		for(int i=0;i<paths.size();i++){
			foundSong = songsMap.get(paths.get(i));
			if(foundSong != null){
				songs.add(foundSong);
			}
		}
		return songs;
	}
	
	/**
	 * Keys every song by file path; if two rows share a path, the one read later replaces the
	 * earlier.
	 */
	public HashMap<String,Song> getAllSongsAsHashMap(){
		ArrayList<Song> songs = new ArrayList<Song>();
		HashMap<String,Song> hashSongs = new HashMap<String, Song>();
		songs = getAllSongs();
		for(Song tempSong : songs){
			hashSongs.put(tempSong.getPath(), tempSong);
		}
		return hashSongs;
	}

	/**
	 * Closes the shared connection only if some call left it open.
	 */
	public void closeDbManager(){
		if(dbManager.isOpen())
			dbManager.closeDatabaseManager();
	}

	public boolean updateIgnore(boolean newIgnore, int songID) {
		boolean updateStatus = false;
		dbManager.openDatabase();
		updateStatus = dbManager.updateIgnore(newIgnore, songID);
		dbManager.closeDatabaseManager();
		return updateStatus;
	}
	
	//Playlist operations
	
	public ArrayList<Playlist> getAllPlaylists(){
		ArrayList<Playlist> playlistsArray = new ArrayList<Playlist>();
		
		ContentResolver contentResolver = context.getContentResolver();
		Playlist emptyPlaylist = new Playlist("noName",context);
		
		Cursor c = contentResolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Audio.Playlists._ID,MediaStore.Audio.Playlists.NAME,MediaStore.Audio.Playlists.DATA}, 
				null, 
				null, 
				null);
		if(c != null){
			int numRows = c.getCount();
			c.moveToFirst();
			for(int i=0;i<numRows;i++){
				emptyPlaylist = new Playlist("noName",context);
				emptyPlaylist.setName(c.getString(1));
				emptyPlaylist.setID(c.getLong(0));
				emptyPlaylist.setData(c.getString(2));
				playlistsArray.add(emptyPlaylist);
				c.moveToNext();
			}
			c.close();
			return playlistsArray;
		}else{
			Log.e(TAG, "cursor is null in getAllPlaylists");
			return playlistsArray;
		}	
	}
	
	/**
	 * Same as getAllPlaylists, but newest ID first and with each playlist's song count, which
	 * costs one extra members query per playlist.
	 */
	public ArrayList<Playlist> getAllPlaylistsForShow(){
		ArrayList<Playlist> playlistsArray = new ArrayList<Playlist>();
		
		ContentResolver contentResolver = context.getContentResolver();
		Playlist emptyPlaylist = new Playlist("noName",context);
		
		Cursor c = contentResolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Audio.Playlists._ID,MediaStore.Audio.Playlists.NAME,MediaStore.Audio.Playlists.DATA}, 
				null, 
				null, 
				MediaStore.Audio.Playlists._ID+" DESC");
		if(c != null){
			int numRows = c.getCount();
			c.moveToFirst();
			for(int i=0;i<numRows;i++){
				emptyPlaylist = new Playlist(" ",context);
				emptyPlaylist.setName(c.getString(1));
				emptyPlaylist.setID(c.getLong(0));
				emptyPlaylist.setData(c.getString(2));
				emptyPlaylist.setSongsCount(getSongCountForPlaylist(emptyPlaylist.getID()));
				playlistsArray.add(emptyPlaylist);
				c.moveToNext();
			}
			c.close();
			return playlistsArray;
		}else{
			Log.e(TAG, "cursor is null in getAllPlaylists");
			return playlistsArray;
		}	
	}
	
	/**
	 * Reads a playlist's member rows; the song ID is the member's AUDIO_ID, and a null cursor
	 * yields an empty list.
	 */
	public ArrayList<Song> getSongsForPlaylistID(long playlistID){
		ContentResolver resolver = context.getContentResolver();
		ArrayList<Song> songs = new ArrayList<Song>();
		Song tempSong = new Song();
		String[] playlistSongsProjections = {MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members.TITLE,MediaStore.Audio.Playlists.Members.ALBUM_ID,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members.DATA,
				MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
				MediaStore.Audio.Playlists.Members.DURATION,
				MediaStore.Audio.Playlists.Members.YEAR};
		
		Cursor songsCursor = resolver.query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID),
				playlistSongsProjections, 
				null, 
				null, 
				null);
		
		if(songsCursor != null){
			int numeRows = songsCursor.getCount();
			songsCursor.moveToFirst();
			for(int i=0;i<numeRows;i++){
				tempSong = new Song();
				tempSong.setTitle(songsCursor.getString(1));
				tempSong.setId(songsCursor.getInt(0));
				tempSong.setAlbumId(songsCursor.getInt(2));
				tempSong.setArtist(songsCursor.getString(3));
				tempSong.setPath(songsCursor.getString(4));
				tempSong.setDisplayName(songsCursor.getString(5));
				tempSong.setDuration(songsCursor.getInt(6));
				tempSong.setYear(songsCursor.getInt(7));
				
				songs.add(tempSong);
				songsCursor.moveToNext();
			}
			songsCursor.close();
			return songs;
		}else{
			Log.e(TAG, "songCursor is null");
			return songs;
		}
	}
	
	/**
	 * Static so it can be called without an instance. Returns -1 for a null cursor or no match,
	 * and the first row's ID when several playlists share the name.
	 */
	public static long getPlaylistIDByName(String playlistName,Context ctx){
		ContentResolver contentResolver = ctx.getContentResolver();
		
		Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Audio.Playlists._ID};
		
		Cursor cPlaylists = contentResolver.query(playlistsUri, 
				projection, MediaStore.Audio.Playlists.NAME+"=?",
				new String[]{String.valueOf(playlistName)}, 
				null);
		
		if(cPlaylists == null){
			Log.e(TAG,"cursor is null in getPlaylistIDByName");
			return -1;
		}else{
			int numRows = cPlaylists.getCount();
			
			if(numRows == 0){
				cPlaylists.close();
				return -1;
			}else{
				cPlaylists.moveToFirst();
				long id = cPlaylists.getLong(0);
				cPlaylists.close();
				return id;
			}
		}
	}
	
	/**
	 * -1, the not-found value of getPlaylistIDByName, short-circuits to 0 without a query.
	 */
	public int getSongCountForPlaylist(long playlistID){
		if(playlistID == -1){
			return 0;
		}
		
		String[] playlistSongsProjections = {MediaStore.Audio.Playlists.Members.AUDIO_ID};
		Cursor counterCursor = contentResolver.query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID),
				playlistSongsProjections, 
				null, 
				null, 
				null);
		if(counterCursor == null){
			Log.e(TAG, "songCursor is null");
			return 0;
		}else{
			int count = counterCursor.getCount();
			counterCursor.close();
			return count;
		}
	}
	
	/**
	 * Removes all members but keeps the playlist itself; true means the name was found, not that
	 * any rows were deleted.
	 */
	public boolean clearPlaylist(String playlistName){
		long playlistID = getPlaylistIDByName(playlistName,context);
		if(playlistID != -1){
			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
			contentResolver.delete(playlistUri, null, null);			
			return true;
		}else{
			Log.e(TAG, "invalid playlist id: "+playlistID);
			return false;
		}	
	}
	
	/**
	 * Deletes every playlist with this name; true when at least one row went.
	 */
	public boolean deletePlaylist(String playlistName){
		Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		int deletedRows = contentResolver.delete(playlistUri, MediaStore.Audio.Playlists.NAME+"=?", new String[]{String.valueOf(playlistName)});
		if(deletedRows > 0)
			return true;
		else
			return false;
	}
	
	//Artists operations
	public ArrayList<Artist> getAllArtists(){
		ArrayList<Artist> artistsList = new ArrayList<Artist>();
		
		Artist tempArtist = new Artist();
		String[] artistsProjection = {
			    "distinct _id",
			    MediaStore.Audio.Artists.ARTIST};
		
		Cursor cArtists = contentResolver.query(
				artistsUri, 
				artistsProjection, 
				null, 
				null, 
				null);
		
		if(cArtists != null){
			int numRows = cArtists.getCount();
			cArtists.moveToFirst();
			for(int i=0;i<numRows;i++){
				tempArtist = new Artist();
				tempArtist.setId(cArtists.getLong(0));
				tempArtist.setName(cArtists.getString(1));
				Log.e(TAG,"artist name: "+cArtists.getString(1));
				artistsList.add(tempArtist);
				cArtists.moveToNext();
			}
			cArtists.close();
			return artistsList;
		}else{
			return artistsList;
		}
	}
	
	//Where operations
	public ArrayList<Integer> getSongsFromDBWhere(String whereClauseDB){
		ArrayList<Integer> songs = new ArrayList<Integer>();
		dbManager.openDatabase();
		songs = dbManager.getSongsWhere(whereClauseDB);
		dbManager.closeDatabaseManager();
		return songs;
	}
	
	/**
	 * The clause is used as the raw MediaStore selection with no bound arguments, so any values
	 * must already be written into it.
	 */
	public ArrayList<Integer> getSongsFromMediaStoreWhere(String whereClauseMediaStore){
		ArrayList<Integer> songs = new ArrayList<Integer>();
		Cursor c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Audio.Media._ID}, 
				whereClauseMediaStore,
				null,
				null);
		if(c != null){
			int numRows = c.getCount();
			c.moveToFirst();
			for(int i=0;i<numRows;i++){
				songs.add(c.getInt(0));
				c.moveToNext();
			}
			c.close();
			return songs;
		}else{
			Log.e(TAG, "c is null");
			return songs;
		}	
	}
	
	/**
	 * Deletes every playlist whose ID differs from the one given and returns how many were
	 * removed; an ID matching no playlist removes them all.
	 */
	public int removeAllPlaylists(long exceptPlaylistID){
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		return contentResolver.delete(uri, MediaStore.Audio.Playlists._ID+"<>"+exceptPlaylistID, null);
	}
}

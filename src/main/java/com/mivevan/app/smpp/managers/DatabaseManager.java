package com.mivevan.app.smpp.managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivevan.app.smpp.music.AlbumInfo;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.music.SongInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Wraps smpp_db: songs_info holds one row per song id, album_info holds art paths per album id.
 * Only getSongInfo(Song) opens the database itself; other methods need it open already.
 */
public class DatabaseManager
{
	private String TAG = "DatabaseManager";
	private Context context;
	private SQLiteDatabase db;

	/**
	 * Creates the tables if needed, then closes the database again.
	 * 
	 * @param ctx
	 *            the context used to open the database
	 */
	public DatabaseManager(Context ctx)
	{
		this.context = ctx;

		// Tables are created and the database closed again, so callers must call openDatabase()
		// before queries.
		openAndCreateDatabase();
		closeDatabaseManager();
	}

	/**
	 * Opens the database and creates the songs_info and album_info tables if they don't exist.
	 */
	public boolean openAndCreateDatabase()
	{
		boolean b = false;
		// Returns true only when both create statements ran; an SQLException returns false without
		// logging.
		try
		{
			db = context.openOrCreateDatabase("smpp_db", Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists "
					+ "songs_info"
					+ "("
					+ "id_field integer not null primary key,"
					+ "albumName_field text not null,"
					+ "rate_field integer not null,"
					+ "playedCount_field integer not null,"
					+ "isFavorite_field integer not null,"
					+ "colorTag_field integer not null,"
					+ "isIgnored_field integer not null"
					+ ");");
			// album_info has no primary key, so album_id may repeat; insertAlbumArtInfo checks for
			// an existing row first.
			db.execSQL("create table if not exists "
					+ "album_info"
					+ "("
					+  " album_id integer not null," 
					+ "album_art text not null," 
					+ " album_description text not null,"
					+ "album_release_date text not null);");
			b = true;
		} catch (SQLException se)
		{
		} catch (IllegalStateException e1)
		{
			e1.printStackTrace();
			Log.e(TAG, "database is not closed in openAndCreateDatabase()");
			// Closes the handle and retries by calling itself.
			closeDatabaseManager();
			b = openAndCreateDatabase();
		}
		return b;
	}

	public boolean openDatabase()
	{
		// Any open handle is closed first, so only one is held.
		if(db != null)
			if(db.isOpen())
				db.close();
		boolean b = false;

		try
		{

			db = context.openOrCreateDatabase("smpp_db", Context.MODE_PRIVATE, null);
			b = true;
		} catch (SQLException se)
		{
			se.printStackTrace();
		} catch (IllegalStateException e1)
		{
			e1.printStackTrace();
			Log.e(TAG, "database is not closed in openDatabase()");
			closeDatabaseManager();
			b = openDatabase();
		}
		return b;
	}

	public void closeDatabaseManager()
	{
		// db must be non-null, so openAndCreateDatabase must have succeeded.
		if (db.isOpen())
			db.close();
	}

	public boolean isOpen()
	{
		return this.db.isOpen();
	}

	/**
	 * insert song in database
	 * 
	 * @param tempSong
	 *          the song object which will be added in the db
	 */
	public boolean insertSong(Song tempSong)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("id_field", tempSong.getId());
		initialValues.put("albumName_field", tempSong.getAlbumName());
		initialValues.put("playedCount_field", tempSong.getPlayCount());
		initialValues.put("rate_field", tempSong.getRate());
		initialValues.put("colorTag_field", tempSong.getColorTag());
		// Booleans are stored as 1/0 because the columns are integers.
		if(tempSong.isFavorite())
		{
			initialValues.put("isFavorite_field", 1);
		}
		else
		{
			initialValues.put("isFavorite_field", 0);
		}
		if(tempSong.isIgnored())
		{
			initialValues.put("isIgnored_field", 1);
		}
		else
		{
			initialValues.put("isIgnored_field", 0);
		}
		boolean b = false;
		try
		{
			if (db.isOpen())
			{
				db.insertOrThrow("songs_info", null, initialValues);
				b = true;
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * update the number of times the song was played
	 * @param newCount  the new count
	 * @param songID  song ID 
	 * @return  true if the update transaction succeeded
	 */
	public boolean updatePlayedCount(int newCount,int songID)
	{
		ContentValues args = new ContentValues();
		args.put("playedCount_field", newCount);
		// The id goes straight into the where clause; true when at least one row matched.
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true:false;
	}
	
	
	/**
	 * update the song rate
	 * @param newRate  new rate
	 * @param songID  song id
	 * @return true if the update transaction succeeded
	 */
	public boolean updateRate(int newRate,int songID)
	{
		ContentValues args = new ContentValues();
		args.put("rate_field", newRate);
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true:false;
	}
	
	/**
	 * update the song albumName
	 * @param newName  new album name
	 * @param songID  song id
	 * @return true if the update transaction succeeded
	 */
	public boolean updateAlbumName(String newName,int songID)
	{
		ContentValues args = new ContentValues();
		args.put("albumName_field", newName);
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true:false;
	}
	
	/**
	 * update the song color 
	 * @param newColor  new color value 
	 * @param songID   the song id
	 * @return true if the update transaction succeeded 
	 */
	public boolean updateColorTag(int newColor,int songID)
	{
		ContentValues args = new ContentValues();
		args.put("colorTag_field", newColor);
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true:false;
	}
	
	/**
	 * update if song is favorite 
	 * @param newFav  new boolean value for song favorite
	 * @param songID  song id
	 * @return true if the update transaction succeeded 
	 */
	public boolean updateFavorite(boolean newFav,int songID)
	{
		ContentValues args = new ContentValues();
		int isFav = (newFav==true)?1:0;
		args.put("isFavorite_field", isFav);
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true:false;
	}
	
	/**
	 * update if song is ignored
	 * @param newIgnore  new boolean value for song ignore
	 * @param songID  song id
	 * @return true if the update transaction succeeded 
	 */
	public boolean updateIgnore(boolean newIgnore,int songID)
	{
		ContentValues args = new ContentValues();
		int isIgnored = (newIgnore==true)?1:0;
		args.put("isIgnored_field", isIgnored);
		int affectedRows  = db.update("songs_info", args, "id_field="+songID, null);
		return (affectedRows!=0)?true : false;
	}
	
	/**
	 * get a song info; the song is inserted first if it is not in the db yet
	 * @param song the song object which will be search for in db
	 * @return  SongInfo object
	 */
	public SongInfo getSongInfo(Song song)
	{
		SongInfo songInfo;
		// Reopens the database if closed and restores the closed state afterwards.
		boolean alreadyDBOpened = true;
		if(!db.isOpen())
		{
			openDatabase();
			alreadyDBOpened = false;
		}
		Cursor c = db.query("songs_info",
				new String[]
						{ "id_field", "albumName_field", "colorTag_field","isFavorite_field","isIgnored_field", "playedCount_field", "rate_field"},
				"id_field=" + song.getId(), null, null, null, null);
		try
		{
			c.moveToFirst();
			// Index 0 is id_field and is not read; 1 is album, 2 color, 3 favorite, 4 ignored, 5
			// played count, 6 rate.
			songInfo = new SongInfo(c.getString(1), c.getInt(2), c.getInt(3) == 1, c.getInt(4) == 1, c.getInt(5),c.getInt(6));
			c.close();
			if(!alreadyDBOpened)
			{
				this.closeDatabaseManager();
			}
		} catch (RuntimeException e)
		{
			if(!c.isClosed())
				c.close();
			// No row means getString throws; the song is inserted while the database is still open
			// and read again. When the insert fails the song gets an empty SongInfo.
			boolean inserted = this.insertSong(song);
			if(!alreadyDBOpened)
			{
				this.closeDatabaseManager();
			}
			songInfo = (inserted) ? this.getSongInfo(song) : new SongInfo();
		}
		return songInfo;
	}
	
	/**
	 * get a song info
	 * @param songID  the song id
	 * @return  SongInfo object
	 */
	public SongInfo getSongInfo(int songID)
	{
		SongInfo songInfo;
		Cursor c = db.query("songs_info",
				new String[]
						{ "id_field", "isFavorite_field", "isIgnored_field", "playedCount_field", "rate_field"},
				"id_field=" + songID, null, null, null, null);
		try
		{
			c.moveToFirst();
			// This query reads no album or color, so those become "no album" and -1; null is
			// returned when no row exists.
			songInfo = new SongInfo("no album", -1, c.getInt(1) == 1, c.getInt(2) == 1, c.getInt(3),c.getInt(4));
			c.close();
		} catch (RuntimeException e)
		{
			if(!c.isClosed())
				c.close();
			songInfo = null;
		}
		return songInfo;
	}
	
	/**
	 * get the count of the song 
	 * @param songID  the song id
	 * @return int the count 
	 */
	public int getSongInfoCount(int songID)
	{
		Cursor c = db.query("songs_info",
				new String[]
						{ "playedCount_field"},
				"id_field=" + songID, null, null, null, null);
		int count=0;
		try
		{
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		} catch (RuntimeException e)
		{
			c.close();
			// -1 tells a missing song apart from one with a count of 0.
			count = -1;
		}
		return count;
	}
	
	public void insertAlbumInfo(AlbumInfo info,int albumID)
	{
		ContentValues args = new ContentValues();
		args.put("album_id",albumID);
		args.put("album_art", info.getAlbumImageUrl());
		args.put("album_release_date", info.getAlbumRelaseDate());
		args.put("album_description", info.getAlbumDescription());
		// insert returns -1 on failure rather than throwing.
		long id = db.insert("album_info", null, args);
		Log.d(TAG, "insertAlbumInfo: "+id);
	}
	
	public void insertAlbumArtInfo(String path,long albumId)
	{
		ContentValues args = new ContentValues();
		
		try
		{
			// Columns are not null, so a null path is stored as "-1" and description and date as a
			// blank.
			args.put("album_art", (path==null)?"-1":path);
			args.put("album_id",albumId);
			args.put("album_description", " ");
			args.put("album_release_date", " ");
			String albumActualArtPath = getAlbumArtInfo(albumId);
			// Inserts only when the album has no row yet; otherwise the art path is updated.
			if(albumActualArtPath == null)
			{
				long id = -1;
				id = db.insertOrThrow("album_info", null, args);
				Log.d(TAG, "insertAlbumArtInfo: "+id);
			}
			else
				updateAlbumArtInfo((path==null)?"-1":path,albumId);
		}catch(SQLException s)
		{
			s.printStackTrace();
		}

	}
	
	
	public void updateAlbumArtInfo(String path,long albumId)
	{
		ContentValues args = new ContentValues();
		args.put("album_art", path);
		int id = db.update("album_info", args, "album_id= "+albumId, null);
		Log.d(TAG, "real update: "+id);
	}
	
	
	/**
	 * Returns null when the album has no row; a stored value may be "-1".
	 */
	public String getAlbumArtInfo(long albumId)
	{
		String temp = new String();
		Cursor c = db.query("album_info",
				new String[]
						{ "album_art"},
				"album_id=" + albumId,null, null, null, null);
		if(c != null)
		{
			try
			{
				c.moveToFirst();
				temp=c.getString(0);
				c.close();
			} catch (CursorIndexOutOfBoundsException e)
			{
				temp=null;
				c.close();
			}
		}
		else
		{
			temp=null;
		}
		return temp;
	}

	/**
	 * get the most played songs from db
	 * @param limit the limit
	 * @return ArrayList of songs id
	 */
	public ArrayList<Integer> getMostPlayed(int limit)
	{
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		// The limit is appended to ORDER BY, e.g. 5 gives "playedCount_field DESC LIMIT 5".
		Cursor c = db.query("songs_info", new String[]{"id_field"}, null, null, null, null, "playedCount_field DESC LIMIT "+limit);
		if(c == null)
		{
			Log.e(TAG, "getMostPlayed(): c is null");
		}
		else
		{
			try
			{
				c.moveToFirst();
				int num = c.getCount();
				for (int i = 0; i < num; i++)
				{
					tempList.add(c.getInt(0));
					c.moveToNext();
				}
			}catch(CursorIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}finally
			{
				c.close();
			}
		}
		return tempList;
	}
	
	
	/**
	 * get most rated songs from database
	 * @param limit  the limit
	 * @return  ArrayList of songs id
	 */
	public ArrayList<Integer> getMostRated(int limit)
	{
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		Cursor c = db.query("songs_info", new String[]{"id_field"}, null, null, null, null, "rate_field DESC LIMIT "+limit);
		if(c == null)
		{
			Log.e(TAG, "getMostPlayed(): c is null");
		}
		else
		{
			try
			{
				c.moveToFirst();
				int num = c.getCount();
				for (int i = 0; i < num; i++)
				{
					tempList.add(c.getInt(0));
					c.moveToNext();
				}
			}catch(CursorIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}finally
			{
				c.close();
			}
		}
		return tempList;
	}
	
	/**
	 * get the favorites songs from database 
	 * @return ArrayList of songs id
	 */
	public ArrayList<Integer> getFavoritesSongs()
	{
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		Cursor c = db.query("songs_info", new String[]{"id_field"}, "isFavorite_field= 1", null, null, null,null);
		if(c == null)
		{
			Log.e(TAG, "getFavoritesSongs():  c is null");
		}
		else
		{
			try
			{
				c.moveToFirst();
				int num = c.getCount();
				while(--num>= 0)
				{
					tempList.add(c.getInt(0));
					c.moveToNext();
				}
			}catch(CursorIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}finally
			{
				c.close();
			}
		}
		return tempList;
	}
	
	/**
	 * get the songs matching the played count or rate condition
	 * @param minRate the value used in the condition
	 * @return hashmap with songs ids as keys and rates as values
	 */
	public HashMap<Integer, Integer> getSongsByRate(int minRate)
	{
		HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
		Cursor c = db.query("songs_info",
				new String[] { "id_field","rate_field"},
				"playedCount_field >= "+minRate+" OR rate_field >= "+minRate,
				null, null, null, null);
		if(c == null)
		{
			Log.e(TAG, "getMostPlayed(): c is null");
		}
		else
		{
			try
			{
				c.moveToFirst();
				int num = c.getCount();
				while(--num>= 0)
				{
					tempMap.put(c.getInt(0), c.getInt(1));
					c.moveToNext();
				}
			}catch(CursorIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}finally
			{
				c.close();
			}
		}
		return tempMap;
	}
	
	/**
	 * get the songs ordered by a rank value built from the preferences
	 * @param limit the limit
	 * @param minValue not used
	 * @return a HashMap with songs ids as keys and values
	 */
	public HashMap<Integer,Integer>  getHighSongs(int limit,int minValue)
	{
		HashMap<Integer, Integer> hmap = new LinkedHashMap<Integer, Integer>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean useRate = prefs.getBoolean("create_high_songs_use_rate", true);
		boolean usePlayedCount = prefs.getBoolean("create_high_songs_use_playing_count", true);
		boolean useFavorite = prefs.getBoolean("create_high_songs_use_favorite", true);
		boolean useIgnore = prefs.getBoolean("create_high_songs_use_ignore", true);
		// With every preference on the rank is rate*2 + favorite*2 - ignored*10 + played*10; rate
		// 4, favorite 1, not ignored, played 3 gives 8 + 2 - 0 + 30 = 40.
		String rate = (useRate==true)?"rate_field*2  + ":"0 +";
		// With favorite off, "0 -" keeps the minus before the ignore term.
		String favorite = (useFavorite==true)?"isFavorite_field*2 - ":"0 -";
		String ignore = (useIgnore == true)?"isIgnored_field*10 + ":"0 +";
		String playCount = (usePlayedCount == true)?"playedCount_field*10":"0";
		String function = "("+rate+favorite+ignore+playCount+") ";
		Cursor c = db.query("songs_info",
				new String[]
						{ "id_field", "albumName_field", "colorTag_field","isFavorite_field","isIgnored_field", "playedCount_field", "rate_field", function+"AS rank"},
				"rank > 0", null, null, null, "rank DESC LIMIT "+limit);
		try
		{
			c.moveToFirst();
			int num = c.getCount();
			// LIMIT already caps num at limit, so num % (limit + 1) equals num, e.g. limit 10 and
			// 7 rows gives 7.
			for (int i = 0; i < num%(limit+1); i++)
			{
				// Both key and value are the song id.
				hmap.put(c.getInt(0),c.getInt(0));
				c.moveToNext();
			}
			c.close();
		} catch (RuntimeException e)
		{
			e.printStackTrace();
			if(!c.isClosed())
				c.close();
		}
		return hmap;
	}
	
	
	/**
	 * get all albums info as a hashmap
	 * @return hashmap containing albums ids as keys and album arts  as values
	 */
	public HashMap<Integer, String> getAllAlbumsArtAsHashMap()
	{
		HashMap<Integer, String> temp = new HashMap<Integer, String>();
		Cursor c = db.query("album_info",
				new String[]
						{ "album_art", "album_id"}, null, null, null, null, null);
		if (c != null)
		{
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; i++)
			{
				// If album_id repeats, the later row's art replaces the earlier one in the map.
				int colID = c.getColumnIndex("album_id");
				int id = c.getInt(colID);
				temp.put(id, c.getString(0));
				c.moveToNext();
			}
		}
		c.close();
		return temp;
	}

	/**
	 * Return the ids of the songs that matches the where clause(sql)
	 * 
	 */
	public ArrayList<Integer> getSongsWhere(String whereClauseDB)
	{
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		// The clause is used raw; null returns every song id.
		Cursor c = db.query("songs_info", new String[] { "id_field" }, whereClauseDB,
				null, null, null, null);
		if (c != null)
		{
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; i++)
			{
				tempList.add(c.getInt(0));
				c.moveToNext();
			}
			c.close();
		} else
			Log.e(TAG, "cursor is null in getSongsWhere(" + whereClauseDB + ")");
		return tempList;
	}

}

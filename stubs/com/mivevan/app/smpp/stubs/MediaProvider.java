package com.mivevan.app.smpp.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;

/**
 * Stands in for the phone's media database: the MediaStore content provider (authority "media").
 * One SQLite database per volume (external, internal) holds the audio rows the media scanner
 * inserts, the album and artist keys those rows point to, and the playlists with their members.
 * Albums and artists are read from views over the audio rows; playlist members are read joined
 * with their audio row. Projection, selection and sort order go to SQLite as the app gives them.
 */
public class MediaProvider extends ContentProvider {

	private static final int AUDIO = 0, AUDIO_ID = 1, ALBUMS = 2, ALBUM_ID = 3, ARTISTS = 4, ARTIST_ID = 5,
			PLAYLISTS = 6, PLAYLIST_ID = 7, MEMBERS = 8;

	// by match: the table or view read, the table written, the column the uri's id selects
	private static final String[] READ = {"audio", "audio", "album_info", "album_info", "artist_info",
		"artist_info", "playlists", "playlists", "members"};
	private static final String[] WRITE = {"audio", "audio", "albums", "albums", "artists", "artists",
		"playlists", "playlists", "playlist_members"};
	private static final String[] KEY = {null, "_id", null, "_id", null, "_id", null, "_id", "playlist_id"};

	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI("media", "*/audio/media", AUDIO);
		URIS.addURI("media", "*/audio/media/#", AUDIO_ID);
		URIS.addURI("media", "*/audio/albums", ALBUMS);
		URIS.addURI("media", "*/audio/albums/#", ALBUM_ID);
		URIS.addURI("media", "*/audio/artists", ARTISTS);
		URIS.addURI("media", "*/audio/artists/#", ARTIST_ID);
		URIS.addURI("media", "*/audio/playlists", PLAYLISTS);
		URIS.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
		URIS.addURI("media", "*/audio/playlists/#/members", MEMBERS);
	}

	private final HashMap<String, SQLiteOpenHelper> volumes = new HashMap<String, SQLiteOpenHelper>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = URIS.match(uri);
		// a playlist's members come in their play order unless the caller sorts them
		if (match == MEMBERS && sortOrder == null)
			sortOrder = "play_order";
		return db(uri).query(READ[match], projection, where(match, selection), args(uri, match, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = URIS.match(uri);
		SQLiteDatabase db = db(uri);
		if (match == MEMBERS)
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		if (match == AUDIO)
			keys(db, values);
		return ContentUris.withAppendedId(uri, db.insert(WRITE[match], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = URIS.match(uri);
		SQLiteDatabase db = db(uri);
		if (match == AUDIO || match == AUDIO_ID)
			keys(db, values);
		return db.update(WRITE[match], values, where(match, selection), args(uri, match, selectionArgs));
	}

	/**
	 * Deleting a playlist or a song also drops the member rows that point to it.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = URIS.match(uri);
		return db(uri).delete(WRITE[match], where(match, selection), args(uri, match, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The id an item uri or a members uri names joins the caller's selection as a parameter.
	 */
	private static String where(int match, String selection) {
		if (KEY[match] == null)
			return selection;
		return KEY[match] + "=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] args(Uri uri, int match, String[] selectionArgs) {
		if (KEY[match] == null)
			return selectionArgs;
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = match == MEMBERS ? uri.getPathSegments().get(3) : uri.getLastPathSegment();
		for (int i = 1; i < args.length; i++)
			args[i] = selectionArgs[i - 1];
		return args;
	}

	/**
	 * Like the phone's media database, a song written with an album or artist name gets that
	 * album's or artist's id, a new one for a name not seen before.
	 */
	private static void keys(SQLiteDatabase db, ContentValues values) {
		if (values.containsKey("album"))
			values.put("album_id", key(db, "albums", "album", values.getAsString("album")));
		if (values.containsKey("artist"))
			values.put("artist_id", key(db, "artists", "artist", values.getAsString("artist")));
	}

	private static long key(SQLiteDatabase db, String table, String column, String name) {
		ContentValues row = new ContentValues();
		row.put(column, name);
		db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
		return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE " + column + "=?",
				new String[] {name});
	}

	private SQLiteDatabase db(Uri uri) {
		String volume = uri.getPathSegments().get(0);
		SQLiteOpenHelper helper = volumes.get(volume);
		if (helper == null) {
			helper = new Volume(getContext(), volume);
			volumes.put(volume, helper);
		}
		return helper.getWritableDatabase();
	}

	private static class Volume extends SQLiteOpenHelper {

		Volume(Context context, String volume) {
			super(context, "media_" + volume + ".db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
					+ " title TEXT, duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
					+ " composer TEXT, year INTEGER)");
			db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
			db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
			db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
			db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
					+ " audio_id INTEGER, play_order INTEGER)");
			// albums and artists that have songs
			db.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album, album_art,"
					+ " MIN(artist) AS artist, MIN(year) AS minyear, MAX(year) AS maxyear, COUNT(*) AS numsongs"
					+ " FROM albums JOIN audio ON album_id = albums._id GROUP BY albums._id");
			db.execSQL("CREATE VIEW artist_info AS SELECT _id, artist FROM artists"
					+ " WHERE _id IN (SELECT artist_id FROM audio)");
			db.execSQL("CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id, play_order,"
					+ " _data, _display_name, title, duration, artist, artist_id, album, album_id, composer, year"
					+ " FROM playlist_members JOIN audio ON audio._id = audio_id");
			db.execSQL("CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists"
					+ " BEGIN DELETE FROM playlist_members WHERE playlist_id = old._id; END");
			db.execSQL("CREATE TRIGGER audio_deleted AFTER DELETE ON audio"
					+ " BEGIN DELETE FROM playlist_members WHERE audio_id = old._id; END");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

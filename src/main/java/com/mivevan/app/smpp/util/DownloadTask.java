package com.mivevan.app.smpp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.interfaces.IGenericAction;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.AlbumInfo;
import com.mivevan.app.smpp.xml.SmppXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets the art of an album from the album-info web service (Last.fm's album.getinfo), saves it in
 * the app's folder on the SD card, stores its path for the album and shows it in the given view.
 * When that fails the action set with setAction runs on the UI thread.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
	private String TAG = "DownloadTask";
	private Context context;
	private AudioManager audioManager;
	private SharedPreferences prefs;
	private AlbumArtImageView view;
	private Album album;
	private IGenericAction action;
	private String path;

	public DownloadTask(Context context) {
		this.context = context;
		audioManager = new AudioManager(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Looks the album up in the MediaStore; an unknown album makes the task fail.
	 */
	public void downloadWork(AlbumArtImageView view, long albumID) {
		downloadWork(view, audioManager.getAlbumById(albumID));
	}

	public void downloadWork(AlbumArtImageView view, Album album) {
		this.view = view;
		this.album = album;
	}

	/**
	 * The action may be set after execute: it is only read when the task has ended.
	 */
	public void setAction(IGenericAction action) {
		this.action = action;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (album == null) {
			return false;
		}
		try {
			String address = prefs.getString("album_info_service_url", "http://ws.audioscrobbler.com/2.0/")
					+ "?method=album.getinfo&api_key=" + prefs.getString("album_info_api_key", "")
					+ "&artist=" + URLEncoder.encode(album.getArtist(), "UTF-8")
					+ "&album=" + URLEncoder.encode(album.getAlbumName(), "UTF-8");
			InputStream in = new URL(address).openStream();
			AlbumInfo info = new SmppXmlParser(context).parseAlbumInfo(in);
			in.close();
			if (info == null || info.getAlbumImageUrl().length() == 0) {
				return false;
			}

			// The file takes the album's ID and the image's extension, e.g. smpp/albumart/12.png
			String url = info.getAlbumImageUrl();
			File dir = new File(Environment.getExternalStorageDirectory(), "smpp/albumart");
			dir.mkdirs();
			File file = new File(dir, album.getID() + url.substring(url.lastIndexOf('.')));
			in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();

			path = file.getAbsolutePath();
			audioManager.updateAlbumImage(path, album.getID());
			album.setAlbumArtPath(path);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download of the album art failed: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			view.changeBitmap(path);
		} else if (action != null) {
			action.doAction();
		}
	}
}

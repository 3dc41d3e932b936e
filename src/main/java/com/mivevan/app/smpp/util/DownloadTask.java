package com.mivevan.app.smpp.util;

import android.content.Context;
import android.os.AsyncTask;

import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.interfaces.IGenericAction;
import com.mivevan.app.smpp.music.Album;

// SKELETON: replaced by the real task
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
	public DownloadTask(Context context) {
	}

	public void downloadWork(AlbumArtImageView view, long albumID) {
	}

	public void downloadWork(AlbumArtImageView view, Album album) {
	}

	public void setAction(IGenericAction action) {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return false;
	}
}

/*
 * Shows playlists as rows, building one PlaylistItemView for each playlist when it is added and
 * handing back that same view from getView.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.mivevan.app.smpp.gui.PlaylistItemView;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.util.Log;

import java.util.ArrayList;

public class ShowPlaylistsAdapter extends BaseAdapter {

	private ArrayList<PlaylistItemView> items;
	private Context context;
	private String TAG = "ShowPlaylistsAdapter";
	
	public ShowPlaylistsAdapter(Context ctx) {
		super();
		context = ctx;
		items = new ArrayList<PlaylistItemView>();
	}
	
	public void addItem(Playlist pl){
		PlaylistItemView item = new PlaylistItemView(context, pl);
		items.add(item);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PlaylistItemView getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The convertView offered for recycling is ignored; each position returns the view made
		// for it in addItem.
		return items.get(position);
	}

	public void removeAt(int position) {
		Log.e(TAG,"removed: "+items.remove(position));
	}

	public ListAdapter clear() {
		items.clear();
		// Returns itself after emptying, so a caller can pass the result straight to a method that
		// takes a ListAdapter.
		return this;
	}

}

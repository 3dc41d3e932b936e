/*
 * Builds one CpListItemView per added Song and hands those stored views straight to the ListView.
 * The selected and unselected bitmaps are decoded once and shared by every item. Each item
 * receives the action listener that is current when it is added.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.CpListItemView;
import com.mivevan.app.smpp.interfaces.IPerformAction;
import com.mivevan.app.smpp.music.Song;

import java.util.ArrayList;

public class CreatePlaylistAdapter extends BaseAdapter{

	private String TAG = "CreatePlaylistAdapter";
	
	private ArrayList<CpListItemView> items;
	
	private Context context;
	
	private IPerformAction pActionListener;
	
	/**
	 * Both bitmaps are decoded in the constructor and passed to every item, so they are not
	 * decoded again per row.
	 */
	private Bitmap selected;
	
	private Bitmap unselected;
	
	public CreatePlaylistAdapter(Context ctx){
		this.context = ctx;
		items = new ArrayList<CpListItemView>();
		unselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.cpcheckboxunselected);
		selected = BitmapFactory.decodeResource(context.getResources(), R.drawable.cpcheckboxselected);
	}
	
	/**
	 * The item captures pActionListener at this moment.
	 * setPerformActionOnCPListItemSelectedListener must therefore be called before adding songs;
	 * items added earlier keep the earlier listener, which may be null.
	 */
	public void addItem(Song song){
		// Create new cp item list
		CpListItemView cpItem = new CpListItemView(context, selected, unselected);
		
		// Set it's title
		cpItem.setTitle(song.getTitle());
		// Set it's artist name
		cpItem.setArtist(song.getArtist());
		// Set it's song ID
		cpItem.setSongID(song.getId());
		// Set the listener for current created item
		cpItem.setListener(pActionListener);
		
		// Add the item to list array
		items.add(cpItem);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CpListItemView getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, and each position always returns its own prebuilt view, so there is
	 * one live view per song.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Get the desired list item view
		return items.get(position);
	}
	
	public void setPerformActionOnCPListItemSelectedListener(IPerformAction listener){
		pActionListener = listener;
	}
}

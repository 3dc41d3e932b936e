package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.gui.AlbumViewHolder;
import com.mivevan.app.smpp.music.Song;

import java.util.HashMap;

// Adapter for an album's songs list
public class AlbumSongsAdapter extends BaseAdapter {

	private String TAG = "AlbumsAdapter";
	
	// Items to be displayed in list
	private HashMap<Integer, Song> items;
	
	// Used to inflate the xml layout
	private LayoutInflater lInflater;
	
	// Context used to create view holders
	private Context context;
	
	private AlbumArtImageView albumArt;
	
	public AlbumSongsAdapter(Context ctx){
		context = ctx;
		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new HashMap<Integer, Song>();
	}
	
	// Add items to be displayed in list
	public void addItem(Song song){
		// The key is the map size at insert time, so keys run 0..n-1 in insertion order. For
		// example, the third song gets key 2. This holds only because items are appended or
		// cleared all at once, never removed singly.
		items.put(items.size(), song);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Song getItem(int position) {
		// Returns null for a position that has no key.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		// A fresh holder is built on every call. When a recycled view brings its own tagged
		// holder, this one is discarded.
		AlbumViewHolder holder = new AlbumViewHolder(context);
		
		// Views are found only at inflation. A recycled row reuses the views stored in its tag,
		// and position 0 is shown as "1.".
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.album_item_view, null);
		    holder.albumIndexHolder = (TextView) convertView.findViewById(R.id.album_itemIndex);
		    holder.albumTitleTxtHolder = (TextView) convertView.findViewById(R.id.album_itemTitle);
		    holder.albumFavImg = (ImageView) convertView.findViewById(R.id.album_itemFavImg);
		    holder.albumRateTxt = (TextView) convertView.findViewById(R.id.album_itemRate);
		    
		    convertView.setTag(holder);
		}
		else
		    holder = (AlbumViewHolder) convertView.getTag();
		
		// Set the index on left side
		holder.albumIndexHolder.setText(Integer.toString(position + 1) + ".");
		// Set the title of the song
		holder.albumTitleTxtHolder.setText(items.get(position).getTitle());
		// Set the image for favorites, based on song's state
		holder.albumFavImg.setImageResource(items.get(position).isFavorite() ? R.drawable.favallsmall : R.drawable.favallsmalblackl);
		// Set the rate for current song
		holder.albumRateTxt.setText(Integer.toString(items.get(position).getRate()));
		
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
	
	// Clear songs map
	public void clear(){
		items.clear();
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it show up in the list.
	 */
	public HashMap<Integer, Song> getItemList(){
		return items;
	}
}

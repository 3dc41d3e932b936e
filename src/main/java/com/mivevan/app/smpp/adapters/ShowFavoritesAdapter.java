/*
 * Holds songs in an in-memory list and shows each as a row with its title and artist, inflated
 * from a layout that must contain the sh_fav image, title and artist views. Songs are added at the
 * end and removed by position, and getItemsList turns the current order into an array of song ids.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.ViewHolder;
import com.mivevan.app.smpp.music.Song;

import java.util.ArrayList;

public class ShowFavoritesAdapter extends BaseAdapter {

	private String TAG = "ShowFavoritesAdapter";
	private Context context;
	private ArrayList<Song> items;
	private LayoutInflater lInflater;
	private int resItem;

	public ShowFavoritesAdapter(Context context) {
		super();
		this.context  = context;
		items = new ArrayList<Song>();
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resItem = R.layout.sh_favorites_item;
	}
	
	/**
	 * Lets a caller pick another row layout; it must still contain the three sh_fav ids, because
	 * getView looks the child views up by those ids.
	 */
	public ShowFavoritesAdapter(Context ctx,int layout){
		super();
		context = ctx;
		items = new ArrayList<Song>();
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resItem = layout;
	}
	
	public void addItem(Song song){
		this.items.add(song);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Song getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same id names a different song once removeAt shifts
		// later rows up.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(context);
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag, and title and artist are set below in both cases.
		if(convertView == null){
			convertView = lInflater.inflate(resItem,null);
			holder.imageHolder = (ImageView)convertView.findViewById(R.id.sh_fav_imageHolder);
			holder.titleTextHolder = (TextView)convertView.findViewById(R.id.sh_fav_titleTextHolder);
			holder.artistTextHolder = (TextView)convertView.findViewById(R.id.sh_fav_artistTextHolder);
			convertView.setTag(holder);
		}else holder = (ViewHolder)convertView.getTag();
		
		holder.titleTextHolder.setText(items.get(position).getTitle());
		holder.artistTextHolder.setText(items.get(position).getArtist());
		return convertView;
	}
	
	/**
	 * Remove item from list
	 */
	public void removeAt(int selectedPosition) {
		// Later songs move up one place; a position outside 0..size-1 throws.
		items.remove(selectedPosition);
	}

	/**
	 * Returns the song ids in display order, e.g. songs with ids 7, 3 and 9 shown in that order
	 * give [7, 3, 9]; an empty adapter gives an empty array.
	 */
	public int[] getItemsList() {
		int[] itms = new int[items.size()];
		for(int i=0;i<items.size();i++)
			itms[i] = items.get(i).getId();
		return itms;
	}

	public void clear() {
		items.clear();		
	}
}

package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.ViewHolder;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.util.Log;

import java.util.ArrayList;

/**
 * Shows a numbered list of song titles and artists.
 */
public class ShPSongAdapter extends BaseAdapter {

	private String TAG = "ShPSongAdapter";
	
	// Items in list
	private ArrayList<Song> items;
	
	// Used for setting the layout for each item in list
	private LayoutInflater lInflater;
	
	// Parent context, used to create view holders
	private Context context;
	
	public ShPSongAdapter(Context ctx){
		this.context = ctx;
		this.items = new ArrayList<Song>();
		this.lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(Song song_){
		items.add(song_);
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Song getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder(context);
		// IndexOutOfBoundsException is logged rather than thrown. The row is then returned partly
		// bound or still showing its old content, for example when items shrank before the list
		// refreshed.
		try{
			// The count is one-based, so position 0 shows "1".
			if (convertView == null) {
				
				// Inflate the layout for current item we are going to insert in list
				convertView = lInflater.inflate(R.layout.shp_playlist_item, null);
			    holder.countTxtHolder = (TextView) convertView.findViewById(R.id.shp_counterHolder);
			    holder.titleTextHolder = (TextView) convertView.findViewById(R.id.shp_titleTextHolder);
			    holder.artistTextHolder = (TextView) convertView.findViewById(R.id.shp_artistTextHolder);
			    
				// Set view's tag with last created holder
	            convertView.setTag(holder);
			} else
				// Else, simply update it's holder
			    holder = (ViewHolder) convertView.getTag();
	
		    // Set the holders content from current item source fields
            holder.countTxtHolder.setText(Integer.toString(position + 1));
			holder.titleTextHolder.setText(items.get(position).getTitle());
			holder.artistTextHolder.setText(items.get(position).getArtist());
		} catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			Log.e(TAG, "erroar in getView");
		}
		return convertView;
	}

	/**
	 * Later items shift down by one. The list shows this only after the adapter's observers are
	 * notified.
	 */
	public void removeAt(int position) {
		items.remove(position);
	}
	
	/**
	 * Returns this so the call can be chained.
	 */
	public ShPSongAdapter clear(){
		items.clear();
		return this;
	}
}

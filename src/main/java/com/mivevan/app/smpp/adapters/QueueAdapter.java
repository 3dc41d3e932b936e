package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.QueueViewHolder;
import com.mivevan.app.smpp.music.Song;

import java.util.ArrayList;

public class QueueAdapter extends BaseAdapter {

	private String TAG = "QueueAdapter";
	// Items in list
	private ArrayList<Song> items;
	
	// Used for setting the layout for each item in list
	private LayoutInflater lInflater;
	
	// Parent context, used to create view holders
	private Context context;
	
	/**
	 * Shows song titles in queue order.
	 */
	public QueueAdapter(Context context_){
		this.context = context_;
		this.lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<Song>();
	}
	
	public void addItem(Song song){
		items.add(song);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueueViewHolder holder ;
		
		if(convertView == null){
			// If view has not been created yet, create it
			
			// Create a new views holder
			holder = new QueueViewHolder (context);
			
			// Inflate the layout for current item we are going to insert in list
			convertView = lInflater.inflate(R.layout.queue_item, null);
		    holder.titleTxt = (TextView) convertView.findViewById(R.id.queue_title);
		    
			// Set view's tag with last created holder
            convertView.setTag(holder);
		} else
			// Else, simply update it's holder
			holder = (QueueViewHolder) convertView.getTag();
		
		// Numbering is zero-based here, so the first song shows as "0. Title".
		holder.titleTxt.setText(position+". "+items.get(position).getTitle());
		
		return convertView;
	}

	/**
	 * Adopts the caller's list without copying it. Later changes on either side, including
	 * clear(), affect both.
	 */
	public void setList(ArrayList<Song> songsList) {
		this.items = songsList;
	}

	public void clear() {
		this.items.clear();
	}
}

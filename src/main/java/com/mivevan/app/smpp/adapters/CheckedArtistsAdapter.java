/*
 * Backs a checkable artist list in which each Artist is wrapped in a CheckedArtistStruct that
 * carries its isChecked selection flag. It shares the checked_item layout and CpViewHolder with
 * the album list, but shows only the name. Selection is kept in the structs because rows are
 * recycled: getView reapplies the flag on each bind, and onClick writes a click back into the
 * struct at the position held in the checkbox tag.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.CpViewHolder;
import com.mivevan.app.smpp.music.Artist;
import com.mivevan.app.smpp.structures.CheckedArtistStruct;

import java.util.ArrayList;

public class CheckedArtistsAdapter extends BaseAdapter implements View.OnClickListener{

	private String TAG = "CheckedAdapter";
	
	// The array where artists are loaded
	private ArrayList<CheckedArtistStruct> items = new ArrayList<CheckedArtistStruct>();
	
	// Used to inflate xml layout
	private LayoutInflater lInflater;
	
	private CheckedArtistStruct tempArtistStruct;
	
	public CheckedArtistsAdapter(Context context_){
		lInflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(Artist artist){
		CheckedArtistStruct struct = new CheckedArtistStruct();
		struct.artist = artist;
		items.add(struct);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CheckedArtistStruct getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CpViewHolder holder;
		
		if(convertView == null){
			// If one does not exists yet, create a new one and initialize it's holders
			holder = new CpViewHolder();
			
			convertView = lInflater.inflate(R.layout.checked_item, null);
			
			holder.titleTxt = (TextView) convertView.findViewById(R.id.checked_titleTxt);
			holder.artistTxt = (TextView) convertView.findViewById(R.id.checked_artistTxt);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checked_item_box);
			
			// The artist line is hidden once at inflation, because this row shows only the artist
			// name. Recycled rows keep it hidden.
			holder.artistTxt.setVisibility(View.GONE);
			
			// A single listener, this adapter, serves every row's checkbox.
			holder.checkBox.setOnClickListener(this);
			
			convertView.setTag(holder);
		}
		else
			holder = (CpViewHolder) convertView.getTag();
		
		// A shared scratch field that holds the struct being bound.
		tempArtistStruct = items.get(position);
		
		if(tempArtistStruct.isChecked){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		// Re-tagged on each bind, because a recycled checkbox may now belong to another position.
		holder.checkBox.setTag(position);
		
		holder.titleTxt.setText(tempArtistStruct.artist.getName());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
		// A null tag means getView has not bound this checkbox yet, so the click is ignored.
		Integer position = (Integer) v.getTag();
		if(position != null){
			// The CheckBox has already toggled when the listener runs, so the struct takes the new
			// state.
			items.get(position).isChecked = ((CheckBox)v).isChecked();
		}
	}

	/**
	 * Only empties the list; the caller must notify the ListView.
	 */
	public void clear() {
		items.clear();
	}
}

/*
 * Backs a checkable album list in which each Album is wrapped in a CheckedAlbumStruct whose
 * isChecked flag holds the selection. Rows are recycled through CpViewHolder, so the checked state
 * lives in the structs and not in the views. getView rewrites each checkbox from its struct on
 * every bind. The adapter's own onClick copies a click back into the struct it finds through the
 * position stored in the checkbox tag.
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
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.structures.CheckedAlbumStruct;

import java.util.ArrayList;

public class CheckedAlbumAdapter extends BaseAdapter implements View.OnClickListener{

	private String TAG = "CheckedAdapter";
	
	// The array where albums are loaded
	private ArrayList<CheckedAlbumStruct> items = new ArrayList<CheckedAlbumStruct>();
	
	// Used to inflate xml layout
	private LayoutInflater lInflater;
	
	private CheckedAlbumStruct tempAlbumStruct;
	
	public CheckedAlbumAdapter(Context context_){
		lInflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(Album album_){
		CheckedAlbumStruct struct = new CheckedAlbumStruct();
		struct.album = album_;
		items.add(struct);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CheckedAlbumStruct getItem(int position) {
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
			
			// The listener is attached once per inflated row, and this one adapter handles every
			// checkbox.
			holder.checkBox.setOnClickListener(this);
			
			convertView.setTag(holder);
		}
		else
			holder = (CpViewHolder) convertView.getTag();
		
		// A shared scratch field that holds the struct currently being bound.
		tempAlbumStruct = items.get(position);
		
		if(tempAlbumStruct.isChecked){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		// Refreshed on every bind because a recycled checkbox may now stand for a different
		// position, and onClick relies on this tag.
		holder.checkBox.setTag(position);
		
		holder.titleTxt.setText(tempAlbumStruct.album.getName());
		holder.artistTxt.setText(tempAlbumStruct.album.getArtist());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is null only for a checkbox that getView has not yet bound.
		Integer position = (Integer) v.getTag();
		if(position != null){
			// A CheckBox toggles its state before calling its click listener, so isChecked()
			// already returns the new value.
			items.get(position).isChecked = ((CheckBox)v).isChecked();
		}
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to refresh the list.
	 */
	public void clear() {
		items.clear();
	}
}

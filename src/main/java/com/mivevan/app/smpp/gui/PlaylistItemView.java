package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.music.Playlist;

/**
 * Shows one Playlist's song count and name from an inflated layout. Setters keep the labels and
 * the Playlist object in step.
 */
public class PlaylistItemView extends RelativeLayout implements View.OnClickListener{
	
	private String TAG = "PlaylistItemView";
	private Context context;
	private LayoutInflater lInflater;
	private Playlist playlist;
	private View v;
	
	public PlaylistItemView(Context context_,Playlist playlist_){
		super(context_);
		context = context_;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root params are not applied. It gets
		// WRAP_CONTENT params when added below.
		v = lInflater.inflate(R.layout.playlist_item_view, null);
		
		//set the playlist
		playlist = playlist_;
		
		//set view properties
		((TextView)v.findViewById(R.id.piv_count)).setText(Integer.toString(playlist.getSongsCount()));
		((TextView)v.findViewById(R.id.piv_title)).setText(playlist.getName());
		addView(v,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	
	/**
	 * Get's layout view
	 * @return objects's view
	 * */
	public View getView(){
		return v;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Get's playlist object
	 * @return playlist object
	 * */
	public Playlist getPlaylist(){
		// The same object passed to the constructor. setPlsNane and setCount write to it as well.
		return playlist;
	}
	
	/**
	 * Set's playlist name in form
	 * @param name new playlist name
	 * */
	public void setPlsNane(String name){
		((TextView)v.findViewById(R.id.piv_title)).setText(name);
		// Updates the Playlist too, so getPlaylist() returns the new name.
		playlist.setName(name);
	}
	
	/**
	 * Set's songs count
	 * @param count new count of songs
	 * */
	public void setCount(int count){
		((TextView)v.findViewById(R.id.piv_count)).setText(Integer.toString(count));
		// Also stored on the Playlist, so the label and the object agree.
		playlist.setSongsCount(count);
	}
}

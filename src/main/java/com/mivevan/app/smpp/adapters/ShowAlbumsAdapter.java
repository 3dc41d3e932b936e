/*
 * Lists albums with their title and artist. Albums are kept in a HashMap keyed by insertion order,
 * 0 to n-1, which is also the list position. Each row is inflated from album_view with an
 * AlbumArtImageView. That view is configured once at inflation, and the row is then reused through
 * a ShowAlbumHolder in the view's tag.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.gui.ShowAlbumHolder;
import com.mivevan.app.smpp.music.Album;

import java.util.HashMap;

public class ShowAlbumsAdapter extends BaseAdapter {

	private String TAG = "ShowAlbumsAdapter";
	
	// Items to be displayed in list
	private HashMap<Integer, Album> items;
	
	// Used to inflate the xml layout
	private LayoutInflater lInflater;
	
	// Context used to create view holders
	private Context context;
	
	public ShowAlbumsAdapter(Context ctx){
		this.context = ctx;
		this.lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new HashMap<Integer, Album>();
	}
	
	public void addItem(Album album_){
		// The key equals the count before insertion; for example, the third album added gets key
		// 2, which is its position.
		items.put(items.size(), album_);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Album getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// On a recycled row this holder is discarded in favour of the one read from the tag.
		ShowAlbumHolder holder = new ShowAlbumHolder(context);
		
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.album_view, null);
			
			// Initialize holders with their views
			holder.albumArtView = (AlbumArtImageView) convertView.findViewById(R.id.sha_albumImg);
			holder.albumTitleTxt = (TextView) convertView.findViewById(R.id.sha_albumTitle);
			holder.albumArtistTxt = (TextView) convertView.findViewById(R.id.sha_albumArtist);
			
			// Set the properties for AlbumArtImageView
			holder.albumArtView.setUseGesture(false);
			// These AlbumArtImageView settings are applied only when the row is first inflated.
			// Recycled rows keep them, so they are not repeated on each bind.
			holder.albumArtView.setDefaultImage(R.drawable.albumartviewbcg);
			holder.albumArtView.setLeftOffset(22);
			holder.albumArtView.setTopOffset(6);
			holder.albumArtView.setBottomOffset(6);
			holder.albumArtView.setRigthOffset(7);
			
			convertView.setTag(holder);
		} else{
			holder = (ShowAlbumHolder) convertView.getTag();
		}
		
		// Update views content
		
		holder.albumTitleTxt.setText(items.get(position).getAlbumName());
		
		// Only the title and artist text are rebound per position; nothing in this method changes
		// the image view after inflation.
		holder.albumArtistTxt.setText(items.get(position).getAlbumArtist());
		
		return convertView;
	}

}

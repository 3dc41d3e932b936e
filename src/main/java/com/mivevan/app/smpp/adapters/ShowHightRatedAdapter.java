/*
 * Shows songs as rows with title and artist, using a row layout that defaults to sh_hr_item and
 * can be swapped with setLayoutResource. Songs arrive one at a time through addItem or as a whole
 * list through setList, and getItemsList returns their ids in display order.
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

public class ShowHightRatedAdapter extends BaseAdapter{

	private ArrayList<Song> items;
	private Context context;
	private LayoutInflater lInflater;
	private String TAG = "ShowHightRatedAdapter";
	private int resID;

	public ShowHightRatedAdapter(Context ctx){
		super();
		this.context = ctx;
		items = new ArrayList<Song>();
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resID = R.layout.sh_hr_item;
	}

	/**
	 * Applies only to rows inflated afterwards, since recycled rows keep the layout they were
	 * built from; the new layout needs the sh_hr image, title and artist ids.
	 */
	public void setLayoutResource(int res){
		resID = res;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(context);
		// Child views are looked up only for a new row; a recycled row reuses the holder kept in
		// its tag.
		if(convertView == null){
			convertView = lInflater.inflate(resID, null);
			holder.imageHolder = (ImageView)convertView.findViewById(R.id.sh_hr_imageHolder);
			holder.artistTextHolder = (TextView)convertView.findViewById(R.id.sh_hr_artistTextHolder);
			holder.titleTextHolder = (TextView)convertView.findViewById(R.id.sh_hr_titleTextHolder);
			convertView.setTag(holder);
		}else holder = (ViewHolder)convertView.getTag();

		holder.titleTextHolder.setText(items.get(position).getTitle());
		holder.artistTextHolder.setText(items.get(position).getArtist());
		return convertView;
	}

	public int[] getItemsList() {
		int[] itms = new int[items.size()];
		for(int i=0;i<items.size();i++)
			itms[i] = items.get(i).getId();
		return itms;
	}

	public void setList(ArrayList<Song> mostRatedList) {
		// Keeps the caller's list object itself, so later addItem calls also add to that list and
		// changes the caller makes to it show in this adapter.
		this.items = mostRatedList;		
	}
}

package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A holder class for the views of an album row, used to improve
 * scrolling performance when using a listview
 */
public class AlbumViewHolder {
	private Context context;
	public TextView albumTitleTxtHolder;
	public TextView albumRateTxt;
	public ImageView albumFavImg;
	public TextView albumIndexHolder;

	/**
	 * Every field starts as a new empty view bound to the given context, so none of them is null
	 * after construction.
	 */
	public AlbumViewHolder(Context context) {
		this.context=context;
		albumIndexHolder = new TextView(this.context);
		albumTitleTxtHolder = new TextView(this.context);
		albumFavImg = new ImageView(this.context);
		albumRateTxt=new TextView(this.context);
	}
}

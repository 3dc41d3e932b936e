/*
 * Holds one album row's artist text, album-art view and title text, each created from the context
 * so that no field starts null.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.widget.TextView;

public class ShowAlbumHolder
{
	public TextView albumArtistTxt;
	public AlbumArtImageView albumArtView;
	public TextView albumTitleTxt;
	
	public ShowAlbumHolder(Context context)
	{
		this.albumArtistTxt = new TextView(context);
		this.albumArtView = new AlbumArtImageView(context);
		this.albumTitleTxt = new TextView(context);
	}
}

/*
 * Bundles the image, text and layout views of one row in public fields. Each field starts as a
 * fresh, empty view built from the context, and showOptionsLayout starts false.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder 
{
	public ImageView imageHolder;
	public ImageView favImg;
	public ImageView playImg;
	public ImageView rateImg;
	public ImageView ignoreImg;
	public ImageView queueImg;
	public TextView  artistTextHolder;
	public TextView  titleTextHolder;
	public RelativeLayout optionsLayout;
	/**
	 * Starts false; the holder only stores it and leaves callers to decide what it controls.
	 */
	public boolean showOptionsLayout;
	public TextView countTxtHolder;
	public RelativeLayout fullLayout;
	public View line;
	public RelativeLayout albumImageLayout;
	
	public ViewHolder(Context context)
	{
		imageHolder = new ImageView(context);
		favImg = new ImageView(context);
		playImg = new ImageView(context);
		rateImg = new ImageView(context);
		ignoreImg  = new ImageView(context);
		queueImg = new ImageView(context);
		titleTextHolder = new TextView(context);
		artistTextHolder = new TextView(context);
		optionsLayout = new RelativeLayout(context);
		countTxtHolder = new TextView(context);
		fullLayout = new RelativeLayout(context);
		line = new View(context);
		albumImageLayout = new RelativeLayout(context);
		showOptionsLayout = false;
	}
}

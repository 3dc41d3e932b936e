/*
 * Holds a queue row's title text and delete image, both created new from the given context when
 * the holder is constructed.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class QueueViewHolder {
	
	private String TAG = "QueueViewHolder";
	public TextView titleTxt;
	public ImageView delImage;
	
	public QueueViewHolder(Context context){
		this.titleTxt = new TextView(context);
		this.delImage = new ImageView(context);
	}	
}

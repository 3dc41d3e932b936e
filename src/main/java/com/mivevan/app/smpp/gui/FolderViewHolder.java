/*
 * Holds the views of one folder row: a title, a count of song files and an image, each created new
 * from the given context in the constructor.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class FolderViewHolder {

	private String TAG = "FolderView";
	public TextView folderTitleTxt;
	public TextView songFilesCountTxt;
	public ImageView folderImage;
	public FolderViewHolder(Context context){
		folderTitleTxt = new TextView(context);
		songFilesCountTxt = new TextView(context);
		folderImage = new ImageView(context);
		
	}
	
}

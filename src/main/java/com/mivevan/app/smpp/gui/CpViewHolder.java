/*
 * Caches a row's checkbox and text views; all three stay null until the caller assigns them.
 */
package com.mivevan.app.smpp.gui;

import android.widget.CheckBox;
import android.widget.TextView;

public class CpViewHolder {

	public CheckBox checkBox;
	public TextView  titleTxt;
	public TextView  artistTxt;
	
	public CpViewHolder(){
		
	}
}

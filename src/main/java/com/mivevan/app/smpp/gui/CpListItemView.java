/*
 * Builds one selectable song row in code: a checkbox on the left, a one-line title with the artist
 * below it, both to the right of the checkbox, and a thin divider under the artist. The children
 * point at each other through fixed ids, so the layout rules depend on those ids staying as set.
 * Toggling the checkbox recolors the row and, if a listener was given through setListener, passes
 * the stored song id and the new state to it. setSongID should therefore be called before the row
 * is used, or the listener receives 0.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.interfaces.IPerformAction;

public class CpListItemView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{

	private String TAG = "CpListItemView";
	private TextView titleTxt;
	private TextView artistTxt;
	private CpCheckBox cpCheckBox;
	private Context context;
	private LayoutParams cpCheckBoxParams;
	private LayoutParams titleTxtParams;
	private LayoutParams artistTxtParams;
	private LayoutParams dividerParams;
	private View divider;
	/**
	 * Song id handed to the listener on each toggle; it stays 0 until setSongID is called.
	 */
	private int songID;
	private IPerformAction pActionListener;
	
	public CpListItemView(Context context_,Bitmap selectedBmp,Bitmap unselectedBmp){
		super(context_);
		context = context_;
		
		//init. objects
		cpCheckBox = new CpCheckBox(context,selectedBmp,unselectedBmp);
		titleTxt = new TextView(context);
		artistTxt = new TextView(context);
		divider = new View(context);
		
		//init. params
		cpCheckBoxParams = new LayoutParams(30,40);
		titleTxtParams = new LayoutParams(270,LayoutParams.WRAP_CONTENT);
		artistTxtParams = new LayoutParams(100,LayoutParams.WRAP_CONTENT);
		dividerParams = new LayoutParams(LayoutParams.FILL_PARENT,1);
		
		//set id's
		titleTxt.setId(2);
		artistTxt.setId(3);
		cpCheckBox.setId(4);
		
		//titleTxt additional parameters
		titleTxt.setLines(1);
		titleTxt.setMaxWidth(100);
		
		artistTxt.setLines(1);
		artistTxt.setMaxWidth(100);
		
		//text color
		titleTxt.setTextColor(Color.DKGRAY);
		artistTxt.setTextColor(Color.DKGRAY);
		
		//text size
		titleTxt.setTextSize(17);
		artistTxt.setTextSize(14);
		
		divider.setBackgroundColor(Color.parseColor("#b1b1b1"));
		setGravity(Gravity.LEFT);

		//define rules
		titleTxtParams.addRule(RelativeLayout.RIGHT_OF,4);
		artistTxtParams.addRule(RelativeLayout.RIGHT_OF,4);
		artistTxtParams.addRule(RelativeLayout.BELOW,2);
		cpCheckBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cpCheckBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The divider goes under the artist line, so it closes the bottom of the row.
		dividerParams.addRule(RelativeLayout.BELOW,3);
		
		//set margins
		titleTxtParams.topMargin = 10;
		titleTxtParams.leftMargin = 5;
		
		artistTxtParams.leftMargin = 5;
		artistTxtParams.topMargin = 1;
		
		cpCheckBoxParams.topMargin = 16;
		cpCheckBoxParams.leftMargin = 5;
		
		//add views
		addView(cpCheckBox,cpCheckBoxParams);
		addView(titleTxt, titleTxtParams);
		addView(artistTxt, artistTxtParams);
		addView(divider, dividerParams);
		
		//form properties
		setBackgroundColor(Color.parseColor("#e8e8e8"));
		
		//set listener
		cpCheckBox.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Set's title
	 * */
	public void setTitle(String title_){
		titleTxt.setText(title_);
	}
	
	/**
	 * Set's artist
	 * */
	public void setArtist(String artist_){
		artistTxt.setText(artist_);
	}
	
	/**
	 * Set's songID
	 * */
	public void setSongID(int songID_){
		songID = songID_;
	}
	
	/**
	 * Get's title
	 * */
	public String getTitle(){
		return titleTxt.getText().toString();
	}
	
	/**
	 * Get's artist
	 * */
	public String getArtist(){
		return artistTxt.getText().toString();
	}
	
	/**
	 * Get's song id
	 * */
	public int getSongID(){
		return songID;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Checked rows get the darker #d0d0d0, and unchecking restores the initial #e8e8e8.
		if(isChecked){
			setBackgroundColor(Color.parseColor("#d0d0d0"));
		}
		else{
			setBackgroundColor(Color.parseColor("#e8e8e8"));
		}
		
		// Without a listener, a toggle only changes the background.
		if(pActionListener!=null){
			pActionListener.performAction(getSongID(), isChecked);
		}
	}

	/**
	 * Get's checkbox view
	 * @return CpCheckBox view
	 * */
	public CpCheckBox getCpCheckBox(){
		return cpCheckBox;
	}

	/**
	 * Sets's an performance listener
	 * */
	public void setListener(IPerformAction p){
		pActionListener = p;
	}
}

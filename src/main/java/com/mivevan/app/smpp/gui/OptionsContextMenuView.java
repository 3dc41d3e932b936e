/*
 * Builds a vertical pop-up menu in code: a one-line white title, a separator line, then one row
 * per addView call, each row holding an icon, a label and a bottom line. Rows are stacked by
 * chaining ids: the separator has id 2, and each new row takes the next id and is placed below the
 * view before it. Touching a row highlights it, its click listener performs the action, and
 * setTextFor relabels rows by matching their current label.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OptionsContextMenuView extends RelativeLayout implements View.OnTouchListener {

	private String TAG = "OptionsContextMenuView";
	private Context context;
	private LayoutParams menuTitleTxtParams;
	private LayoutParams lineParams;
	private View line;
	private TextView menuTitleTxt;
	private String menuTilte;
	/**
	 * Id of the last stacked view; it starts at 2, the separator's id, and grows by one per added
	 * row.
	 */
	private int id;
	
	public OptionsContextMenuView(Context context_) {
		super(context_);
		context = context_;
		id = 2;
		menuTilte = new String();
		//init.
		menuTitleTxt = new TextView(context);
		line = new View(context);
		
		menuTitleTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT,1);
		
		menuTitleTxt.setMaxLines(1);
		menuTitleTxt.setMaxWidth(250);
		menuTitleTxt.setTextSize(18f);
		menuTitleTxt.setTextColor(Color.WHITE);
		menuTitleTxt.setId(202);
		
		line.setBackgroundColor(Color.parseColor("#404040"));
		menuTitleTxtParams.leftMargin = 5;		

				
		//define rules
		lineParams.addRule(RelativeLayout.BELOW,202);
		
		setBackgroundResource(com.mivevan.app.smpp.R.drawable.menu_bcg);
		setGravity(Gravity.BOTTOM);
		
		line.setId(2);
		addView(menuTitleTxt,menuTitleTxtParams);
		addView(line,lineParams);
	}
	
	public void addView(String option,int imageRes,View.OnClickListener listener){
		RelativeLayout viewLayout = new RelativeLayout(context);
		TextView optionTxt = new TextView(context);
		ImageView imgView = new ImageView(context);
		View line  = new View(context);
		// The first row gets id 3 and is laid out below 2, the separator; the second gets 4 and
		// sits below 3.
		id++;
		
		LayoutParams imgViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams optionTxtParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT,1);
		LayoutParams viewLayoutTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT,38);
		
		//set properties
		optionTxt.setText(option);
		optionTxt.setTextSize(20f);
		optionTxt.setTextColor(Color.LTGRAY);
		optionTxt.setMaxLines(1);
		
		imgView.setImageResource(imageRes);

		line.setBackgroundColor(Color.parseColor("#404040"));
		
		// Every row reuses ids 200 and 201; this works because each row is its own RelativeLayout,
		// so rules and lookups stay inside that row.
		imgView.setId(200);
		optionTxt.setId(201);
		
		//define rules
		optionTxtParams.addRule(RelativeLayout.RIGHT_OF,200);
		optionTxtParams.topMargin = 5;
		optionTxtParams.leftMargin = 5;
		
		imgViewParams.topMargin = 5;
		imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		viewLayoutTxtParams.addRule(RelativeLayout.BELOW,(id-1));
		
		viewLayout.setId(id);
		
		viewLayout.addView(imgView,imgViewParams);
		viewLayout.addView(optionTxt,optionTxtParams);
		viewLayout.addView(line,lineParams);
		
		viewLayout.setOnClickListener(listener);
		addView(viewLayout,viewLayoutTxtParams);

		// Set after the click listener; onTouch returns false, so the click still reaches that
		// listener.
		viewLayout.setOnTouchListener(this);
	}
	
	/**
	 * Set's a new text on given option.
	 * @param opt
	 * @param newOpt 
	 * */
	public void setTextFor(String opt,String newOpt){
		
		for(int i=0;i<getChildCount();i++){
			try{
				// Only option rows are RelativeLayouts here, so the title text and the separator
				// are skipped. Every row whose label equals opt is renamed, not just the first
				// one.
				if(getChildAt(i) instanceof RelativeLayout){
					
					if(((TextView)getChildAt(i).findViewById(201)).getText().toString().equals(opt)){
						((TextView)getChildAt(i).findViewById(201)).setText(newOpt);
					}
				}
			}
			catch(ClassCastException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Capture touch events.
	 * */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While the finger is down or moving, the row shows the pressed drawable; lifting it
		// restores a transparent background.
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
	
	
			v.setBackgroundResource(com.mivevan.app.smpp.R.drawable.optionmenub);
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){

			v.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return false;
	}
	
	/**
	 * Set's playlist name in form
	 * */
	public void setPlaylistName(String playlistName_){
		// The name is kept in a field, which getPlaylistName returns without reading the text
		// view; setTitle updates the same field.
		this.menuTilte = playlistName_;
		menuTitleTxt.setText(playlistName_);
	}
	
	/**
	 * Get's playlist name
	 * */
	public String getPlaylistName(){
		return menuTilte;
	}
	
	public void setTitle(String title){
		menuTilte = title;
		menuTitleTxt.setText(title);
	}
	
}

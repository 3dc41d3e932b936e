/*
 * Builds a narrow pop-up option menu in code: a bold one-line playlist name, a 100-pixel separator
 * under it, then one row per addView call with an icon, a label and a bottom line. Each row is 100
 * wide and 38 high. It is stacked below the view whose id is one less than its own, starting from
 * the separator's id 2. Touching a row highlights it, and its click listener performs the option.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OptionsMenuView extends RelativeLayout implements View.OnTouchListener{

	private String TAG = "OptionsMenuView";
	private Context context;
	private LayoutParams playlistNameTxtParams;
	private LayoutParams lineParams;
	private View line;
	private TextView playlistNameTxt;
	/**
	 * Last id used for stacking; 2 is the separator, so rows get 3, 4, 5 and so on.
	 */
	private int id;
	private String playlistName;
	
	public OptionsMenuView(Context context_) {
		super(context_);
		context = context_;
		id = 2;
		playlistName = "";
		//init.
		playlistNameTxt = new TextView(context);
		line = new View(context);
		
		playlistNameTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams = new LayoutParams(100,1);
		
		playlistNameTxt.setMaxLines(1);
		playlistNameTxt.setMaxWidth(100);
		playlistNameTxt.setTextSize(16f);
		playlistNameTxt.setTextColor(Color.WHITE);
		playlistNameTxt.setId(202);
		playlistNameTxt.setTypeface(Typeface.DEFAULT_BOLD);
		line.setBackgroundColor(Color.parseColor("#202020"));
		playlistNameTxtParams.leftMargin = 5;		

				
		//define rules
		lineParams.addRule(RelativeLayout.BELOW,202);
		
		setBackgroundResource(com.mivevan.app.smpp.R.drawable.option_menu_bcg);
		setGravity(Gravity.BOTTOM);
		
		line.setId(2);
		addView(playlistNameTxt,playlistNameTxtParams);
		addView(line,lineParams);
	}
	
	public void addView(String option,int imageRes,View.OnClickListener listener){
		RelativeLayout viewLayout = new RelativeLayout(context);
		TextView optionTxt = new TextView(context);
		ImageView imgView = new ImageView(context);
		View line  = new View(context);
		id++;
		
		LayoutParams imgViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams optionTxtParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT,1);
		LayoutParams viewLayoutTxtParams = new LayoutParams(100,38);
		
		//set properties
		optionTxt.setText(option);
		optionTxt.setTextSize(17f);
		optionTxt.setTextColor(Color.LTGRAY);
		optionTxt.setMaxLines(1);
		
		imgView.setImageResource(imageRes);

		line.setBackgroundColor(Color.parseColor("#202020"));
		
		// Ids 200 and 201 repeat in every row; RelativeLayout resolves them only among that row's
		// own children.
		imgView.setId(200);
		optionTxt.setId(201);
		
		//define rules
		optionTxtParams.addRule(RelativeLayout.RIGHT_OF,200);
		optionTxtParams.topMargin = 5;
		optionTxtParams.leftMargin = 5;
		
		imgViewParams.topMargin = 5;
		imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// For the first row id is 3, so it sits below the separator; the next row, id 4, sits
		// below this one.
		viewLayoutTxtParams.addRule(RelativeLayout.BELOW,(id-1));
		
		viewLayout.setId(id);
		
		viewLayout.addView(imgView,imgViewParams);
		viewLayout.addView(optionTxt,optionTxtParams);
		viewLayout.addView(line,lineParams);
		
		viewLayout.setOnClickListener(listener);
		addView(viewLayout,viewLayoutTxtParams);

		// onTouch returns false, so the event still reaches the click listener set above.
		viewLayout.setOnTouchListener(this);
	}
	
	/**
	 * Capture touch events.
	 * */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The pressed drawable stays while the finger is down or moving; lifting it turns the row
		// transparent again.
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
		// getPlaylistName returns this field, not the text view's content.
		this.playlistName = playlistName_;
		playlistNameTxt.setText(playlistName_);
	}
	
	/**
	 * Get's playlist name
	 * */
	public String getPlaylistName(){
		return playlistName;
	}
	
}

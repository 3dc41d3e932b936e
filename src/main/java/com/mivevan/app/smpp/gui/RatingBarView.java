/*
 * Shows a seek bar for picking a rating from 0 up to a maximum read from the default shared
 * preferences. The current value appears in large white text that fades between values, and an OK
 * button runs a click handler that the caller supplies. The layout comes from an inflated
 * resource: the constructor looks up its views, sets the maximum and starts at 0. Each progress
 * change, from the user or from setRate, is written to the text switcher.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mivevan.app.smpp.R;

public class RatingBarView extends RelativeLayout 
		   implements SeekBar.OnSeekBarChangeListener,ViewSwitcher.ViewFactory{

	private String TAG = "RatingBar";
	private Context context;
	private RelativeLayout mainLayout;
	private LayoutInflater lInflater;
	private SeekBar seekBar;
	private TextView minTxt;
	private TextView maxTxt;
	private TextSwitcher textSwitcher;
	private Button okButton;
	private SharedPreferences defaultPrefs;
	/**
	 * Upper bound of the seek bar; it is 30 unless the preference holds a valid non-negative
	 * number.
	 */
	private int maxRate;
	
	public RatingBarView(Context context_){
		super(context_);
		
		//set the context
		context = context_;
		
		//init. objects
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (RelativeLayout) lInflater.inflate(R.layout.rate_bar_view_layout, null);
		seekBar = (SeekBar) mainLayout.findViewById(R.id.rate_bar_seekBar);
		minTxt = (TextView) mainLayout.findViewById(R.id.rate_bar_minTxt);
		maxTxt = (TextView) mainLayout.findViewById(R.id.rate_bar_maxTxt);
		okButton = (Button) mainLayout.findViewById(R.id.rate_bar_okButton);
		textSwitcher = (TextSwitcher) mainLayout.findViewById(R.id.rate_bar_textSwitcher);
		
		//get default preferences
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		//get max rate value setted in preferences
		try{
			// The preference is stored as a string. For example, "45" gives a maximum of 45, while
			// "abc" or "-5" lead to the toast below and 30. Zero passes the check.
			maxRate = Integer.parseInt(defaultPrefs.getString("rate_value","30"));
			
			if(maxRate<0){
				throw new NumberFormatException("The number setted in preference must be positive!");
			}
		}
		catch(NumberFormatException e){
			Toast.makeText(context_, "Invalid number setted in preference for rate!" +
					" Please enter an positiv number, not a string!", Toast.LENGTH_LONG).show();
			//set the default value for rate max value if preferences string isn't valid.
			maxRate = 30;
		}
		
		//set the text switcher
		textSwitcher.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(context,android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(context,android.R.anim.fade_out);
        // set the animation type to textSwitcher
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
		
		addView(mainLayout);
		
		//set the listener
		seekBar.setOnSeekBarChangeListener(this);
		
		//set progress
		seekBar.setProgress(0);
		textSwitcher.setText("0");
		
		//set the max value
		seekBar.setMax(maxRate);
		maxTxt.setText((Integer.toString(maxRate)));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

		textSwitcher.setText(Integer.toString(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Get's current rate 
	 * @return rate value
	 * */
	public int getRate(){
		return seekBar.getProgress();
	}
	
	/**
	 * Set's current rate 
	 * @param progress rate new value
	 * */
	public void setRate(int progress){
		seekBar.setProgress(progress);
		// The text is set here as well because the seek bar calls onProgressChanged only when the
		// value actually changes.
		textSwitcher.setText(Integer.toString(progress));
	}

	@Override
	public View makeView() {
		// The switcher calls this to create each of its text views; the size of 86 sp keeps the
		// number large.
		TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(86);
        return t;
	}
	
	/**
     * Set's the listeners
     * */
    public void setOnOkClickListener(View.OnClickListener listener){
         
        // The button is looked up in the inflated layout, so it can be null if that layout lacks
        // it; in that case the listener is dropped.
        if(okButton!=null){
        	okButton.setOnClickListener(listener);
        }
    }
	
}

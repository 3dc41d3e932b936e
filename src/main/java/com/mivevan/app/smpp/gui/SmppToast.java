package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Centered toast whose content view can be replaced by an inflated layout or a given view.
 */
public class SmppToast 
{
	private String TAG = "SmppToast";
	private Context context;
	private LayoutInflater lInflater;
	private String message;
	private int length;
	private View mainView;
	private Toast mainToast;
	
	public SmppToast(Context ctx)
	{
		this.context = ctx;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		message = new String();
		length = Toast.LENGTH_LONG; 
		mainView = null;
		// The toast is built once, from an empty message and LENGTH_LONG, and show() always
		// displays this same instance; setMessage and setLength update it.
		mainToast = Toast.makeText(this.context, this.message, this.length);
		mainToast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	public void show()
	{
		mainToast.show();
	}
	
	public void setMessage(String message)
	{
		this.message = message;
		// A toast with a view of its own has no text to set.
		if(mainView == null)
			mainToast.setText(message);
	}
	
	public void setLength(int length)
	{
		this.length = length;
		mainToast.setDuration(length);
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public void setToastView(int resID)
	{
		// If inflation yields no view, the toast keeps its current view.
		mainView = lInflater.inflate(resID, null);
		if(mainView != null)
			mainToast.setView(mainView);
	}
	public void setToastView(View view)
	{
		mainView = view;
		mainToast.setView(mainView);
	}
}

/*
 * A draggable song row. It inflates a layout that shows the title, moves itself to the raw touch
 * point on each move event, and calls the CollisionListener whenever its top is at or past
 * maxHeight. If no listener is set, reaching that line does nothing.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.listeners.CollisionListener;

public class SongItemView extends RelativeLayout implements View.OnClickListener
{
	private String TAG = "PlaylistItemView";
	private Context context;
	private LayoutInflater lInflater;
	private View v;
	private String title;
	private int id;
	private int mCurX;
	private int mCurY;
	/**
	 * Default collision line, compared in pixels with getTop; setMaxHeight replaces it.
	 */
	private int maxHeight = 410;
	private CollisionListener onCollisionListener = null;
	
	public SongItemView(Context context,String title,int id) 
	{
		super(context);
		this.context = context;
		lInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = lInflater.inflate(R.layout.song_item_view, null);
		this.title = title;
		this.id = id;
		TextView siv_titleTxt = (TextView) v.findViewById(R.id.siv_title);
		siv_titleTxt.setText(this.title);
		
		// The inflated layout is the only child, and setTitle looks up the title text inside it
		// again.
		this.addView(v, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v)
	{
	}
	
	public View getView()
	{
		return this.v;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public int getID()
	{
		return this.id;
	}
	
	public void setTitle(String str)
	{
		TextView siv_titleTxt = (TextView) v.findViewById(R.id.siv_title);
		siv_titleTxt.setText(str);
		this.title = str;
	}

	public void setID(int id)
	{
		this.id = id;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
	    // These are stored on every event, so getmCurX and getmCurY return the last screen
	    // position touched.
	    mCurX = (int) event.getRawX();
	    mCurY = (int) event.getRawY();
	    
	    if(event.getAction() == MotionEvent.ACTION_MOVE )
		{
		    /**
		     * set the new position for this view
		     */
		    RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    layoutParams.leftMargin = mCurX;
		    layoutParams.topMargin = mCurY;
		    this.setLayoutParams(layoutParams);
		    
		    /**
		     * test if the view is under maxHeight
		     */
		    if(this.getTop() >= maxHeight)
		    {
		    	// This check runs on every move event, so a listener may be called many times
		    	// during one drag.
		    	if(onCollisionListener!=null)
		    		onCollisionListener.onCollision(this);
		    }
       }
	    // Returning true without calling super keeps every touch here, so the inflated children
	    // never receive them.
	    return true;
	}
	
	public void setOnCollisionListener (CollisionListener listener)
	{
		onCollisionListener = listener;
	}
	
	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}
	
	public int getmCurX()
	{
		return mCurX;
	}
	public int getmCurY()
	{
		return mCurY;
	}
	public int getMaxHeight()
	{
		return this.maxHeight;
	}
}

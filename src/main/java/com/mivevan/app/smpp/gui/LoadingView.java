package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.R;

/**
 * Full-screen dark loading panel. Its image fades in and out, stepped by a background thread.
 */
public class LoadingView extends RelativeLayout implements Runnable {

	private Context context;
	private ImageView img;	
	private TextView messageTxt;
	private LayoutParams imgParams;
	private LayoutParams messageParams;
	private boolean killThread = false;
	private volatile Thread mainThread;
	private Handler handler;
	private int alpha;
	private boolean decrease = false;
	
	public LoadingView(Context context_) {
		super(context_);
		context = context_;
		
		//init. 
		alpha = 0;
		img = new ImageView(context);
		messageTxt = new TextView(context);
		imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mainThread = new Thread(this);
		// The handler belongs to the thread that builds this view. run() only posts message 0, so
		// setAlpha runs on that thread and not on the worker.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					// The image takes alpha kept within 0..255.
					img.setAlpha(Math.max(0, Math.min(255, alpha)));
					break;
				}
			}
		};
		//set id's
		img.setId(2);
		
		//set image and text properties;
		img.setImageResource(R.drawable.loadimg);
		messageTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		messageTxt.setText("    Loading...");
		messageTxt.setTextColor(Color.WHITE);

		
		//define rules
		messageParams.addRule(RelativeLayout.BELOW,2);
		messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
		//addviews
		addView(img,imgParams);
		addView(messageTxt,messageParams);
		
		//set properties
		setBackgroundColor(Color.parseColor("#111111"));
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

	}
	
	/**
	 * main thread function
	 * */
	@Override
	public void run() {
		
		// Every 700 ms alpha moves by 20. It turns once it passes 255 or drops below 0, e.g. 0,
		// 20, ... 240, 260, then 240 down to 0, -20, then back up.
		// A thread that a later startAnimation replaced stops.
		while(!killThread && mainThread == Thread.currentThread()){
			try {
				Thread.sleep(700);
				if(decrease){
					alpha-=20;
				}
				else{
					alpha+=20;
				}
				if(alpha>255){
					decrease = true;
				}
				if(alpha<0){
					decrease = false;
				}
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Start's fading animation
	 * */
	public void startAnimation(){
		killThread = false;
		alpha = 0;
		// A Thread can only be started once, so each start builds a new one.
		mainThread = new Thread(this);
		mainThread.start();
	}
	
	/**
	 * Stop's fading animation
	 * */
	public void stopAnimation(){
		// Only sets the flag. The loop ends after its current sleep, up to 700 ms later.
		killThread = true;
		alpha = 0;
	}
}

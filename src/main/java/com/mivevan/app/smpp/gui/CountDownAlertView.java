package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.util.Constants;

/**
 * A this class implements an alert view where the user is alerted by a message
 * in a countdown time manner. The alert can be canceled or it will automatically disappear
 * in a sepecified amount of time
 *
 */
public class CountDownAlertView extends  RelativeLayout implements Runnable{
	/**
	 * The thread that keeps track of the time
	 * @uml.property  name="countDownThread"
	 */
	private volatile Thread countDownThread;
	/**
	 * @uml.property  name="countDownHandler"
	 */
	private Handler countDownHandler;
	/**
	 * @uml.property  name="context"
	 */
	private Context context;
	/**
	 * @uml.property  name="songID"
	 */
	private int songID;
	/**
	 * @uml.property  name="songPosition"
	 */
	private int songPosition;
	/**
	 * @uml.property  name="message"
	 */
	private String message;
	/**
	 * @uml.property  name="seconds"
	 */
	private int seconds;
	private int elapsedTime;
	/**
	 * @uml.property  name="messageTxt"
	 */
	private TextView messageTxt;
	/**
	 * @uml.property  name="layoutForButtons"
	 */
	private RelativeLayout layoutForButtons;
	/**
	 * @uml.property  name="okButton"
	 */
	private Button okButton;
	/**
	 * @uml.property  name="cancelButton"
	 */
	private Button cancelButton;
	/**
	 * @uml.property  name="mainVisibility"
	 */
	private int mainVisibility;
	/**
	 * @uml.property  name="killThread"
	 */
	private boolean killThread;
	/**
	 * @uml.property  name="messageTxtParams"
	 */
	private RelativeLayout.LayoutParams messageTxtParams;
	/**
	 * @uml.property  name="layoutForButtonsParams"
	 */
	private RelativeLayout.LayoutParams layoutForButtonsParams;
	/**
	 * @uml.property  name="okButtonParams"
	 */
	private RelativeLayout.LayoutParams okButtonParams;
	/**
	 * @uml.property  name="cancelButtonParams"
	 */
	private RelativeLayout.LayoutParams cancelButtonParams;
	/**
	 * @uml.property  name="in"
	 */
	private Animation in;
	/**
	 * @uml.property  name="out"
	 */
	private Animation out;
	private final String TAG="CountDownAlert";
	/**
	 * The view starts INVISIBLE. The owner must make it VISIBLE and call startCountDown.
	 */
	public CountDownAlertView(Context context)
	{
		super(context);
		// in and out are still null here, so this first hide plays no fade.
		this.setVisibility(View.INVISIBLE);
		this.context=context;
		seconds=0;
		elapsedTime=0;
		message="";
		killThread=false;
		messageTxt=new TextView(this.context);
		okButton=new Button(this.context);
		cancelButton=new Button(this.context);
		layoutForButtons=new RelativeLayout(this.context);
		messageTxtParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutForButtonsParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button sizes are fixed pixel values.
		okButtonParams=new RelativeLayout.LayoutParams(80,35);
		cancelButtonParams=new RelativeLayout.LayoutParams(84,35);
		// A Handler built here posts to the constructing thread's looper. That lets the countdown
		// thread update views through messages. Message 0 is a tick and message 1 means time ran
		// out without a kill.
		countDownHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					// Shows the seconds remaining. Example: with seconds = 5 the label reads 4, 3,
					// 2, 1, 0.
					cancelButton.setText(CountDownAlertView.this.context.getText(R.string.cancel)+"("+Integer.toString(seconds - elapsedTime)+")");
					break;
				}
				case 1: {
					// The ok listener runs both on an ok click and on expiry. On expiry it
					// receives this alert view rather than the button.
					if (onOkButtonClickListener != null) {
						onOkButtonClickListener.onClick(CountDownAlertView.this);
					}
					CountDownAlertView.this.setVisibility(View.INVISIBLE);
				
					break;
				}
				}

			}
		};

		in= AnimationUtils.loadAnimation(CountDownAlertView.this.context, android.R.anim.fade_in);
		out= AnimationUtils.loadAnimation(CountDownAlertView.this.context, android.R.anim.fade_out);
		onOkButtonClickListener=null;
		onCancelButtonClickListener=null;
		messageTxt.setText(message);
		// These ids let layoutForButtons be placed BELOW the message (id 1).
		messageTxt.setId(1);
		okButton.setId(4);
		okButton.setText("Ok");
		okButton.setTextSize(12);
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundResource(R.drawable.button_background);
		cancelButton.setId(5);
		cancelButton.setText(context.getText(R.string.cancel));
		cancelButton.setTextSize(12);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setBackgroundResource(R.drawable.button_background);
		okButton.getBackground().setAlpha(180);
		cancelButton.getBackground().setAlpha(180);
		messageTxtParams.topMargin=5; 
		layoutForButtonsParams.addRule(RelativeLayout.BELOW,1);
		layoutForButtonsParams.topMargin=5;
		okButtonParams.topMargin=5;
		okButtonParams.leftMargin=8;
		cancelButtonParams.topMargin=5;
		cancelButtonParams.rightMargin=8;
		messageTxt.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		layoutForButtons.setPadding(0, 0, 0, 7);
		cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		okButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		this.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		layoutForButtons.setBackgroundColor(Color.argb(100, 0, 0, 0));
		okButton.getBackground().setAlpha(180);
		cancelButton.getBackground().setAlpha(180);
		addView(messageTxt,messageTxtParams);
		layoutForButtons.addView(okButton,okButtonParams);
		layoutForButtons.addView(cancelButton,cancelButtonParams);
		addView(layoutForButtons,layoutForButtonsParams);
		// The default cancel stops the countdown and hides the view.
		// setOnCancelButtonClickListener replaces this listener completely, so the caller must
		// then call killThread(true) itself to prevent the expiry action.
		cancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				killThread=true;
				CountDownAlertView.this.setVisibility(View.INVISIBLE);
				
			}
		});
	}
	/**
	 * The number of seconds this alert view will be displayed
	 * @param seconds
	 * @uml.property  name="seconds"
	 */
	public void setSeconds(int seconds)
	{
		this.seconds=seconds;
	}
	/**
	 * The message to be displayed
	 * @param message
	 * @uml.property  name="message"
	 */
	public void setMessage(String message)
	{
		
		this.message=message;
		this.messageTxt.setText(message);
		this.messageTxt.setTextSize(18);
		this.messageTxt.setTypeface(null, Typeface.ITALIC);
	}
	/**
	 * Starts the count down
	 */
	public void startCountDown()
	{
		// Resetting the flag lets a new countdown run after a cancel. Each call starts another
		// thread, and an older one still sleeping stops at its next check without an expiry.
		killThread=false;
		countDownThread=new Thread(this);
		countDownThread.start();
	}
	public void run() {
		elapsedTime=0;
		// The kill flag is only checked once per second, so a cancelled loop can run up to one
		// more second. The check after the loop still blocks the expiry action. If seconds is 0 or
		// less, there are no ticks and message 1 is sent at once. A thread that a later
		// startCountDown replaced stops, so only the newest countdown ticks and expires.
		while (elapsedTime<seconds && !killThread && countDownThread==Thread.currentThread())
		{
			try {
				// The counter is incremented before sleeping, so the first label shows seconds - 1
				// and expiry comes after about seconds x 1 s.
				elapsedTime++;
				countDownHandler.sendEmptyMessage(0);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!killThread && countDownThread==Thread.currentThread())
		{
			countDownHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * This an interface we can use to implement additional actions if the user does not cancel this alert
	 */
	View.OnClickListener onOkButtonClickListener;
	/**
	 * The listener attached to the cancel button
	 */
	View.OnClickListener onCancelButtonClickListener;
	/**
	 * Sets the listner that has to be attatched on the ok button click
	 * @param listener
	 * @uml.property  name="onOkButtonClickListener"
	 */
	public void setOnOkButtonListener(View.OnClickListener listener)
	{
		onOkButtonClickListener=listener;
		okButton.setOnClickListener(listener);
	}
	/**
	 * Returns the listener used by this view on the ok button
	 * @return onOkButtonClickListener
	 * @uml.property  name="onOkButtonClickListener"
	 */
	public View.OnClickListener getOnOkButtonClickListener()
	{
		return onOkButtonClickListener;
	}
	/**
	 * Sets the listener that has to be attached to the cancel button
	 * @param onCancelButtonClickListener
	 * @uml.property  name="onCancelButtonClickListener"
	 */
	public void setOnCancelButtonClickListener(
			View.OnClickListener onCancelButtonClickListener) {
		this.onCancelButtonClickListener = onCancelButtonClickListener;
		cancelButton.setOnClickListener(onCancelButtonClickListener);
	}
	/**
	 * Sets whether the count down loop should stop
	 * @param kill
	 * @uml.property  name="killThread"
	 */
	public void killThread(boolean kill)
	{
		this.killThread=kill;
	}
	/**
	 * This is the input of the ok button that should be used within the canceled events. It has no use if the events will not be canceled
	 * @param songID
	 * @uml.property  name="songID"
	 */
	public void setSongID(int songID)
	{
		this.songID=songID;
	}
	/**
	 * Returns the songID of this CountDownAlert view object
	 * @return songID
	 * @uml.property  name="songID"
	 */
	public int getSongID()
	{
		return this.songID;
	}
	/**
	 * Sets the songposition when this alert will be called
	 * @param songPosition
	 * @uml.property  name="songPosition"
	 */
	public void setSongPosition(int songPosition)
	{
		this.songPosition=songPosition;
	}
	/**
	 * Returns the current position when this alert view is displayed
	 * @return songPosition
	 * @uml.property  name="songPosition"
	 */
	public int getSongPosition()
	{
		return this.songPosition;
	}
	@Override
	public void setVisibility(int visibility) {
		// in and out are null during the constructor's first call, so the animation is skipped
		// then.
		if (in!=null && out!=null) {
			if(visibility==View.VISIBLE)
			{
				this.startAnimation(in);
				
				
			}else{
				this.startAnimation(out);
			}
			super.setVisibility(visibility);
		}else{
			super.setVisibility(visibility);
		}
		
	}
	
}

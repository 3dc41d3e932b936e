package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevan.app.smpp.R;

/**
 * One reusable Toast with a custom layout showing album art, title and artist. It falls back to a
 * default image.
 */
public class ScreenNotification {
	
	private Context context;
	private LayoutInflater lInflater;
	private Toast mainToast;
	private String TAG = "SmppToast";
	private String message;
	private int length;
	private View mainView;
	private Bitmap bmp,defaultBmp;
	private BitmapFactory.Options options;
	private ImageView image;
	private TextView titleText;
	private TextView artistText;
	private String imagePath = "";
	private boolean inflateOk = false;
	
	public ScreenNotification(Context context){
		this.context = context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		message = new String();
		length  = Toast.LENGTH_LONG;
		mainView = null;
		mainToast = Toast.makeText(context, message, length);
		options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, e.g. 400x400 becomes 100x100, 1/16 of the
		// pixels.
		options.inSampleSize = 4;
		defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultalbumart);
		mainView = lInflater.inflate(R.layout.screen_notification_layout,null);
		
		// If inflating gives null, inflateOk stays false. The image, title and artist setters then
		// do nothing.
		if(mainView!=null){
			mainToast.setView(mainView);
			image = (ImageView)mainView.findViewById(R.id.scrn_image);
			titleText = (TextView) mainView.findViewById(R.id.scrn_title);
			artistText = (TextView) mainView.findViewById(R.id.scrn_artist);
		
			inflateOk = true;
			image.setImageBitmap(defaultBmp);
		}
		else{
			inflateOk = false;
		}
	}
	
	/**
	 * Show toast-based notification on screen
	 * */
	public void show(){
		
		mainToast.show();
	}
	
	/**
	 * Set's toast message
	 * @param message string to show
	 * */
	public void setMessage(String message){
		this.message = message;
	}
	
	/**
	 * Set's the length of message(either Toast.LENGTH_SHORT or Toast.LENGTH_LONG)
	 * @param length length ot notification
	 * */
	public void setLength(int length){
		this.length = length;
	}
	
	/**
	 * Get's messageg string
	 * @return message
	 * */
	public String getMessage(){
		return message;
	}
	
	/**
	 * Get's the length of message
	 * @return current length of message
	 * */
	public int getLength(){
		return length;
	}
	
	/**
	 * Set's toast view
	 * @param view toast view
	 * */
	public void setToastView(View view){
		// image, titleText and artistText still point into the layout inflated in the constructor,
		// not into this view.
		mainView = view;
		mainToast.setView(mainView);
	}
	
	/**
	 * Set's image path to display
	 * @param path image path
	 * */
	public void setImagePath(String path){

		if(inflateOk && !imagePath.equals(path)){
			// A null or "-1" path, or a file that cannot be decoded, shows the default album art.
			if(path!=null && !path.equals("-1")){
				bmp = BitmapFactory.decodeFile(path, options);
				if(bmp == null){
					image.setImageBitmap(defaultBmp);
				}
				else{
					image.setImageBitmap(bmp);
				}
			}
			else{
				image.setImageBitmap(defaultBmp);
			}
			
		}
	}
	
	/**
	 * Set's title to display
	 * @param title title to set in form
	 * */
	public void setTitle(String title){
		// Ignored when the layout did not inflate.
		if(inflateOk){
			titleText.setText(title);
		}
	}
	
	/**
	 * Set's artist to display
	 * @param artist artist to set in form
	 * */
	public void setArtist(String artist){
		if(inflateOk){
			artistText.setText(artist);
		}
	}
}

/*
 * Shows the most played songs and lets the user save them as a named playlist. onCreate adds a
 * loading view and starts a thread on run(), which asks AudioManager for 70 songs and signals the
 * UI-thread handler to attach the list and drop the loading view. The create button reveals a name
 * overlay; while it is visible, list touches are swallowed and Back hides it. Confirming a
 * non-empty name saves the adapter's songs and, on success, replaces this screen with the playlist
 * list.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.ShowHightRatedAdapter;
import com.mivevan.app.smpp.gui.LoadingView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.util.Constants;

/**
 * Serves as its own loader Runnable and its own click and touch listener.
 */
public class MostPlayedActivity extends Activity implements Runnable, View.OnClickListener, View.OnTouchListener{

	private String TAG = "ShowHightRatedActivity";
	
//	ELEMENT FROM LAYOUT
	private EditText edPlaylistName;
	private ListView list;
	private Button createPlsBut, okCreatePlsBut;
	private RelativeLayout frontLayout, mainLayout;
	
//	HELPFUL PROPERTIES
	private Thread mainThread;
	private Handler handler;
	private SharedPreferences defaultPrefs;
	private boolean hideContextMenuOnScroll = false;
	private AudioManager audioManager;
	private LoadingView loadView;
	private ShowHightRatedAdapter adapter;
	private int limit;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(defaultPrefs.getBoolean("show_fullscreen", true)){
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
        }
		setContentView(R.layout.show_hightrated_layout);
	
		//GET THE ELEMENTS FROM LAYOUTS
		list = (ListView)findViewById(R.id.sh_hr_list);
		createPlsBut = (Button)findViewById(R.id.sh_hr_createPlsButton);
		okCreatePlsBut = (Button)findViewById(R.id.sh_hr_validatePlaylistName);
		mainLayout = (RelativeLayout)findViewById(R.id.sh_hr_mainLayout);
		edPlaylistName = (EditText)findViewById(R.id.sh_hr_playlistName);
		frontLayout = (RelativeLayout)findViewById(R.id.sh_hr_frontLayout);
		
		
		//HELPFUL ELEMENTS
		audioManager = new AudioManager(getApplicationContext());
		adapter = new ShowHightRatedAdapter(getApplicationContext());
		limit = 30;
		// The thread runs this activity's run(); a Thread can start only once, and it is started
		// here in onCreate.
		mainThread = new Thread(this);
		loadView = new LoadingView(getApplicationContext());			

		// Created on the UI thread, so message 0 from the loader attaches the filled adapter and
		// removes the loading view where views may be touched.
		handler = new Handler(){
			public void handleMessage(Message msg){ 
				switch(msg.what){
				case 0:
					list.setAdapter(adapter);
					mainLayout.removeView(loadView);
					break;
				}
			}
		};

		// Set before the loader starts, so the item layout is in place before the list gets the
		// adapter.
		adapter.setLayoutResource(R.layout.sh_mp_item);
		
		//START MAIN ACTIVITY THREAD AND SHOW LOADING ICON
		mainLayout.addView(loadView);
		mainThread.start();

		// bringChildToFront keeps the name overlay above the loading view, which was added just
		// before.
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		mainLayout.bringChildToFront(frontLayout);
		
		//		ADD THE ONLICKLISTENERS
		createPlsBut.setOnClickListener(this);
		okCreatePlsBut.setOnClickListener(this);	
		edPlaylistName.setText(getText(R.string.most_played_playlist_name));
		
		//		ADD TOUCH LISTENER, BLOCK LIST TOUCHES WHILE THE NAME LAYOUT IS VISIBLE
		list.setOnTouchListener(this);
	}
	

	public void run() {
		// Runs on the loader thread and fills the adapter before the message is sent, so the list
		// view sees the adapter only once it is full.
		adapter.setList(audioManager.getMostPlayedSongs(70));
		handler.sendEmptyMessage(0);
	}


	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sh_hr_validatePlaylistName:
			// An empty name shows an error and keeps the overlay. Otherwise the overlay hides
			// before saving, and a failed save leaves it hidden with an error toast.
			if(edPlaylistName.getText().toString().length() > 0){
				frontLayout.setVisibility(View.INVISIBLE);
				Playlist tempPls = new Playlist(edPlaylistName.getText().toString(), getApplicationContext());
				tempPls.setSongIDsList(adapter.getItemsList());
				
				if(tempPls.save()){
					Intent toPlaylists = new Intent(this, ShowPlaylistsActivity.class);
					startActivity(toPlaylists);
					// finish removes this screen, so Back from the playlists does not return here.
					finish();
				}else{
					Toast.makeText(getApplicationContext(), getText(R.string.save_playlist_error), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), getText(R.string.pls_name_too_short_error), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.sh_hr_createPlsButton:
			if(frontLayout.getVisibility() != View.VISIBLE){
				frontLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}


	public boolean onTouch(View v, MotionEvent event) {
		
		boolean ret = false;
		// Returning true consumes the touch, so the list ignores taps and scrolls while the
		// overlay is visible; both branches apply the same rule.
		switch(v.getId()){
		case R.id.sh_hr_list:
			if(frontLayout.getVisibility() == View.VISIBLE){
				ret = true;
			}
			break;
		default:
			if(frontLayout.getVisibility() == View.VISIBLE){
				ret = true;
			}
			break;
		}
		
		return ret;
	}
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back first hides the overlay and the next Back leaves the screen; the create button
		// reopens it from GONE as well as INVISIBLE.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(frontLayout.getVisibility() == View.VISIBLE){
				frontLayout.setVisibility(View.GONE);		
				ret = true;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
			
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

}

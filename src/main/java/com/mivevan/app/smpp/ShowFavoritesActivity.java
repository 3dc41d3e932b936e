/*
 * Screen listing the favorite songs, loaded on a background thread, where tapping a row opens a
 * popup menu to unfavorite or ignore that song and a button saves every listed song as a named
 * playlist. onCreate adds a loading view and starts the thread; run() fills the adapter and posts
 * message 0, and the main-thread handler removes the loading view and attaches the adapter. An
 * item tap records selectedPosition, which the popup's two actions then read to update the
 * database and drop the row. The back key closes the popup first, then the name overlay, before
 * the default handling.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.ShowFavoritesAdapter;
import com.mivevan.app.smpp.gui.LoadingView;
import com.mivevan.app.smpp.gui.OptionsContextMenuView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.util.Constants;

import java.util.ArrayList;

public class ShowFavoritesActivity extends Activity implements Runnable, View.OnClickListener, View.OnTouchListener
{
	private String TAG = "ShowFavorites";

	// layout objects
	private ListView list;
	private LoadingView loadView;
	private Button createPlsBut;
	private Button okButton;
	private RelativeLayout mainLayout;
	// front layout
	private RelativeLayout frontLayout;
	private EditText edPlaylistName;
	private ShowFavoritesAdapter adapter;
	private Handler handler;
	private AudioManager audioManager;
	/**
	 * Content of the popup; its two actions are added in onCreate.
	 */
	private OptionsContextMenuView optionMenu;
	private PopupWindow popUpWindow;
	private InputMethodManager imm;

	private SharedPreferences defaultPrefs;
	private Thread mainThread;

	/**
	 * Written by the item click and read by both popup actions; the row removals happen only
	 * through those actions, which also dismiss the popup, so the index still points at the tapped
	 * row.
	 */
	private int selectedPosition;
	
	/**
	 * Same default preferences as defaultPrefs; read once, so the scroll setting applies from the
	 * next creation of this screen.
	 */
	private SharedPreferences prefs;
	
	private boolean hideContextMenuOnScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// full screen mode on
		if(defaultPrefs.getBoolean("show_fullscreen", true))
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.show_favorites_layout);

		list = (ListView) findViewById(R.id.sh_fav_list);
		createPlsBut = (Button) findViewById(R.id.sh_fav_createPlsButton);
		mainLayout = (RelativeLayout)findViewById(R.id.sh_fav_mainLayout);
		frontLayout = (RelativeLayout) findViewById(R.id.sh_fav_frontLayout);
		okButton = (Button) findViewById(R.id.sh_fav_validatePlaylistName);
		edPlaylistName = (EditText)findViewById(R.id.sh_fav_playlistName);
		audioManager = new AudioManager(getApplicationContext());
		optionMenu = new OptionsContextMenuView(getApplicationContext());

		mainThread = new Thread(this);
		adapter = new ShowFavoritesAdapter(getApplicationContext());
		// Fixed width of 210 pixels and content height.
		popUpWindow = new PopupWindow(optionMenu, 210, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadView = new LoadingView(getApplicationContext());
		// Used to close the soft keyboard when the overlay is dismissed or the playlist is saved.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		hideContextMenuOnScroll = prefs.getBoolean("hide_context_menu_on_scroll", false);
		
		handler = new Handler()
		{
			@Override 
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0:
					// Swaps the loading view for the filled list on the main thread.
					mainLayout.removeView(loadView);
					list.setAdapter(adapter);
					break;
				}
			}
		};

		edPlaylistName.setSelectAllOnFocus(true);
		
		// Added before the thread starts, so message 0 always finds it to remove.
		mainLayout.addView(loadView);
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);// set color to transparent

		mainThread.start();

		// add items to the popup menu
		optionMenu.addView(getText(R.string.remove_favorites).toString(), R.drawable.remfav, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// remove song from the favorites, save the modification, refresh adapter
				audioManager.updateFavorite(false, adapter.getItem(selectedPosition).getId());
				adapter.removeAt(selectedPosition);
				adapter.notifyDataSetChanged();

				popUpWindow.dismiss();
			}
		});
		// ignore song
		optionMenu.addView(getText(R.string.ignore).toString(), R.drawable.ignimg, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// set the song as ignored in the database and update the adapter
				audioManager.updateFavorite(false, adapter.getItem(selectedPosition).getId());
				audioManager.updateIgnore(true, adapter.getItem(selectedPosition).getId());
				adapter.removeAt(selectedPosition);
				adapter.notifyDataSetChanged();

				// hide menu
				popUpWindow.dismiss();
			}
		});

		createPlsBut.setOnClickListener(this);
		okButton.setOnClickListener(this);

		list.setOnTouchListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) 
			{
				// hide previous menu
				hideContextMenu();

				selectedPosition = position;
				optionMenu.setTitle(adapter.getItem(position).getTitle()); // set the title of the menu
				// Anchored to mainLayout with offsets of 60 pixels right and 400 pixels up.
				popUpWindow.showAsDropDown(mainLayout, 60, -400);
			}
		});
		
		if(hideContextMenuOnScroll){
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Only a fling closes the menu; a slow finger-driven scroll leaves it open.
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
						hideContextMenu();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// got nothing to do here
					
				}
			});
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The popup's window would otherwise outlive the screen, e.g. on rotation.
		hideContextMenu();
	}

	@Override
	public void finish(){
		super.finish(); // call super
	}

	// load the favorite songs and populate the adapter
	@Override
	public void run() 
	{
		// Null entries are skipped so the adapter holds only real songs.
		ArrayList<Song> favSongs = audioManager.getFavoritesSongs();
		for(Song song : favSongs)
		{
			if(song != null)
			{
				adapter.addItem(song);
			}
		}
		// Sent even with no favorites, so the loading view is always removed.
		handler.sendEmptyMessage(0); // finish loading
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.sh_fav_validatePlaylistName:
			// Names under four characters are rejected: "Fav" fails, while the prefilled
			// "Favorites" passes.
			if(edPlaylistName.getText().toString().length() < 4)
			{
				Toast.makeText(getApplicationContext(), getText(R.string.pls_name_too_short_error), Toast.LENGTH_LONG).show();
			}
			else
			{
				// hide the front layout
				frontLayout.setVisibility(View.INVISIBLE);
				// create the new Playlist
				Playlist tempPls = new Playlist(edPlaylistName.getText().toString(), getApplicationContext());
				// The playlist gets every song still listed, after any removals made through the
				// popup.
				tempPls.setSongIDsList(adapter.getItemsList());
				// On a failed save the overlay is already hidden and the user stays here;
				// reopening it refills the name with "Favorites".
				if(!tempPls.save()){
					Toast.makeText(getApplicationContext(), getText(R.string.save_playlist_error), Toast.LENGTH_LONG).show();
				}
				else{
					// Hides the keyboard before leaving, then closes this screen so back from the
					// playlist list does not return here.
					imm.hideSoftInputFromWindow(edPlaylistName.getWindowToken(), 0);
					// start ShowPlaylistActivity
					Intent toPlaylists = new Intent(this, ShowPlaylistsActivity.class);
					startActivity(toPlaylists);
					finish();
				}
			}
			break;
		case R.id.sh_fav_createPlsButton:
			frontLayout.setVisibility(View.VISIBLE);
			// Brings the overlay above the list; the prefilled name is selected on focus because
			// of setSelectAllOnFocus.
			mainLayout.bringChildToFront(frontLayout);
			edPlaylistName.setText("Favorites");
			break;
		}
	}

	private void hideContextMenu()
	{
		// The check makes this harmless when no menu is showing, so callers need not test first.
		if(popUpWindow.isShowing())
		{
			popUpWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Each back press closes one layer, the popup first and then the overlay, and consumes
			// the key.
			if(popUpWindow.isShowing()){
				hideContextMenu();
				return true; // consume the key event
			}
			if(frontLayout.getVisibility() == View.VISIBLE)
			{
				frontLayout.setVisibility(View.INVISIBLE);
				edPlaylistName.setText("");
				imm.hideSoftInputFromWindow(edPlaylistName.getWindowToken(), 0);
				return true; // consume the key event
			}
		} 

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean returnValue = false;
		// Only the list is registered; returning true while the overlay is visible keeps taps and
		// scrolls from reaching the list underneath.
		switch(v.getId())
		{
		case R.id.sh_fav_list:
			if(frontLayout.getVisibility() == View.VISIBLE)
			{
				returnValue = true; /// consume the event
			}
			break;
		}
		
		return returnValue;
	}
}

/*
 * Preview of songs matching one or two where clauses passed in the launching intent, from which
 * the user removes songs by long-pressing them and saves the rest as a named playlist. onCreate
 * reads the clauses, shows a blocking progress dialog and starts a background thread; run()
 * queries AudioManager, fills the adapter and posts message 0. The handler, running on the main
 * thread, then dismisses the dialog and attaches the filled adapter to the list. A front overlay
 * collects the playlist name, and the back key closes it before it leaves the screen.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.ShowFavoritesAdapter;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.util.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PreviewPlaylistActivity extends Activity implements Runnable, View.OnClickListener, AdapterView.OnItemLongClickListener
{
	private String TAG = "PreviePlaylistActivity";
	
	private ListView listView;
	private Button createPlaylistBut;
	private ProgressDialog progressDialog;
	private Handler handler;
	private SharedPreferences defaultPrefs;
	// data 
	private AudioManager audioManager;
	private Thread mainThread;
	/**
	 * Start empty and are replaced by query results only for a non-empty clause, so an unused side
	 * contributes no IDs.
	 */
	private ArrayList<Integer> dbIdsList;
	private ArrayList<Integer> mediaStoreIdsList;
	
	// front menu
	private LinearLayout frontLayout;
	private EditText editText;
	private Button okButton;
	
	private ShowFavoritesAdapter adapter;
	
	/**
	 * Null means "select all songs"; onCreate sets it to null when both extras are empty.
	 */
	private String whereClauseDB;
	private String whereClauseMediaStore;
	
	/**
	 * Built only when both clauses are non-empty, to compute their intersection.
	 */
	private Set<Integer> dbIdsSet;
	private Set<Integer> mediaStoreIdsSet;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// check if fullscreen
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        	// full screen mode on
        if(defaultPrefs.getBoolean("show_fullscreen", true))
		{
        	// Title removal must be requested before setContentView adds content.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setContentView(R.layout.preview_playlist_layout);

        // initialize objects 
		listView = (ListView) findViewById(R.id.pp_listview);
		createPlaylistBut = (Button) findViewById(R.id.pp_CreatePlsButton);
		audioManager = new AudioManager(getApplicationContext());
		
		mainThread = new Thread(this);
		dbIdsList = new ArrayList<Integer>();
		mediaStoreIdsList = new ArrayList<Integer>();
		
		// create_playlist
		frontLayout = (LinearLayout) findViewById(R.id.pp_frontLayout);
		editText = (EditText) findViewById(R.id.pp_playlistName);
		okButton = (Button) findViewById(R.id.pp_validatePlaylistName);
		adapter = new ShowFavoritesAdapter(getApplicationContext(), R.layout.sh_preview_item);
		// Indeterminate and not cancelable, so it stays up until message 0 dismisses it.
		progressDialog = ProgressDialog.show(PreviewPlaylistActivity.this, null, "Loading...", true, false);
		// Created on the main thread, so handleMessage runs there and may touch views; message 0
		// is the only one handled.
		handler = new Handler()
		{
			@Override 
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 0:
						progressDialog.dismiss();
						// The adapter is attached only after run() has finished filling it, so the
						// list never shows a half-filled adapter.
						listView.setAdapter(adapter);
						break;
				}
			}
		};
		
		Toast.makeText(getApplicationContext(), getText(R.string.preview_pls_delete_notification), Toast.LENGTH_SHORT).show();
		// Replaces the dialog's default content with the load layout after it is shown.
		progressDialog.setContentView(R.layout.load);
		// set the frontlayout color to transparent color
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		
		listView.setOnItemLongClickListener(this);
		createPlaylistBut.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		whereClauseDB = getIntent().getStringExtra("where_clause_db");
		// The media-store clause comes from the extra named whre_clause_db.
		whereClauseMediaStore = getIntent().getStringExtra("whre_clause_db");
		
		// With both clauses empty, run() takes the select-all branch; whereClauseMediaStore stays
		// an empty string and is not used.
		if(whereClauseDB.length() == 0 && whereClauseMediaStore.length() == 0){
			whereClauseDB = null;
		}
		
		// Started last, after every field run() reads has been set.
		mainThread.start();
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
		// A screen destroyed while loading (e.g. rotated) takes its dialog down with it; message 0
		// then finds it dismissed.
		progressDialog.dismiss();
	}
	
	@Override
	public void finish(){
		super.finish(); // call super 
	}
	
	
	// load the songs matching the where clauses into the adapter
	@Override
	public void run() {
		// Runs on the background thread; the adapter is not yet attached to the list, so filling
		// it here does not touch the UI.
		adapter.clear();
		if(whereClauseDB == null){
			// select all songs
			dbIdsList = audioManager.getSongsFromDBWhere(whereClauseDB);
			for(int index = 0; index < dbIdsList.size(); index++)
			{
				adapter.addItem(audioManager.getSongMinimalInfoForID(dbIdsList.get(index)));
			}
			handler.sendEmptyMessage(0);
		}else{
			// query the database according to the where clause
			if(whereClauseDB.length() > 0){
				dbIdsList = audioManager.getSongsFromDBWhere(whereClauseDB);
			}
			// query the media store according to its where clause
			if(whereClauseMediaStore.length() > 0){
				mediaStoreIdsList = audioManager.getSongsFromMediaStoreWhere(whereClauseMediaStore);
			}
			
			// if both of them have the length greater than 0 compute the intersection between them
			if(whereClauseDB.length() > 0 && whereClauseMediaStore.length() > 0){
				
				// Example: DB IDs [3, 5, 7] and media-store IDs [5, 7, 9] leave {5, 7}; items are
				// added in HashSet order, not query order, and duplicates collapse.
				dbIdsSet = new HashSet<Integer>(dbIdsList);
				mediaStoreIdsSet = new HashSet<Integer>(mediaStoreIdsList);
				
				// the intersection
				dbIdsSet.retainAll(mediaStoreIdsSet);

				// populate the adapter
				for(Iterator<Integer> it = dbIdsSet.iterator(); it.hasNext();){
					// get the current element value
					Integer value = it.next();
					adapter.addItem(audioManager.getSongMinimalInfoForID(value));
				}
			}else if(whereClauseDB.length() > 0 && whereClauseMediaStore.length() == 0){
				// Only the DB clause is set, so its IDs are added in query order, duplicates
				// included.
				for(int index = 0; index < dbIdsList.size(); index++)
				{
					adapter.addItem(audioManager.getSongMinimalInfoForID(dbIdsList.get(index)));
				}
			}else if(whereClauseDB.length() == 0 && whereClauseMediaStore.length() > 0){
				for(int index = 0; index < mediaStoreIdsList.size(); index++)
				{
					adapter.addItem(audioManager.getSongMinimalInfoForID(mediaStoreIdsList.get(index)));
				}
			}
			// Sent even when nothing matched, so the dialog is always dismissed and an empty list
			// is shown.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.pp_validatePlaylistName:
				// Any non-empty name is accepted here.
				if(editText.getText().length() == 0){
					Toast.makeText(getApplicationContext(), "Please type a name for this playlist", Toast.LENGTH_LONG).show();
				}else{
					// create the new Playlist
					Playlist p = new Playlist(editText.getText().toString(), getApplicationContext());
					// The playlist takes whatever is still in the adapter, so songs removed by
					// long press are left out.
					p.setSongIDsList(adapter.getItemsList());
					p.save();
					
					// start ShowPlaylistActivity
					Intent toPlaylists = new Intent(this, ShowPlaylistsActivity.class);
					startActivity(toPlaylists);
					// Closes the preview so going back from the playlist list does not return
					// here.
					finish();
				}
				break;
			case R.id.pp_CreatePlsButton:
				// Shows the name overlay in front of the list.
				frontLayout.setVisibility(View.VISIBLE);
				frontLayout.bringToFront();
				break;
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Removes the row from the preview only; the saved playlist later reflects this removal.
		adapter.removeAt(position);
		adapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open name overlay and clears the typed name; only when it is hidden
		// does back reach the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK && frontLayout.getVisibility() == View.VISIBLE)){
			frontLayout.setVisibility(View.INVISIBLE);
			editText.setText("");
			return true; // consume this key event
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Builds a playlist by having the user tick songs from the whole song library and give the
 * playlist a name. onCreate binds to and starts the music service, then starts a background thread
 * (run) that fills the adapter with every song from AudioManager. When the thread is done it posts
 * a message, and the handler attaches the adapter on the UI thread. Checkbox changes come back
 * through performAction, which keeps songIDsList and the create button's count in step. The create
 * button saves a Playlist under playlistName, which only validate sets, so the name overlay has to
 * be confirmed before that value exists.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.CreatePlaylistAdapter;
import com.mivevan.app.smpp.gui.CpListItemView;
import com.mivevan.app.smpp.interfaces.IPerformAction;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;

import java.util.ArrayList;

public class CreatePlaylistActivity extends Activity  implements
Runnable,IPerformAction,View.OnClickListener,View.OnTouchListener{
	
	
	private String TAG="CreatePlaylistActivity";
	private IMusicService musicService;
	
	private ListView plsList;
	private CreatePlaylistAdapter cpAdapter;
	private Thread t;
	private Handler h;
	
	private Button selectAllBut;
	private Button unSelectAllBut;
	private Button createPlaylistBut;
	private Button validadePlsNameBut;
	
	private AudioManager audioManager;
	private InputMethodManager imm;
	
	
	private EditText plsNameEd;
	private LinearLayout frontLayout;

	private RelativeLayout mainLayout;
	
	private Playlist newPlaylist;
	private String playlistName;
	
	private SharedPreferences defaultPrefs;

	/**
	 * Null means this activity is not bound; releaseService uses this to avoid unbinding twice.
	 */
	private MusicServiceConnection conn = null;
	/**
	 * Tracks whether this activity has already called startService, so startService1 starts the
	 * service at most once.
	 */
	private boolean started = false;
	
	/**
	 * Holds one Song per selected checkbox, in the order they were ticked, built from the song id
	 * alone.
	 */
	private ArrayList<Song> songIDsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
				
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If the preference was never saved the default is true, so the screen is fullscreen.
		// requestWindowFeature must come before setContentView.
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.create_playlist_layout);
		
		// On the first call conn is null, so initService binds and leaves started false, which
		// lets startService1 then actually start the service.
		initService();
		startService1();
		
		audioManager=new AudioManager(this.getApplicationContext());
		plsList = (ListView)findViewById(R.id.list);
		cpAdapter=new CreatePlaylistAdapter(this.getApplicationContext());
		songIDsList=new ArrayList<Song>();
		// The thread is created here but started only after h is assigned below, so run never
		// posts to a null handler.
		t = new Thread(this);
		
		selectAllBut=(Button)findViewById(R.id.cp_selectAllBut);
		unSelectAllBut=(Button)findViewById(R.id.cp_unSelectAllBut);
		createPlaylistBut=(Button)findViewById(R.id.cp_createPlaylistBut);
		frontLayout=(LinearLayout)findViewById(R.id.cp_frontLayout);
		

		validadePlsNameBut=(Button)findViewById(R.id.cp_validatePlaylistName);
		plsNameEd=(EditText)findViewById(R.id.cp_playlistName);
		mainLayout=(RelativeLayout)findViewById(R.id.cp_mainLayout);
		imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);


		// Built on the UI thread, so handleMessage runs there. The list gets its adapter only
		// after the loader thread has added every song, so it is never bound while items are still
		// being added from the other thread.
		h=new Handler()
		{
			public void handleMessage(Message msg) 
			{
				plsList.setAdapter(cpAdapter);
				mainLayout.bringChildToFront(frontLayout);
			};
		};
		
		cpAdapter.setPerformActionOnCPListItemSelectedListener(this);
		selectAllBut.setOnClickListener(this);
		unSelectAllBut.setOnClickListener(this);
		createPlaylistBut.setOnClickListener(this);
		validadePlsNameBut.setOnClickListener(this);
		frontLayout.setOnTouchListener(this);
		
		plsList.setEnabled(true);
		plsList.setDividerHeight(1);
		plsList.setDivider(null);
		
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		RelativeLayout l=(RelativeLayout)findViewById(R.id.cp_plsInputs);
		l.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		t.start();
		
		// A row tap flips that row's checkbox, then tells the adapter to redraw the rows.
		plsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View selectedView, int position,
					long id) 
			{

				
				CpListItemView view=cpAdapter.getItem(position);

				view.getCpCheckBox().setChecked(!view.getCpCheckBox().getCheckedStatus());
				cpAdapter.notifyDataSetChanged();
			}
		});
	}
	
	////////////////////////////////SERVICE//////////////////////////////////////////////////
	
    private void initService() {
        // A later call finds the connection already present and only marks the service as started.
        if (conn == null) {
            conn = new MusicServiceConnection();
            Intent i = new Intent(this,MusicService.class);
            bindService(i, conn, Context.BIND_AUTO_CREATE);
        } else {
            started = true;
        }
    }
    
    /**
     * Returns false when the service was already started, true when this call started it.
     */
    private boolean startService1() {
        boolean ret = true;
        if (started) {
            ret = false;
        } else {
            Intent i = new Intent();
            i.setClass(this, MusicService.class);
            startService(i);
            started = true;
        }
        return ret;
    }
    
	
    private void stopService() {
        if (!started) {
            Toast.makeText(this, "Service not yet started", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this,MusicService.class);
            stopService( i);
            started = false;
        }
    }
    
    private void releaseService() {
        if (conn != null) {
            unbindService(conn);
            conn = null;
        } else {
            Log.d(TAG, "Cannot unbind - service not bound");
        }
    }
    @Override
    protected void onDestroy() {
    	 super.onDestroy();
    	 // Unbinding does not stop the service started in onCreate; a started service keeps
    	 // running until it is stopped.
    	 releaseService();
    }
	
	
	
    
    
    //create menu
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item has no id, so onOptionsItemSelected recognises it by comparing its title text.
		menu.add(getText(R.string.change_Playlist_name)).setIcon(R.drawable.changename);
		return true;
				
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.hasSubMenu())
		{
			
		}
		else
		{
			if((item.getTitle()).equals(getText(R.string.change_Playlist_name)))
			{
				// Re-attaches the name overlay that a valid name removed; while no name has been
				// accepted it is still attached and stays as it is.
				if(frontLayout.getParent()==null)
					mainLayout.addView(frontLayout);
				
				}	      
			// Runs for every item without a submenu, so the name field gets focus and the soft
			// keyboard opens even when the overlay was already attached.
			plsNameEd.requestFocus();
			imm.showSoftInput(plsNameEd, 0);
		}
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean resProcessed;

		// Back closes the activity straight away, with no confirmation and nothing saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{

			resProcessed=true;
			this.finish();
		}
		else 
		{
			resProcessed = super.onKeyDown(keyCode, event);
		}

		return resProcessed;
	}

	/**
	 * Runs on thread t. The message's what value (0) is never read; the message only signals that
	 * loading is done.
	 */
	@Override
	public void run() {
		ArrayList<Song> items=audioManager.getAllSongs();
		for(Song s:items)
		{
			cpAdapter.addItem(s);
		}
		h.sendEmptyMessage(0);		
}

	@Override
	public void performAction(int songID_, boolean selected) 
	{
		// Only the id is stored, so the Song added here carries no other fields.
		if(selected==true)
			songIDsList.add(new Song(songID_));
		else
		{
			// Removes entries whose id matches as it finds them during the scan.
			for(int i=0;i<songIDsList.size();i++)
			{
				if(songIDsList.get(i).getId()==songID_)
					songIDsList.remove(i);
			}
		}
		// The label is the create text followed by the count, e.g. three selected songs appends
		// "(3)".
		createPlaylistBut.setText(getText(R.string.button_create)+"("+songIDsList.size()+")");
		
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case (R.id.cp_selectAllBut):
			{
				if(cpAdapter!=null)
				{
					for(int i=0;i<cpAdapter.getCount();i++)					
					{
						if(cpAdapter.getItem(i).getCpCheckBox().getCheckedStatus()==false)
							{
								cpAdapter.getItem(i).getCpCheckBox().setChecked(true);
							}
					}

				}
				cpAdapter.notifyDataSetChanged();
				break;
			}
			case (R.id.cp_unSelectAllBut):
			{
				if(cpAdapter!=null)
				{
					for(int i=0;i<cpAdapter.getCount();i++)					
					{
						if(cpAdapter.getItem(i).getCpCheckBox().getCheckedStatus()==true)
							{
								cpAdapter.getItem(i).getCpCheckBox().setChecked(false);
							}
					}

				}
				cpAdapter.notifyDataSetChanged();
				break;
			}
			case (R.id.cp_createPlaylistBut):
			{
				// An empty selection only triggers a warning; the playlist is still created with
				// no songs.
				if(songIDsList.isEmpty())
					Toast.makeText(getApplicationContext(), "No songs selected!" +
							"An empty playlist, Smpp will create an empty playlist!", 200).show();
				newPlaylist=new Playlist(playlistName, this, songIDsList);
				// On a successful save the playlist list opens and this screen closes. On failure
				// the user stays here with the selection kept.
				if(newPlaylist.save()==true)
				{
					Intent toShowPlaylistsActivity=new Intent(CreatePlaylistActivity.this,ShowPlaylistsActivity.class);
					startActivity(toShowPlaylistsActivity);
					this.finish();
				}else
					Toast.makeText(getApplicationContext(), "Playlist "+playlistName+" create faild!!!", 200).show();
				break;
			}
			case (R.id.cp_validatePlaylistName):
			{
				if(this.validate()==true)	
				{
					// Removing the overlay uncovers the song list and buttons. The options menu
					// can attach it again to rename.
					mainLayout.removeView(frontLayout);
				}
				break;

			}

		}
		
	}
	/**
	 * Consumes every touch on the name overlay so the list and buttons beneath it cannot be used
	 * while it is shown.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId())
		{
			case R.id.cp_frontLayout:
				return true;
			default:
				break;
		}
		return false;
	}
	
	private boolean validate()
	{
		// Only an empty name is rejected. A name made only of spaces has length above zero and is
		// accepted.
		if(plsNameEd.getText().toString().length()<=0)
		{
			Toast.makeText(getApplicationContext(),
					getText(R.string.pls_name_too_short_error), 300).show();
			plsNameEd.setText("");
			return false;
		}
		else
		{
			// The name is stored only here; the create button reads it from playlistName.
			playlistName=plsNameEd.getText().toString();
			
			imm.hideSoftInputFromWindow(plsNameEd.getWindowToken(), 0);
			return true;
		}
			
	}
	
	
	
	
    /**
     * Keeps the service's binder interface while bound and clears it when the connection is lost.
     */
    class MusicServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
        	musicService = IMusicService.Stub.asInterface(boundService);
        }

        public void onServiceDisconnected(ComponentName className) {
            musicService = null;
        }
    }
}

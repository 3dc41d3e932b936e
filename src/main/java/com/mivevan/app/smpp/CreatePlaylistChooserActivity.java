/*
 * Lets the user choose how to create a playlist, or skips the choice when a default method is
 * stored in preferences. If the stored value names the folder, list or smart method, onCreate
 * opens that activity and finishes. Otherwise (including when nothing is stored) four method
 * buttons are shown. The empty-playlist button reveals a name overlay; its OK button saves a
 * playlist with no songs and opens the playlist list. onTouch swaps button backgrounds to show the
 * pressed state and blocks the buttons while the overlay is visible, and back hides the overlay.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.util.Constants;

public class CreatePlaylistChooserActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener
{
	private String TAG = "CreatePlaylistChooserActivity";

	private Button toEmptyPlsBut;
	private Button toListViewBut;
	private Button toFolderViewBut;

	private Button toSmartViewBut;

	private EditText plsEditText;
	private Button okButton;

	private SharedPreferences defaultPrefs;

	private LinearLayout frontLayout;
	private SharedPreferences prefs;
	private String userOption;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to fullscreen when the preference is missing. The title bar must be removed
		// before setContentView.
		if(defaultPrefs.getBoolean("show_fullscreen", true))
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.create_playlist_choose_method);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// When no default is stored the value is the choose option, which matches none of the
		// branches below, so the chooser stays on screen.
		userOption = prefs.getString(Constants.CREATE_PLAYLIST_DEFAULT_VIEW, Constants.CREATE_PLAYLIST_DEFAULT_VIEW_CHOOSE);
		
		frontLayout = (LinearLayout) findViewById(R.id.pp_frontLayout);
		okButton = (Button) findViewById(R.id.pp_validatePlaylistName);
		plsEditText = (EditText) findViewById(R.id.pp_playlistName);

		// The overlay is given a see-through background, so the buttons behind it remain visible
		// while a name is typed.
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		// finish() does not return early, so the button setup after this chain still runs for a
		// forwarded instance.
		if(userOption.equals(Constants.CREATE_PLAYLIST_DEFAULT_VIEW_FOLDER)){
			Intent toFolderView = new Intent(CreatePlaylistChooserActivity.this,CreatePlaylistFromFolderActivity.class);
			startActivity(toFolderView);
			finish();
		}else if(userOption.equals(Constants.CREATE_PLAYLIST_DEFAULT_VIEW_NORMAL)){
			Intent toListView = new Intent(CreatePlaylistChooserActivity.this, CreatePlaylistActivity.class);
			startActivity(toListView);
			finish();
		}else if(userOption.equals(Constants.CREATE_PLAYLIST_DEFAULT_VIEW_SMART)){
			Intent toSmartView = new Intent(CreatePlaylistChooserActivity.this, CreateSmartPlaylistActivity.class);
			startActivity(toSmartView);
			finish();
		}
		toListViewBut = (Button) findViewById(R.id.cp_method_toNormalMethode);
		toFolderViewBut = (Button) findViewById(R.id.cp_method_toFolderMethode);

		toEmptyPlsBut = (Button) findViewById(R.id.cp_method_toEmptyMethode);
		toSmartViewBut = (Button) findViewById(R.id.cp_method_toSmartMethode);

		toListViewBut.setOnClickListener(this);
		toFolderViewBut.setOnClickListener(this);
		toListViewBut.setOnTouchListener(this);
		toFolderViewBut.setOnTouchListener(this);

		toEmptyPlsBut.setOnClickListener(this);
		toEmptyPlsBut.setOnTouchListener(this);
		toSmartViewBut.setOnClickListener(this);
		toSmartViewBut.setOnTouchListener(this);

		okButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{

		switch(v.getId())
		{
			case (R.id.cp_method_toNormalMethode):
			{
				Intent toListView = new Intent(CreatePlaylistChooserActivity.this, CreatePlaylistActivity.class);
				startActivity(toListView);
				this.finish();
				break;
			}
			case (R.id.cp_method_toFolderMethode):
			{
				Intent toFolderView = new Intent(CreatePlaylistChooserActivity.this,CreatePlaylistFromFolderActivity.class);
				startActivity(toFolderView);
				this.finish();
				break;
			}
			case (R.id.cp_method_toSmartMethode):
			{
				Intent toSmartPlaylist = new Intent(CreatePlaylistChooserActivity.this, CreateSmartPlaylistActivity.class);
				startActivity(toSmartPlaylist);
				this.finish();
				break;
			}
			case (R.id.cp_method_toEmptyMethode):
			{
				// bringToFront is needed so the overlay is drawn above the method buttons and
				// receives touches first.
				frontLayout.setVisibility(View.VISIBLE);
				frontLayout.bringToFront();
				break;
			}
			case (R.id.pp_validatePlaylistName):
			{
				// Only an empty field is rejected. A name made only of spaces passes.
				if(plsEditText.getText().length() > 0)
				{
					// This constructor takes no song list, so the saved playlist starts empty.
					Playlist p = new Playlist(plsEditText.getText().toString(), getApplicationContext());
					p.save();
					Intent toPlaylists = new Intent(CreatePlaylistChooserActivity.this,ShowPlaylistsActivity.class);
					startActivity(toPlaylists);
					finish();
				}
				else
					Toast.makeText(this.getApplicationContext(),getText(R.string.pls_name_too_short_error), Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
			// Returning true while the overlay is visible consumes the touch, so no click reaches
			// the button underneath. Otherwise false is returned, so the normal click still fires
			// after the background is swapped.
			switch(v.getId())
			{
				case (R.id.cp_method_toNormalMethode):
					
					if(frontLayout.getVisibility() == View.VISIBLE){
						return true;}
			 
					// ACTION_DOWN and ACTION_MOVE show the green pressed image. Any other action,
					// such as ACTION_UP or ACTION_CANCEL, restores the normal image.
					if(event.getAction() != MotionEvent.ACTION_MOVE)
						if(event.getAction() != MotionEvent.ACTION_DOWN)
							toListViewBut.setBackgroundResource(R.drawable.toplaylistview);
						else toListViewBut.setBackgroundResource(R.drawable.toplaylistviewgreen);
					else toListViewBut.setBackgroundResource(R.drawable.toplaylistviewgreen);
				
					break;
				
				case (R.id.cp_method_toFolderMethode):
					
					
					if(frontLayout.getVisibility() == View.VISIBLE){
						return true;}
			 
					// Same pressed-state rule as above, for the folder button.
					if(event.getAction() != MotionEvent.ACTION_MOVE)
						if(event.getAction() != MotionEvent.ACTION_DOWN)
							toFolderViewBut.setBackgroundResource(R.drawable.tofolderview);
						else toFolderViewBut.setBackgroundResource(R.drawable.tofolderviewgreen);
					else toFolderViewBut.setBackgroundResource(R.drawable.tofolderviewgreen);
				
					break;
				case (R.id.cp_method_toSmartMethode):
					
					if(frontLayout.getVisibility() == View.VISIBLE){
						return true;}
			 
					// Same pressed-state rule, for the smart-playlist button.
					if(event.getAction() != MotionEvent.ACTION_MOVE)
						if(event.getAction() != MotionEvent.ACTION_DOWN)
							toSmartViewBut.setBackgroundResource(R.drawable.smartplaylist);
						else toSmartViewBut.setBackgroundResource(R.drawable.smartplaylistgreen);
					else toSmartViewBut.setBackgroundResource(R.drawable.smartplaylistgreen);
					break;
				case (R.id.cp_method_toEmptyMethode):
					
					if(frontLayout.getVisibility() == View.VISIBLE){
						return true;}
			 
					// Same pressed-state rule, for the empty-playlist button.
					if(event.getAction() != MotionEvent.ACTION_MOVE)
						if(event.getAction() != MotionEvent.ACTION_DOWN)
							toEmptyPlsBut.setBackgroundResource(R.drawable.emptyplaylistc);
						else toEmptyPlsBut.setBackgroundResource(R.drawable.emptyplaylistcgreen);
					else toEmptyPlsBut.setBackgroundResource(R.drawable.emptyplaylistcgreen);
				
					break;
					
		 }

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 
		if(keyCode == KeyEvent.KEYCODE_BACK)
			{
			// Back hides the overlay, but the event still goes to super afterwards, so the default
			// back handling also runs.
			if(frontLayout.getVisibility() == View.VISIBLE)
				frontLayout.setVisibility(View.INVISIBLE);
			}
		return super.onKeyDown(keyCode, event);
	}

}

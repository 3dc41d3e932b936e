/*
 * Builds a smart-playlist filter from checkboxes, two seek bars and two word fields, then hands it
 * to the preview screen. onCreate registers this activity as the listener of every control.
 * Ticking the album or artist box opens a shared popup list; a background thread loads that list
 * once and hands it to the UI-thread handler. The preview button turns the current control state
 * into two where clauses and passes both as intent extras: one on rating, play count and flags,
 * the other on album, artist and title. The options menu resets every control.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.CheckedAlbumAdapter;
import com.mivevan.app.smpp.adapters.CheckedArtistsAdapter;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.Artist;

/**
 * Acts as the listener for its own checkboxes, seek bars and buttons, so each callback switches on
 * the view id to tell them apart.
 */
public class CreateSmartPlaylistActivity extends Activity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	
	private String TAG = "CreateSmartPlaylistActivity";
	
	
//		ELEMENTS FROM THE LAYOUT
	private CheckBox allFavCbx, allIgnoredCbx, allNeverPlayed, allFromAlbums, allFromArtists, allWhatContansWords, exAllWhatContainsWords;
	private SeekBar playedCountSeekbar, rateSeekbar;
	private TextView playedCountSelectedTxt, rateSelectedTxt ;
	private EditText inWhatWordsEdittext, exWhatWordsEdittext;
	private RelativeLayout mainLayout;
	private Button previewAndCreatePlsBut, okPopUpBut;
	
//		HELPFUL ELEMENTS
	private Handler handler;
	private SharedPreferences defaultPrefs;
	private LayoutInflater lInflater;
	private PopupWindow popupWindow;
	private ListView listView;
	private RelativeLayout popUpContentView;
	/**
	 * maxRate is the rate bar's maximum, read from preferences in onCreate.
	 * playdCountSeekbarValueHolder keeps the play-count position saved while "never played" is
	 * ticked, with 0 meaning nothing to restore.
	 */
	private int maxRate = 0,playdCountSeekbarValueHolder = 0;
	/**
	 * Kept so that a second tick while a load runs finds the running thread and shows a wait
	 * message instead of starting another load.
	 */
	private Thread loadArtistsThread, loadAlbumsThread;
	private boolean actionsForAlbums = false;
	/**
	 * emptyAdapter is never filled here and is shown in the popup while a load runs.
	 * artistsAdapter and albumAdapter are replaced by the loader's adapter when it arrives.
	 */
	private CheckedArtistsAdapter emptyAdapter, artistsAdapter;
	private CheckedAlbumAdapter albumAdapter;
	private TextView optionTitle;
	private AudioManager audioManager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Fullscreen is the default when the preference was never set; requestWindowFeature has to
        // come before setContentView, or the platform throws.
        if(defaultPrefs.getBoolean("show_fullscreen", true)){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
        }
		setContentView(R.layout.create_smart_playlist_layout);
		//			GET ELEMENTS FROM LAYOUT
		lInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mainLayout = (RelativeLayout)findViewById(R.id.csp_mainLayout);
		
		playedCountSelectedTxt = (TextView)findViewById(R.id.csp_playedCountSelected_txt);
		rateSelectedTxt = (TextView)findViewById(R.id.csp_rateSelected_txt);
	
		allFavCbx = (CheckBox)findViewById(R.id.csp_fav_checkbox);
		allIgnoredCbx = (CheckBox)findViewById(R.id.csp_ignore_checkbox);
		allNeverPlayed = (CheckBox)findViewById(R.id.csp_never_played_checkbox);
		allFromAlbums = (CheckBox)findViewById(R.id.csp_include_albums_checkbox);
		allFromArtists = (CheckBox)findViewById(R.id.csp_include_from_artist_checkbox);
		allWhatContansWords = (CheckBox)findViewById(R.id.csp_include_what_contains_checkbox);
		exAllWhatContainsWords = (CheckBox)findViewById(R.id.csp_exclude_what_contains_checkbox);
	
		inWhatWordsEdittext = (EditText)findViewById(R.id.csp_include_what_contains_words_edittext);		
		exWhatWordsEdittext = (EditText)findViewById(R.id.csp_exclude_what_contains_words_edittext);

		previewAndCreatePlsBut = (Button)findViewById(R.id.csp_previewPlsButton);
				
		// Inflated without a parent because it becomes the popup's content, 250 pixels wide and as
		// tall as its content.
		popUpContentView = (RelativeLayout)lInflater.inflate(R.layout.simple_pop_up_window_layout, null);
		popupWindow = new PopupWindow(popUpContentView, 250, LayoutParams.WRAP_CONTENT);
		
		// The popup's list, OK button and title serve both the album and the artist selection; the
		// last handler message decides which list is showing.
		listView = (ListView)popUpContentView.findViewById(R.id.sp_listview);
		okPopUpBut = (Button)popUpContentView.findViewById(R.id.sp_selectButton);
		optionTitle = (TextView)popUpContentView.findViewById(R.id.sp_title);
		
		
		audioManager = new AudioManager(getApplicationContext());	
		
		// Both start empty, and an empty album or artist adapter is what triggers a load when its
		// box is ticked.
		albumAdapter = new CheckedAlbumAdapter(getApplicationContext());
		emptyAdapter = new CheckedArtistsAdapter(getApplicationContext());
	
		playedCountSeekbar = (SeekBar)findViewById(R.id.csp_playedCount_seekbar);
		rateSeekbar = (SeekBar)findViewById(R.id.csp_rate_seekbar);
		
		artistsAdapter = new CheckedArtistsAdapter(getApplicationContext());
				
		// Created on the UI thread, so the loader threads post here instead of touching the list
		// themselves. 0 shows albums, 1 shows artists, and 2 shows an empty list while loading.
		// A loader fills an adapter of its own and sends it with 0 or 1, to take the place of the
		// current one here. actionsForAlbums records which of the two lists is current.
		handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				if(msg.obj != null) albumAdapter = (CheckedAlbumAdapter)msg.obj;
				listView.setAdapter(albumAdapter);
				actionsForAlbums = true;
				break;
			case 1:
				if(msg.obj != null) artistsAdapter = (CheckedArtistsAdapter)msg.obj;
				listView.setAdapter(artistsAdapter);
				actionsForAlbums = false;
				break;
			case 2:
				listView.setAdapter(emptyAdapter);
				break;
			}
			
			}		
		};
		
//		GET FROM PREFERENCE THE MAX RATE
		try{
			// The preference is stored as a string, so a non-number or a negative value falls back
			// to 30 with a notice; 0 is accepted and leaves the rate bar with no range.
			maxRate = Integer.parseInt(defaultPrefs.getString("rate_value", "30"));
			if(maxRate < 0) throw new NumberFormatException("The number setted in preference must be positive!");
		}catch(NumberFormatException e){
			Toast.makeText(getApplicationContext(), getText(R.string.invalid_rate_in_prefs), Toast.LENGTH_LONG).show();
			maxRate = 30;
		}
		
		
//		SET THE ONCHECK LISTENER
		allFavCbx.setOnCheckedChangeListener(this);
		allIgnoredCbx.setOnCheckedChangeListener(this);
		allNeverPlayed.setOnCheckedChangeListener(this);	
		allFromAlbums.setOnCheckedChangeListener(this);
		allFromArtists.setOnCheckedChangeListener(this);
		allWhatContansWords.setOnCheckedChangeListener(this);
		exAllWhatContainsWords.setOnCheckedChangeListener(this);
		okPopUpBut.setOnClickListener(this);
		playedCountSeekbar.setOnSeekBarChangeListener(this);
		rateSeekbar.setOnSeekBarChangeListener(this);
		previewAndCreatePlsBut.setOnClickListener(this);
		
//		START VALUES
		playedCountSeekbar.setMax(300);
		rateSeekbar.setMax(maxRate);
		// Both bars start at 0, where no such filter applies, and the labels show that.
		playedCountSelectedTxt.setText("0");
		rateSelectedTxt.setText("0");
 		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup's window would otherwise outlive the screen, e.g. on rotation.
		hideMenu();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.csp_never_played_checkbox:
			if(isChecked){
				// Ticking saves the bar's position and zeroes it; unticking restores it only if a
				// nonzero position was saved, e.g. a saved 12 comes back as 12 and its label
				// updates.
				playdCountSeekbarValueHolder = playedCountSeekbar.getProgress();
				playedCountSeekbar.setProgress(0);
			}else{
				if(playdCountSeekbarValueHolder != 0){
					playedCountSeekbar.setProgress(playdCountSeekbarValueHolder);
				}
			}
		break;
		// Only ticking acts: unticking leaves the list and its ticks as they are, and the query
		// ignores them while the box is off.
		case R.id.csp_include_from_artist_checkbox:
			if(isChecked){
				optionTitle.setText(getText(R.string.select_artists));
				//					SET THE THREAD TO NULL ONCE IT HAS ENDED, THE SAME THREAD CAN'T START TWICE
					if(loadArtistsThread != null && !loadArtistsThread.isAlive()){
						loadArtistsThread = null;
					}
					
					// An empty adapter means the artists are not loaded yet, so the popup shows
					// the empty list while a thread loads them; otherwise message 1 shows the held
					// list again with its ticks.
					if(artistsAdapter.isEmpty() == true){
//						CHECK TO SEE IF ARTISTS SHOULD BE LOAD
						handler.sendEmptyMessage(2);
						// A thread still held here is one that is still loading, so the user is
						// asked to wait rather than a second load being started.
						if(loadArtistsThread != null){
							if(!loadArtistsThread.isAlive()){
								loadArtistsThread.start();
							}else{
								Toast.makeText(getApplicationContext(), getText(R.string.wait_until_artists_load_complete), Toast.LENGTH_LONG).show();
							}
						}else{
							// Runs off the UI thread and builds a fresh adapter from all artists,
							// then posts it with what 1 so that only the handler touches the list
							// view.
							loadArtistsThread = new Thread(){
								public void run(){
									CheckedArtistsAdapter artists = new CheckedArtistsAdapter(getApplicationContext());
									for(Artist tempArtist: audioManager.getAllArtists()){
										artists.addItem(tempArtist);										
									}
									handler.obtainMessage(1, artists).sendToTarget();
								}
							};
							loadArtistsThread.start();
						}					
					}else{
						handler.sendEmptyMessage(1);
					}					 			
					
//					SHOW THE POP UP MENU WITH ARTISTS
				popupWindow.showAsDropDown(mainLayout,60,-400);
			}

			break;
		case R.id.csp_include_albums_checkbox:
			if(isChecked){		
				
				optionTitle.setText(getText(R.string.select_albums));
//			SET THE THREAD TO NULL ONCE IT HAS ENDED, THE SAME THREAD CAN'T START TWICE
				if(loadAlbumsThread != null && !loadAlbumsThread.isAlive()){
					loadAlbumsThread = null;
				}				
				
				// Same flow as for artists: load on first use, otherwise show the held albums
				// again with message 0.
				if(albumAdapter.isEmpty() == true){
//						CHECK TO SEE IF ALBUMS SHOULD BE LOAD
						handler.sendEmptyMessage(2);
						if(loadAlbumsThread != null){
							if(!loadAlbumsThread.isAlive()){
								loadAlbumsThread.start();
							}else{
								Toast.makeText(getApplicationContext(), getText(R.string.wait_until_albums_load_complete), Toast.LENGTH_LONG).show();								
							}
						}else{
							// Fills its own adapter off the UI thread and posts it with what 0,
							// which also marks albums as the current list.
							loadAlbumsThread = new Thread(){
								public void run(){
									CheckedAlbumAdapter albums = new CheckedAlbumAdapter(getApplicationContext());
									for(Album tempAlbum: audioManager.getAllAlbums()){									
										albums.addItem(tempAlbum);	
									}
									
									handler.obtainMessage(0, albums).sendToTarget();
								}
							};
							loadAlbumsThread.start();
						}					
				}else{
					handler.sendEmptyMessage(0);
				}				
				
//					SHOW THE POP UP MENU WITH ALBUMS
				popupWindow.showAsDropDown(mainLayout,60, -400);
			}
		break;		
		case R.id.csp_include_what_contains_checkbox:
			// Each word field is editable only while its box is ticked, and the query reads it
			// only then.
			inWhatWordsEdittext.setEnabled(isChecked);
			break;
		case R.id.csp_exclude_what_contains_checkbox:
			exWhatWordsEdittext.setEnabled(isChecked);
			break;
		}
		
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if(seekBar.getId() == playedCountSeekbar.getId() ){
			// While "never played" is ticked the play-count bar is pinned at 0: any move snaps
			// back and the label is not updated.
			if(allNeverPlayed.isChecked() == false){
				playedCountSelectedTxt.setText(Integer.toString(progress));
			}else{
				playedCountSeekbar.setProgress(0);
			}
		}else if(seekBar.getId() == rateSeekbar.getId() ){
			// The rate label follows the bar directly; the same number becomes the rate_field>=
			// bound.
			rateSelectedTxt.setText(Integer.toString(progress));
		}	
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.csp_previewPlsButton:
			computeQueryAndPreviewPlaylist();
			break;
		// OK only closes the popup; the ticks stay in the adapter and are read when the query is
		// built.
		case R.id.sp_selectButton:
			popupWindow.dismiss();
			break;
		}		
	}
	
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {		
		boolean ret = false;
		
		// Back first closes an open popup, and only a second Back reaches the activity and leaves
		// the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				ret = true;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}	
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	private void hideMenu(){
		
		// Dismisses only when the popup exists and is showing, so onDestroy can call it at any
		// time.
		if(popupWindow !=null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Each filter is joined with AND. Within albums, artists or words in the title, the chosen
	 * items are joined with OR inside parentheses, words not in the title with AND. Example:
	 * albums 3 and 7 plus artist 5 give "(album_id=3 OR album_id=7) AND (artist_id=5)".
	 */
	private void computeQueryAndPreviewPlaylist(){
		
		// whereClauseDatabase collects conditions on rate_field, playedCount_field,
		// isFavorite_field and isIgnored_field; whereClauseMediaStore collects album_id, artist_id
		// and title. Each stays empty when no filter of its kind is set.
		StringBuilder whereClauseDatabase = new StringBuilder();
		StringBuilder whereClauseMediaStore = new StringBuilder();
		
		// Each flag stays true until its group's first term is written, which tells whether that
		// term needs a leading AND and an opening parenthesis.
		boolean firstWord= true,firstArtist = true, firstAlbum = true,firstExWord = true;
		
//		AVERAGE RATE SUPERIOR TO VALUE
		if(rateSeekbar.getProgress() > 0){
			if(whereClauseDatabase.length() != 0){
				whereClauseDatabase.append(" AND rate_field>=" + rateSeekbar.getProgress());
			}else{
				whereClauseDatabase.append("rate_field>=" + rateSeekbar.getProgress());
			}		
		}
		
//		NEVER PLAYED OR PLAYED MORE THAN THESE VALUES
		if(allNeverPlayed.isChecked()){
			if(whereClauseDatabase.length() != 0){
				whereClauseDatabase.append(" AND playedCount_field=0");
			}else{
				whereClauseDatabase.append("playedCount_field=0");
			}		
		}else{
			if(playedCountSeekbar.getProgress() != 0){
				if(whereClauseDatabase.length() != 0){
					whereClauseDatabase.append(" AND playedCount_field>=" + playedCountSeekbar.getProgress());
				}else{
					whereClauseDatabase.append("playedCount_field>=" + playedCountSeekbar.getProgress());
				}				
			}
		}

//		IS MARKED AS FAVORITE
		if(allFavCbx.isChecked()){
			if(whereClauseDatabase.length() == 0){
				whereClauseDatabase.append("isFavorite_field=1");
			}else{
				whereClauseDatabase.append(" AND isFavorite_field=1");
			}
		}
		
//		IS IGNORED		
		if(allIgnoredCbx.isChecked()){
			if(whereClauseDatabase.length() == 0){
				whereClauseDatabase.append("isIgnored_field=1");
			}else{
				whereClauseDatabase.append(" AND isIgnored_field=1");
			}
		}
		
//		IS FROM SELECTED ALBUMS
		if(allFromAlbums.isChecked()){
			// Only ticked albums count; with the box on but nothing ticked, firstAlbum stays true
			// and nothing is written, not even the closing parenthesis.
			for(int i=0;i<albumAdapter.getCount(); i++){
				if(albumAdapter.getItem(i).isChecked){	
					if(whereClauseMediaStore.length() == 0){
						whereClauseMediaStore.append("(album_id=" + albumAdapter.getItem(i).album.getID());
						firstAlbum = false;
					}else{
						if(firstAlbum == true){
							whereClauseMediaStore.append(" AND (album_id=" + albumAdapter.getItem(i).album.getID());
							firstAlbum = false;
						}else{
							whereClauseMediaStore.append(" OR album_id=" + albumAdapter.getItem(i).album.getID());
						}
					}					
				}
			}			
			if(!firstAlbum){
				whereClauseMediaStore.append(")");
			}
		}
		
//		IS FROM SELECTED ARTISTS
		if(allFromArtists.isChecked()){
			// Artists follow the album pattern, e.g. artists 5 and 8 alone give (artist_id=5 OR
			// artist_id=8).
			for(int i=0; i<artistsAdapter.getCount();i++){
				if(artistsAdapter.getItem(i).isChecked){
					if(whereClauseMediaStore.length() == 0){
						whereClauseMediaStore.append("(artist_id=" + artistsAdapter.getItem(i).artist.getId());
						firstArtist = false;
					}else{
						if(firstArtist == true){
							whereClauseMediaStore.append(" AND (artist_id=" + artistsAdapter.getItem(i).artist.getId());
							firstArtist = false;
						}else{							
							whereClauseMediaStore.append(" OR artist_id=" + artistsAdapter.getItem(i).artist.getId());							
						}
					}
				}
			}
			if(!firstArtist){
				whereClauseMediaStore.append(")");
			}
		}
		
//		CONTAINS A WORD IN MUSIC TITLE 	
		if(allWhatContansWords.isChecked()){
			// Split on commas with no trimming, so "rock, pop" gives rock and " pop" with its
			// space. With albums already set, "love,night" adds AND (title LIKE '%love%' OR title
			// LIKE '%night%').
			String[] words = inWhatWordsEdittext.getText().toString().split(",");
			// ESCAPE QUOTES SO THE WORDS STAY INSIDE THE SQL LITERAL
			for(int j=0; j<words.length; j++) words[j] = words[j].replace("'", "''");

			// With an empty clause firstWord is cleared early, but the first word then takes the
			// length()==0 branch, which opens the parenthesis without AND.
			if(whereClauseMediaStore.length() == 0){
				firstWord = false;
			}
			// split drops trailing empty strings, so input made only of commas gives no words, and
			// this guard then writes nothing.
			if(words.length > 0){
				for(int i=0; i<words.length;i++){
					if(whereClauseMediaStore.length() == 0){
						whereClauseMediaStore.append("(title LIKE '%" + words[i] + "%'");
						firstWord = false;						
					}else{
						if(firstWord){
							whereClauseMediaStore.append(" AND (title LIKE '%" + words[i] + "%'");
							firstWord = false;
						}else{
							whereClauseMediaStore.append(" OR title LIKE '%" + words[i] + "%'");
						}
					}					
				}
				whereClauseMediaStore.append(")");
			}
		}
		
//		DON'T CONTAIN A WORD IN MUSIC TITLE     
		if(exAllWhatContainsWords.isChecked()){
			
			// An empty field gives no words and no clause; its one empty word would be in every title.
			String[] exWords = (exWhatWordsEdittext.getText().length() == 0) ? new String[0] : exWhatWordsEdittext.getText().toString().split(",");
			// ESCAPE QUOTES SO THE WORDS STAY INSIDE THE SQL LITERAL
			for(int j=0; j<exWords.length; j++) exWords[j] = exWords[j].replace("'", "''");
			
			if(whereClauseMediaStore.length() == 0){
				firstExWord = false;
			}
			if(exWords.length > 0){
				for(int i=0; i<exWords.length;i++){
					if(whereClauseMediaStore.length() == 0){
						whereClauseMediaStore.append("(title NOT LIKE '%" + exWords[i] + "%'");
						firstExWord = false;						
					}else{
						if(firstExWord){
							whereClauseMediaStore.append(" AND (title NOT LIKE '%" + exWords[i] + "%'");
							firstExWord = false;
						}else{
							// Excluded words are joined with AND, e.g. "live,demo" gives (title
							// NOT LIKE '%live%' AND title NOT LIKE '%demo%').
							whereClauseMediaStore.append(" AND title NOT LIKE '%" + exWords[i] + "%'");
						}
					}					
				}
				whereClauseMediaStore.append(")");
			}
		}
		
		// Both clauses are sent even when empty, and the receiver reads them by these exact key
		// strings.
		Intent toPreviewActivity = new Intent(this, PreviewPlaylistActivity.class);
		toPreviewActivity.putExtra("where_clause_db", whereClauseDatabase.toString());
		toPreviewActivity.putExtra("whre_clause_db", whereClauseMediaStore.toString());
		startActivity(toPreviewActivity);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added by title only, so onOptionsItemSelected recognises it by comparing
		// titles.
		MenuItem resetButton = menu.add(getText(R.string.reset_smart));
		resetButton.setIcon(R.drawable.reset);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.hasSubMenu()){
		}else{	
			if(item.getTitle().equals(getText(R.string.reset_smart))){
				// Zeroed before "never played" is unticked below, so its handler finds nothing to
				// restore and the play-count bar stays at 0.
				playdCountSeekbarValueHolder = 0;
				playedCountSeekbar.setProgress(0);
				rateSeekbar.setProgress(0);
				allFavCbx.setChecked(false);
				allIgnoredCbx.setChecked(false);
				allNeverPlayed.setChecked(false);
				allFromAlbums.setChecked(false);
				allFromArtists.setChecked(false);
				artistsAdapter.clear();
				albumAdapter.clear();
				allWhatContansWords.setChecked(false);
				inWhatWordsEdittext.setText("");
				exAllWhatContainsWords.setChecked(false);
				exWhatWordsEdittext.setText("");
			}
		}
		return super.onOptionsItemSelected(item);
	}
		
}

package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.ShowFilesAdapter;
import com.mivevan.app.smpp.managers.FileScanManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.structures.FileDetailsStruct;
import com.mivevan.app.smpp.util.Constants;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Activity that allows to choose an folder from SD card and create an playlist
 * with all songs from that folder.
 */
public class CreatePlaylistFromFolderActivity extends Activity implements
		Runnable, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener, View.OnClickListener {
	
	/** Used for LogCat */
	private String TAG = "CreatePlaylistFromFolder";
	
	/** Holds files and folder inside SD card */
	private ShowFilesAdapter filesAdapter;
	
	/** Retrieves all contents from current directory */
	private FileScanManager scanManager;

	/** Displays current sd card's folder content */
	private ListView filesList;

	/** Path to scan */
	private String currentPath;

	/** Executes scanning in a separate thread */
	private Thread mainThread;

	/** Updates list content */
	private Handler handler;
	
	/** Holds selected files */
	private ArrayList<File> selectedFiles;
	
	/** Allows to setup a playlist name for current selected folder */
	private EditText plsNameEd;
	
	/** Contains ok, cancel buttons and edit fields */ 
	private RelativeLayout frontLayout;
	
	/** Contains all layouts */
	private RelativeLayout mainLayout;
	
	/** Used to hide keyboard on device */
	private InputMethodManager imm;
	
	/** Creates an playlist from selected folder */
	private Button createButton;
	
	/** Cancels creation of an new playlist */
	private Button cancelButton;
	
	/** Confirms creation of the new playlist for current folder */
	private Button okButton;

	/** Used to read settings */
	private SharedPreferences defaultPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// requestWindowFeature must run before setContentView, or Android throws, so the
		// fullscreen choice is applied here first.
		if (defaultPrefs
				.getBoolean("show_fullscreen", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		setContentView(R.layout.create_playlist_from_folder_layout);

		filesList = (ListView) findViewById(R.id.cp_folder_list);
		plsNameEd = (EditText) findViewById(R.id.cp_folder_plsName);
		frontLayout = (RelativeLayout) findViewById(R.id.cp_folder_frontLayout);
		mainLayout = (RelativeLayout) findViewById(R.id.cp_folder_mainLayout);
		createButton = (Button) findViewById(R.id.cp_folder_createPlsButton);
		okButton = (Button) findViewById(R.id.cp_folder_okButton);
		cancelButton = (Button) findViewById(R.id.cp_folder_cancelButton);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		filesAdapter = new ShowFilesAdapter(getApplicationContext());
		scanManager = new FileScanManager(getBaseContext());
		selectedFiles = new ArrayList<File>();

		currentPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// A Thread can be started only once, so each rescan here and in goPrevFolder and
		// onItemClick builds a new one.
		mainThread = new Thread(this);
		// run() works off the UI thread, so the list gets its adapter only through this handler on
		// the main thread: message 0 brings the adapter a scan filled. It is the only code handled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					filesAdapter = (ShowFilesAdapter) msg.obj;
					filesList.setAdapter(filesAdapter);
					break;
				}
			}
		};
		
		filesList.setOnItemClickListener(this);
		filesList.setOnItemLongClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		filesList.setOnTouchListener(this);

		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);

		// Lists directories plus files ending in .mp3, .aac or .wav. The match is case-sensitive,
		// so "song.MP3" is left out.
		scanManager.setFileFilter(new FileFilter() {

			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				} else {
					return (pathname.getAbsolutePath().endsWith(".mp3")
							|| pathname.getAbsolutePath().endsWith(".aac") || pathname
							.getAbsolutePath().endsWith(".wav"));

				}
			}
		});
		// Counts only music files for each entry; directories are not counted.
		scanManager.setFileCountFilter(new FileFilter() {

			public boolean accept(File pathname) {
				return (pathname.getAbsolutePath().endsWith(".mp3")
						|| pathname.getAbsolutePath().endsWith(".aac") || pathname
						.getAbsolutePath().endsWith(".wav"));
			}
		});

		mainThread.start();
	}

	/**
	 * Moves one level up by cutting at the last "/", e.g. "<root>/Music/Rock" becomes
	 * "<root>/Music". Returns false only when the path is the external storage root it started
	 * from, so the back key falls through to the default handling.
	 */
	private boolean goPrevFolder() {

		if (!currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			currentPath = (String) currentPath.subSequence(0,
					currentPath.lastIndexOf("/"));
			mainThread = new Thread(this);
			mainThread.start();
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the playlist name panel before it walks up folders.
			if(frontLayout.getVisibility()==View.VISIBLE) {
				frontLayout.setVisibility(View.INVISIBLE);
				return true;
			}
			if (!goPrevFolder()) {
				return super.onKeyDown(keyCode, event);
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	public void run() {
		// Each scan fills an adapter of its own, which the handler puts in place of the one the
		// list shows, so the shown adapter is never changed off the UI thread.
		ShowFilesAdapter scanned = new ShowFilesAdapter(getApplicationContext());
		File[] files = scanManager.scan(currentPath);
		// A ".." entry is always added first with count 0, so the list is never empty. onItemClick
		// and onItemLongClick recognise it by that name.
		scanned.addItem(new FileDetailsStruct(new File(".."), 0));
		if (files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				scanned.addItem(new FileDetailsStruct(files[i],
						scanManager.getFilesCount(files[i])));
			}

			handler.obtainMessage(0, scanned).sendToTarget();
		} else {
			handler.obtainMessage(0, scanned).sendToTarget();
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (filesAdapter.getItem(position).file.getName().equals(".."))
			goPrevFolder();
		else {
			if (filesAdapter.getItem(position).file.isDirectory()) {
				currentPath = filesAdapter.getItem(position).file
						.getAbsolutePath();
				mainThread = new Thread(this);
				mainThread.start();
			}

		}

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		if (!filesAdapter.getItem(position).file.getName().equals("..")) {
			// Long press toggles the selection flag that the create button reads later. The ".."
			// entry can never be selected.
			if (!filesAdapter.getItem(position).fillBackground) {
				filesAdapter.getItem(position).fillBackground = true;

				view.setBackgroundResource(R.drawable.list_selector);

			} else {
				filesAdapter.getItem(position).fillBackground = false;

				view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		
		switch(v.getId()){
		case R.id.cp_folder_list:
			// While the name panel is visible, touches on the list are consumed so it cannot be
			// browsed behind the panel.
			if(frontLayout.getVisibility()==View.VISIBLE)
				return true;
		}
		return false;
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cp_folder_okButton:
			if(plsNameEd.getText().toString().length()>0){
				ArrayList<String> files = scanManager.getFilesFrom(selectedFiles);
				// With no music in the selection, the panel closes and nothing is saved.
				if(files.isEmpty()){
					Toast.makeText(getApplicationContext(), "The selected folder do not contains music files...", Toast.LENGTH_LONG).show();
					imm.hideSoftInputFromWindow(plsNameEd.getApplicationWindowToken(), 0);
					frontLayout.setVisibility(View.INVISIBLE);
					break;
				}
				Playlist p = new Playlist(plsNameEd.getText().toString(), getApplicationContext());
				p.setSongIDs(files);
				imm.hideSoftInputFromWindow(plsNameEd.getApplicationWindowToken(), 0);
				frontLayout.setVisibility(View.INVISIBLE);
				p.save();
				Intent s = new Intent(this, ShowPlaylistsActivity.class);
				
				startActivity(s);
				// Finishing stops the back key from returning here after the playlist is saved.
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "You must enter an playlist name...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cp_folder_cancelButton:
			
			imm.hideSoftInputFromWindow(plsNameEd.getApplicationWindowToken(), 0);
			plsNameEd.setText(" ");
			frontLayout.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.cp_folder_createPlsButton:
			selectedFiles.clear();
			for(int i=0; i<filesAdapter.getCount();i++){
				// Selection is rebuilt from the flags on every press, so only the entries flagged
				// at that moment are used.
				if(filesAdapter.getItem(i).fillBackground && !filesAdapter.getItem(i).file.getName().equals(".."))
					selectedFiles.add(filesAdapter.getItem(i).file);
			
			}
			if(!selectedFiles.isEmpty()){
				// The first selected entry's name becomes the default playlist name.
				plsNameEd.setText(selectedFiles.get(0).getName());
				// Brings the panel above the list so it draws on top.
				mainLayout.bringChildToFront(frontLayout);
				frontLayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(getApplicationContext(), "You must select a file or folder to create a playlist...", Toast.LENGTH_LONG).show();
			}
		}
	}

}

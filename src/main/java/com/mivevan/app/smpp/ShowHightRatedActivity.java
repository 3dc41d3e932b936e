/*
 * Shows the user's highest rated songs and lets them save that list as a new playlist. onCreate
 * builds the views, adds a LoadingView and starts a worker thread. Its run() fills the adapter
 * from AudioManager and posts message 0, and the UI-thread handler then attaches the adapter and
 * removes the loading view. A transparent front layout holds the name field and OK button; the
 * create button shows it, and while it is visible it blocks touches on the list. Back closes it,
 * and a valid OK saves the playlist and moves to the playlists screen.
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

public class ShowHightRatedActivity extends Activity implements Runnable,
		View.OnClickListener, View.OnTouchListener {

	private String TAG = "ShowHightRatedActivity";

	private ListView list;

	private ShowHightRatedAdapter adapter;

	private AudioManager audioManager;

	private int limit;

	private Thread mainThread;

	private Handler handler;

	private LoadingView loadView;

	// The layout that is set for activity
	private RelativeLayout mainLayout;

	// Top layout is sets transparent
	private RelativeLayout frontLayout;

	private Button createPlsBut;

	private Button okCreatePlsBut;

	private EditText edPlaylistName;

	private boolean hideContextMenuOnScroll = false;

	private SharedPreferences defaultPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Fullscreen is the default: the title bar is removed unless the "show_fullscreen"
		// preference is false. requestWindowFeature has to run before setContentView below, or
		// Android throws.
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.show_hightrated_layout);

		// Initializations
		list = (ListView) findViewById(R.id.sh_hr_list);

		createPlsBut = (Button) findViewById(R.id.sh_hr_createPlsButton);

		okCreatePlsBut = (Button) findViewById(R.id.sh_hr_validatePlaylistName);

		mainLayout = (RelativeLayout) findViewById(R.id.sh_hr_mainLayout);

		edPlaylistName = (EditText) findViewById(R.id.sh_hr_playlistName);

		frontLayout = (RelativeLayout) findViewById(R.id.sh_hr_frontLayout);

		audioManager = new AudioManager(getApplicationContext());

		adapter = new ShowHightRatedAdapter(getApplicationContext());
		limit = 30;

		mainThread = new Thread(this);

		loadView = new LoadingView(getApplicationContext());

		// The handler is created on the UI thread, so handleMessage runs there and may touch
		// views. It must be assigned before mainThread.start(), because run() posts to it. Message
		// 0 is the only one handled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Set the adapter for the list
					list.setAdapter(adapter);

					// Remove the load bar
					mainLayout.removeView(loadView);
					break;
				}
			}
		};

		// Add the loading bar
		mainLayout.addView(loadView);
		// Start the main thread
		mainThread.start();

		// Top layout is set transparent
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);

		// Top layout is always set to front
		mainLayout.bringChildToFront(frontLayout);

		createPlsBut.setOnClickListener(this);

		okCreatePlsBut.setOnClickListener(this);

		// Prefills the name field with the localized high_rated text, so OK works without typing
		// anything.
		edPlaylistName.setText(getText(R.string.high_rated));

		// Lets onTouch block the list while the name panel is showing.
		list.setOnTouchListener(this);
	}

	/**
	 * Runs on the worker thread, so the rating lookup stays off the UI thread. The adapter is
	 * attached to the list only after message 0 arrives, so the list never reads it while setList
	 * is filling it.
	 */
	@Override
	public void run() {
		// Get the most rated songs
		adapter.setList(audioManager.getMostRated(70));
		
		// Let main thread know that task is done
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sh_hr_createPlsButton:
			// Show the pls name edit text
			if (frontLayout.getVisibility() != View.VISIBLE)
				frontLayout.setVisibility(View.VISIBLE);
			break;
		// The name only has to be non-empty; only its length is checked, so a name such as "  "
		// (length 2) passes. The panel is hidden before saving, so after a failed save the user
		// sees the toast and must press the create button again to retry.
		case R.id.sh_hr_validatePlaylistName:
			// Validate playlist's name and save it
			if (edPlaylistName.getText().toString().length() > 0) {
				// Hide the main frontlayout with pls name and ok button
				frontLayout.setVisibility(View.INVISIBLE);

				Playlist tempPls = new Playlist(edPlaylistName.getText()
						.toString(), getApplicationContext());

				// The playlist takes every song currently held by the adapter, in adapter order.
				tempPls.setSongIDsList(adapter.getItemsList());

				if (tempPls.save()) {
					Intent toPlaylists = new Intent(
							ShowHightRatedActivity.this,
							ShowPlaylistsActivity.class);
					startActivity(toPlaylists);
					// finish() removes this screen, so Back from the playlists screen does not
					// return here.
					finish();
				} else {
					// Show pls saving error
					Toast.makeText(getApplicationContext(),
							getText(R.string.save_playlist_error),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getText(R.string.pls_name_too_short_error),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes the event, so the list cannot scroll or be tapped while the name
	 * panel is visible. Any other view gets the same rule.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumeTouch = false;

		switch (v.getId()) {
		case R.id.sh_hr_list:
			// Do not allow scrolling the list if playlist name is visible
			consumeTouch = (frontLayout.getVisibility() == View.VISIBLE);
			break;
		default:
			consumeTouch = (frontLayout.getVisibility() == View.VISIBLE);
			break;
		}

		return consumeTouch;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the name panel and consumes the key. Only when the panel is not
			// visible does the default handling run, which closes the activity. GONE here and
			// INVISIBLE in onClick both count as not visible for the create button check.
			if (frontLayout.getVisibility() == View.VISIBLE) {
				frontLayout.setVisibility(View.GONE);
				result = true;
			}
			else
				result = super.onKeyDown(keyCode, event);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
}

/*
 * Lists the saved playlists in a gallery and the songs of the selected one in a list, and binds to
 * and starts MusicService so a playlist can be played. Loading runs on worker threads: run() fills
 * the playlist adapter and posts message 0, and each new selection starts a thread that posts
 * message 1 with the songs and the position they belong to. selectedPos is the shared state: the
 * gallery's selection listener sets it, the handler uses it to drop outdated song lists, and the
 * popup actions, rename and song removal all act on the playlist at that position. The seek bar
 * and the gallery follow each other's position.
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
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.ShPSongAdapter;
import com.mivevan.app.smpp.adapters.ShowPlaylistsAdapter;
import com.mivevan.app.smpp.gui.LoadingView;
import com.mivevan.app.smpp.gui.OptionsMenuView;
import com.mivevan.app.smpp.gui.PlaylistItemView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Playlist;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;

import java.util.ArrayList;

/**
 * Shows the playlists in a gallery, newest first, with the songs of the selected one below. The
 * seek bar moves the selection. Tapping the selected playlist opens a popup to play, rename or
 * delete it; a long press on a song removes it from the playlist.
 */
public class ShowPlaylistsActivity extends Activity implements Runnable, View.OnClickListener {

	private String TAG = "ShowPlaylistsActivity";

	// layout objects
	private RelativeLayout mainLayout;
	private SeekBar seekBar;
	private Gallery gallery;
	private ListView songsList;
	private LoadingView loadView;
	// front layout (rename)
	private RelativeLayout frontLayout;
	private EditText edNewTitle;
	private Button renameOkBut;
	private Button renameClearBut;

	/**
	 * Holds PlaylistItemView rows; getItem(position) gives the row whose getPlaylist() every
	 * action here reads.
	 */
	private ShowPlaylistsAdapter playlistsAdapter;
	private ShPSongAdapter songsAdapter;
	private AudioManager audioManager;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. While it is null,
	 * the play action opens the playlist screen without loading the playlist, and remove-all does
	 * nothing.
	 */
	private IMusicService musicService;
	private OptionsMenuView optionMenu;
	private PopupWindow popUpWindow;
	private InputMethodManager imm;
	private Handler handler;
	private Thread mainThread;

	private SharedPreferences defaultPrefs;

	// menu
	private final int MENU_REMOVE_ALL = 1;
	private final int MENU_NEW_PLAYLIST = 2;

	/**
	 * Position of the selected playlist in the gallery, 0 until the first onItemSelected. It
	 * decides which song list message 1 keeps and which playlist the popup, rename and song
	 * removal act on.
	 */
	private int selectedPos;

	private MusicServiceConnection conn = null;
	/**
	 * Set once startService has been called, or by initService when a connection already exists,
	 * so startService1 starts the service at most once for this activity.
	 */
	private boolean started = false;

	class MusicServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// Wraps the binder in the AIDL proxy; calls through it can throw RemoteException,
			// which each caller catches.
			musicService = IMusicService.Stub.asInterface(boundService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			musicService = null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// full screen mode on
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			// requestWindowFeature has to run before setContentView, which is why this check comes
			// before the layout is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.show_playlists_main_layout);
		// service
		this.initService();
		// On this first call conn is null, so initService binds with BIND_AUTO_CREATE and leaves
		// started false; startService1 then also starts the service, so it keeps running after
		// onDestroy unbinds.
		this.startService1();

		mainLayout = (RelativeLayout) findViewById(R.id.shp_mainLayout);
		seekBar = (SeekBar) findViewById(R.id.shp_seekBar);
		frontLayout = (RelativeLayout) findViewById(R.id.shp_frontLayout);
		edNewTitle = (EditText) findViewById(R.id.menu_rename_newTitle);
		renameOkBut = (Button) findViewById(R.id.menu_renameOkButton);
		renameClearBut = (Button) findViewById(R.id.menu_renameClearButton);
		gallery = (Gallery) findViewById(R.id.shp_gallery);
		songsList = (ListView) findViewById(R.id.shp_songsList);

		audioManager = new AudioManager(getApplicationContext());
		playlistsAdapter = new ShowPlaylistsAdapter(getApplicationContext());
		songsAdapter = new ShPSongAdapter(getApplicationContext());
		optionMenu = new OptionsMenuView(getApplicationContext());
		// The popup is 200 px wide and as tall as its options; onItemClick places it at fixed
		// offsets from mainLayout.
		popUpWindow = new PopupWindow(optionMenu, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadView = new LoadingView(getApplicationContext());
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		selectedPos = 0;

		// 0: the playlists are in the adapter, 1: the songs of the playlist at arg1 are in obj.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The loading view that loadPlaylists added comes off whether or not any
					// playlist was found.
					mainLayout.removeView(loadView);
					if (playlistsAdapter.getCount() == 0) {
						Toast.makeText(getApplicationContext(), getText(R.string.no_more_playlist), Toast.LENGTH_SHORT).show();
						break;
					}
					// Setting the adapter selects the first playlist, whose songs then load.
					gallery.setAdapter(playlistsAdapter);
					// The seek bar runs from 0 to count-1, so each step is one gallery position:
					// with 3 playlists the max is 2.
					seekBar.setMax(playlistsAdapter.getCount() - 1);
					seekBar.setProgress(0);
					break;
				case 1:
					// Songs of a playlist that is no longer selected are dropped.
					if (msg.arg1 == selectedPos) {
						// The adapter is cleared first so songs of an earlier selection do not
						// stay in the list.
						songsAdapter.clear();
						for (Song s : (ArrayList<Song>) msg.obj) {
							songsAdapter.addItem(s);
						}
						songsList.setAdapter(songsAdapter);
					}
					break;
				}
			}
		};

		edNewTitle.setSelectAllOnFocus(true);
		// The colour is black at alpha 200, so the screen behind the rename panel shows through
		// dimmed.
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);// set color to transparent
		renameOkBut.setOnClickListener(this);
		renameClearBut.setOnClickListener(this);

		// popup menu
		optionMenu.addView(getText(R.string.play).toString(), R.drawable.playplaylist, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = playlistsAdapter.getItem(selectedPos).getPlaylist().getName();
				Intent toPlaylist = new Intent(ShowPlaylistsActivity.this, PlaylistActivity.class);
				toPlaylist.putExtra("playlist_name_transport", name);
				try {
					if (musicService != null) {
						// A negative album id loads a named playlist.
						musicService.loadPlaylist(name, -1);
					}
					// The playlist screen opens even when musicService is null, only without
					// loading; finish() closes this screen, so Back from there does not return
					// here.
					startActivity(toPlaylist);
					finish();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		optionMenu.addView(getText(R.string.rename).toString(), R.drawable.playlistrename, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideContextMenu();
				// The panel is brought above the gallery and the list, and the field starts with
				// the current name, selected in full on focus because of setSelectAllOnFocus.
				frontLayout.setVisibility(View.VISIBLE);
				mainLayout.bringChildToFront(frontLayout);
				edNewTitle.setText(playlistsAdapter.getItem(selectedPos).getPlaylist().getName());
			}
		});
		optionMenu.addView(getText(R.string.delete).toString(), R.drawable.playlistdelete, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideContextMenu();
				String name = playlistsAdapter.getItem(selectedPos).getPlaylist().getName();
				// On success the whole screen reloads, so the gallery and the seek bar match the
				// remaining playlists.
				if (audioManager.deletePlaylist(name)) {
					Toast.makeText(getApplicationContext(), getText(R.string.the_playlist) + " " + name + " "
							+ getText(R.string.deleted), Toast.LENGTH_LONG).show();
					loadPlaylists();
				} else {
					Toast.makeText(getApplicationContext(), getText(R.string.error_delete_playlist),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Only the selected playlist answers a tap; the gallery scrolls to any other one.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideContextMenu();
				// The offsets move the popup 100 px right of and 460 px above the bottom-left
				// corner of mainLayout.
				optionMenu.setPlaylistName(playlistsAdapter.getItem(position).getPlaylist().getName());
				popUpWindow.showAsDropDown(mainLayout, 100, -460);
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				hideContextMenu();
				// selectedPos is set before loadSongs starts, so the message that comes back for
				// this position passes the handler's check; a later selection makes that message
				// stale.
				selectedPos = position;
				// setProgress fires onProgressChanged, which calls setSelection with the same
				// position.
				seekBar.setProgress(position);
				loadSongs(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The progress set by onItemSelected is already the selection, so nothing moves.
				gallery.setSelection(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The playlist is loaded, the song dropped and the rest saved back under the same
				// name.
				PlaylistItemView item = playlistsAdapter.getItem(selectedPos);
				Playlist pls = item.getPlaylist();
				pls.load();
				if (pls.deleteSong(songsAdapter.getItem(position).getId())) {
					pls.save();
					// setCount updates the number shown on the playlist's row, and removeAt with
					// notifyDataSetChanged updates the song list without reading the database
					// again.
					item.setCount(pls.getSongsCount());
					songsAdapter.removeAt(position);
					songsAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), getText(R.string.error_delete_song), Toast.LENGTH_LONG)
							.show();
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		loadPlaylists();
	}

	/**
	 * Empties both lists and loads the playlists again on mainThread, behind the loading view.
	 */
	private void loadPlaylists() {
		// loadView stays until handler message 0 removes it.
		mainLayout.addView(loadView);
		playlistsAdapter.clear();
		playlistsAdapter.notifyDataSetChanged();
		songsAdapter.clear();
		songsAdapter.notifyDataSetChanged();
		// A Thread cannot be started twice, so each reload makes a new one.
		mainThread = new Thread(this);
		mainThread.start();
	}

	/**
	 * Loads the songs of the playlist at position off the UI thread; handler message 1 shows them.
	 */
	private void loadSongs(final int position) {
		// The ID is read on the UI thread before the worker starts; the worker then uses only
		// audioManager and handler.
		final long playlistID = playlistsAdapter.getItem(position).getPlaylist().getID();
		Thread tSongs = new Thread() {
			@Override
			public void run() {
				ArrayList<Song> songs = audioManager.getSongsForPlaylistID(playlistID);
				// arg1 carries the position and obj the list; the handler compares arg1 with
				// selectedPos.
				handler.sendMessage(handler.obtainMessage(1, position, 0, songs));
			}
		};
		tSongs.start();
	}

	// load the playlists, newest first
	@Override
	public void run() {
		for (Playlist pls : audioManager.getAllPlaylistsForShow()) {
			playlistsAdapter.addItem(pls);
		}
		// Sent even when no playlist was found; in that case the handler shows the no-playlist
		// toast.
		handler.sendEmptyMessage(0); // finish loading
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_renameOkButton:
			String newName = edNewTitle.getText().toString();
			// Only the length is checked, so a title made of spaces is accepted.
			if (newName.length() == 0) {
				Toast.makeText(getApplicationContext(), getText(R.string.no_rename_string), Toast.LENGTH_LONG).show();
			} else {
				// The songs are loaded under the old id, then saved under the new name; save drops
				// the old playlist.
				PlaylistItemView item = playlistsAdapter.getItem(selectedPos);
				item.getPlaylist().load();
				item.setPlsNane(newName);
				item.getPlaylist().save();
				// The panel is hidden and the keyboard closed only on success, so an empty title
				// leaves the panel open for another try.
				frontLayout.setVisibility(View.INVISIBLE);
				imm.hideSoftInputFromWindow(edNewTitle.getWindowToken(), 0);
			}
			break;
		case R.id.menu_renameClearButton:
			edNewTitle.setText("");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Any open popup is closed before the options menu shows.
		hideContextMenu();
		menu.add(0, MENU_REMOVE_ALL, 0, getText(R.string.remove_all_playlists)).setIcon(R.drawable.deleteallpls);
		menu.add(0, MENU_NEW_PLAYLIST, 0, getText(R.string.newPlaylist)).setIcon(R.drawable.newpls);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REMOVE_ALL:
			hideContextMenu();
			try {
				if (musicService != null) {
					// The playlist that is playing stays.
					if (audioManager.removeAllPlaylists(musicService.getCurrentPlaylistID()) > 0) {
						Toast.makeText(getApplicationContext(), getText(R.string.delete_playlists_ok),
								Toast.LENGTH_LONG).show();
						// The reload runs only when at least one playlist was removed.
						loadPlaylists();
					} else {
						Toast.makeText(getApplicationContext(), getText(R.string.no_more_playlist),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case MENU_NEW_PLAYLIST:
			hideContextMenu();
			Intent toCreatePlaylist = new Intent(this, CreatePlaylistChooserActivity.class);
			// This screen stays open under the chooser; loadPlaylists runs again here only on
			// delete or remove-all, so new playlists appear after one of these or a new start.
			startActivity(toCreatePlaylist);
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup belongs to this window, so it is dismissed when the activity leaves the
		// foreground.
		hideContextMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unbinds; the service started by startService1 is not stopped here.
		releaseService();
	}

	@Override
	public void finish() {
		super.finish();
		// Also closes the popup when the play action finishes the screen.
		hideContextMenu();
	}

	private void initService() {
		// conn serves as the bound flag: a call while a connection exists only marks the service
		// as started.
		if (conn == null) {
			conn = new MusicServiceConnection();
			Intent i = new Intent(this, MusicService.class);
			bindService(i, conn, Context.BIND_AUTO_CREATE);
		} else {
			started = true;
		}
	}

	/**
	 * @return TRUE if the service was started here, FALSE if it was already started
	 */
	private boolean startService1() {
		if (!started) {
			Intent i = new Intent(this, MusicService.class);
			startService(i);
			started = true;
			return true;
		}
		return false;
	}

	private void releaseService() {
		// conn is cleared so a second release does not unbind again, which would throw
		// IllegalArgumentException.
		if (conn != null) {
			unbindService(conn);
			conn = null;
		}
	}

	private void hideContextMenu() {
		// Checks isShowing so every path can call it, whether the popup is open or not.
		if (popUpWindow.isShowing()) {
			popUpWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the popup first, then the rename panel, and only then reaches the
			// default handling.
			if (popUpWindow.isShowing()) {
				hideContextMenu();
				return true; // consume the key event
			}
			if (frontLayout.getVisibility() == View.VISIBLE) {
				frontLayout.setVisibility(View.INVISIBLE);
				imm.hideSoftInputFromWindow(edNewTitle.getWindowToken(), 0);
				return true; // consume the key event
			}
		}
		// Other keys, and Back with nothing open, go to Activity, whose default handling finishes
		// the screen on Back.
		return super.onKeyDown(keyCode, event);
	}
}

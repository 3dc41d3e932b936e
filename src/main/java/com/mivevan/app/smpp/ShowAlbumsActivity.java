/*
 * Shows one album at a time from the device music library: a header with art, artist, title and
 * year, and a list of the album's songs. Swiping the art moves to the previous or next album,
 * wrapping around at either end. onCreate builds the views and a UI-thread Handler, binds and
 * starts the music service, then starts mainThread, whose run() fills albumItems and starts tInit
 * to load the first song list. Every load runs on a worker thread that reads the shared
 * selectedPos and posts its result to the handler. A popup opened by tapping the art offers play
 * and album-art actions, and the options menu changes rating or favourites for every song.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.AlbumSongsAdapter;
import com.mivevan.app.smpp.adapters.ShowAlbumsAdapter;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.gui.CountDownAlertView;
import com.mivevan.app.smpp.gui.OptionsContextMenuView;
import com.mivevan.app.smpp.interfaces.IDoActionsOnFling;
import com.mivevan.app.smpp.interfaces.IDoActionsOnTap;
import com.mivevan.app.smpp.interfaces.IGenericAction;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;
import com.mivevan.app.smpp.util.DownloadTask;
import com.mivevan.app.smpp.util.Log;

import java.util.HashMap;

public class ShowAlbumsActivity extends Activity implements Runnable, IDoActionsOnFling, IDoActionsOnTap,
		AbsListView.OnScrollListener {

	/**
	 * Log tag, used when onResume finds no picked image path.
	 */
	private String TAG = "ShowAlbumsActivity";
	private SharedPreferences defaultPrefs;
	/**
	 * Private preferences file; "picked_image_path" in it carries a chosen image path into
	 * onResume, which applies it and then clears it.
	 */
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private ListView albumSongList;
	/**
	 * Set and cleared by MusicServiceConnection, so it is null until the bind completes and after
	 * the service disconnects; the play action checks for null.
	 */
	private IMusicService musicService;
	private ShowAlbumsAdapter adapter;
	private AlbumSongsAdapter albumSongsAdapter;
	private AlbumArtImageView albumImg;
	private TextView albumArtistTxt;
	private TextView albumTitleTxt;
	private TextView albumYearTxt;
	private ProgressDialog progressDialog;
	// gui
	private CountDownAlertView alertView;
	private RelativeLayout.LayoutParams alertViewParams;
	private OptionsContextMenuView optionMenu;
	private RelativeLayout mainLayout;
	private RelativeLayout frontLayout;
	private PopupWindow popUpWindow;
	// album items
	private HashMap<Integer, Album> albumItems;
	// threading
	private Thread mainThread;
	private Thread tInit;
	private Handler handler;
	// download
	private DownloadTask dTask;
	// menu
	private final int MENU_STAR = 1;
	private final int MENU_ADD_FAV_ALL = 2;
	private final int MENU_REMOVE_FAV_ALL = 3;
	//
	private int selectedPos;

	/**
	 * Non-null while bound: initService binds only when this is null, and releaseService unbinds
	 * and resets it.
	 */
	private MusicServiceConnection conn = null;
	/**
	 * Records whether startService was issued; startService1 sets it and stopService clears it.
	 */
	private boolean started = false;
	/**
	 * Holds the favourite flag of the first song in the most recently loaded list.
	 */
	private boolean favValues = true;

	class MusicServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// Wraps the raw binder in the AIDL proxy so service calls can be made through
			// IMusicService.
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
		// Full screen is on unless "show_fullscreen" is stored as false.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			// Window features must be requested before setContentView, which is why this check
			// precedes it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.show_albums_layout);
		// service
		this.initService();
		// Started as well as bound, so the service keeps running after this screen unbinds in
		// onDestroy.
		this.startService1();
		// initialize
		mainLayout = (RelativeLayout) findViewById(R.id.sha_mainLayout);
		frontLayout = (RelativeLayout) findViewById(R.id.sha_frontLayout);
		albumSongList = (ListView) findViewById(R.id.sha_albumsList);
		albumImg = (AlbumArtImageView) findViewById(R.id.sha_albumImg);
		albumArtistTxt = (TextView) findViewById(R.id.sha_albumArtist);
		albumTitleTxt = (TextView) findViewById(R.id.sha_albumTitle);
		albumYearTxt = (TextView) findViewById(R.id.sha_albumYear);
		prefs = getSharedPreferences("smpp_shared_prefs", MODE_PRIVATE);
		alertView = new CountDownAlertView(getApplicationContext());
		alertViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		audioManager = new AudioManager(getApplicationContext());
		adapter = new ShowAlbumsAdapter(getApplicationContext());
		albumSongsAdapter = new AlbumSongsAdapter(getApplicationContext());
		mainThread = new Thread(this);
		albumItems = new HashMap<Integer, Album>();
		selectedPos = 0;
		// Not cancelable; it stays up until a handler message dismisses it.
		progressDialog = ProgressDialog.show(this, null, getText(R.string.loading), true, false);
		optionMenu = new OptionsContextMenuView(getApplicationContext());
		// The popup is fixed at 200 px wide, with height following the option menu's content.
		popUpWindow = new PopupWindow(optionMenu, 200, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Created on the UI thread, so handleMessage runs there. 0 fills the album header, 1 and 2
		// attach the song list a worker filled, which comes with them in place of the current
		// one, and 3 means no albums.
		handler = new Handler() {

			public void handleMessage(Message m) {
				switch (m.what) {
				// A null path or the marker "-1" means no stored art, so the path is fetched from
				// audioManager and cached on the Album. Later visits then use the cached path.
				case 0:
					albumImg.setUseGesture(false);
					if (albumItems.get(selectedPos).getAlbumArtPath() == null
							|| albumItems.get(selectedPos).getAlbumArtPath().equals("-1")) {
						String path = audioManager.getAlbumArt(albumItems.get(selectedPos).getID());
						albumItems.get(selectedPos).setAlbumArtPath(path);
						albumImg.changeBitmap(path);
					} else {
						albumImg.changeBitmap(albumItems.get(selectedPos).getAlbumArtPath());
					}

					albumArtistTxt.setText(albumItems.get(selectedPos).getArtist());
					albumTitleTxt.setText(albumItems.get(selectedPos).getAlbumName());
					// A first year of 0 is shown as "-".
					albumYearTxt.setText(((albumItems.get(selectedPos).getFirstYear() == 0) ? "-" : Integer
							.toString(albumItems.get(selectedPos).getFirstYear())));
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 1:
					albumImg.setUseGesture(true);
					albumSongsAdapter = (AlbumSongsAdapter) m.obj;
					albumSongList.setAdapter(albumSongsAdapter);
					// Reading item 0 expects the loaded album to hold at least one song.
					favValues = albumSongsAdapter.getItem(0).isFavorite();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 2:
					// Case 2 follows a bulk update whose OK handler showed the dialog, so it
					// dismisses without checking.
					progressDialog.dismiss();
					albumSongsAdapter = (AlbumSongsAdapter) m.obj;
					albumSongList.setAdapter(albumSongsAdapter);
					favValues = albumSongsAdapter.getItem(0).isFavorite();
					break;
				case 3:
					// No albums: the header shows "-" in every field and no list is attached.
					progressDialog.dismiss();
					albumArtistTxt.setText("-");
					albumTitleTxt.setText("-");
					albumYearTxt.setText("-");
					break;
				}
			}

		};
		// Replaces the dialog's default content with the R.layout.load view.
		progressDialog.setContentView(R.layout.load);
		albumImg.setActionsOnLongTap(this);
		// gui
		alertViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mainLayout.addView(alertView, alertViewParams);
		mainLayout.bringChildToFront(alertView);
		alertView.setSeconds(Constants.USER_OPTIONS_ALERT_SECONDS);
		// A transparent cache hint keeps the list background from flashing a solid colour while
		// scrolling.
		albumSongList.setCacheColorHint(Color.TRANSPARENT);
		// list listeners
		albumSongList.setOnScrollListener(this);

		// album img
		albumImg.setUseGesture(false);
		// The art view sends swipe and tap callbacks to this activity. They do nothing while
		// setUseGesture(false) is in effect.
		albumImg.setActions(this);
		albumImg.setDefaultImage(R.drawable.albumartviewbcg);
		albumImg.setLeftOffset(22);
		albumImg.setTopOffset(6);
		albumImg.setBottomOffset(6);
		albumImg.setRigthOffset(7);
		// context menu
		optionMenu.addView(getText(R.string.play).toString(), R.drawable.playplaylist, new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the album into the service as a playlist named after it, but only when
				// bound, then opens PlaylistActivity and closes this screen. A RemoteException is
				// printed and no navigation happens.
				Intent toPlaylist = new Intent(ShowAlbumsActivity.this, PlaylistActivity.class);
				try {
					if (musicService != null) {
						musicService.loadPlaylist(albumItems.get(selectedPos).getAlbumName(), albumItems.get(
								selectedPos).getID());
					}
					startActivity(toPlaylist);
					finish();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		});
		optionMenu.addView(getText(R.string.get_art_online).toString(), R.drawable.getalbumart2internet,
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideContextMenu();
						Toast.makeText(getApplicationContext(), getText(R.string.getting_image_online_notif),
								Toast.LENGTH_LONG).show();
						// A new task is created per click and bound to the art view and the
						// current album. Its action shows the failure alert, whose OK opens the
						// local image picker.
						dTask = new DownloadTask(getApplicationContext());
						dTask.downloadWork(albumImg, albumItems.get(selectedPos));
						dTask.execute(new String[] { "" });
						dTask.setAction(new IGenericAction() {

							@Override
							public void doAction() {
								alertView.setVisibility(View.VISIBLE);
								alertView.setMessage(getText(R.string.getting_image_online_failed).toString());
								alertView.setOnOkButtonListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Stops the alert's countdown before hiding it.
										alertView.killThread(true);
										alertView.setVisibility(View.INVISIBLE);
										// on OK go to local image get activity
										Intent toPickImage = new Intent(ShowAlbumsActivity.this, PickImageActivity.class);
										startActivity(toPickImage);
									}
								});
								alertView.startCountDown();
							}
						});
					}
				});
		optionMenu.addView(getText(R.string.get_image_local).toString(), R.drawable.getalbumart2local,
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideContextMenu();
						// The chosen image comes back through "picked_image_path", which onResume
						// reads when this screen returns.
						Intent toPickImage = new Intent(ShowAlbumsActivity.this, PickImageActivity.class);
						startActivity(toPickImage);
					}
				});
		optionMenu.addView(getText(R.string.remove_art).toString(), R.drawable.removealbumart,
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// "-1" is stored as the no-art marker in both the library and the cached
						// Album. The picked path is cleared so onResume does not put the old image
						// back.
						albumImg.changeBitmap(null);
						audioManager.updateAlbumImage("-1", albumItems.get(selectedPos).getID());
						albumItems.get(selectedPos).setAlbumArtPath("-1");
						// clear shared preferences
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("picked_image_path", null);
						ed.commit();
						hideContextMenu();
					}
				});
		
		// thread initializer
		tInit = new Thread() {
			@Override
			public void run() {
				// Loads the songs of the album at selectedPos off the UI thread and hands the
				// filled adapter to the handler as message 1.
				AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
				for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
					songs.addItem(s);
				}
				handler.obtainMessage(1, songs).sendToTarget();
			}
		};
		// mainThread runs this activity's run(), which loads all albums.
		mainThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		hideContextMenu();
		// Item ids match the MENU_* constants that onOptionsItemSelected switches on.
		menu.add(0, MENU_STAR, 0, "Rate +5").setIcon(R.drawable.starall);
		menu.add(0, MENU_ADD_FAV_ALL, 0, getText(R.string.favorites)).setIcon(R.drawable.fav2);
		menu.add(0, MENU_REMOVE_FAV_ALL, 0, getText(R.string.remove_favorites)).setIcon(R.drawable.fav2remove);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_STAR:
			// increase stars for each song
			hideContextMenu();
			// Nothing changes until OK is pressed; the work then runs on a worker thread.
			alertView.setMessage(getText(R.string.increase_rate).toString());
			alertView.setOnOkButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertView.killThread(true);
					alertView.setVisibility(View.INVISIBLE);
					progressDialog.show();
					Thread t = new Thread() {
						@Override
						public void run() {
							// Raises each listed song's rate by 5, then reloads the album from
							// audioManager so the new adapter shows stored values. The result is
							// posted as message 2.
							audioManager.updateRateBy(5, albumSongsAdapter.getItemList());
							AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
							for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
								songs.addItem(s);
							}
							handler.obtainMessage(2, songs).sendToTarget();
						}
					};
					t.start();
				}
			});
			alertView.setVisibility(View.VISIBLE);
			alertView.startCountDown();
			break;
		case MENU_ADD_FAV_ALL:
			hideContextMenu();
			// If every song is already a favourite, no prompt is shown and nothing happens.
			boolean nonFavsFound = false;
			// The prompt appears only if at least one song is not yet a favourite, and only those
			// songs are updated.
			for (int i = 0; i < albumSongsAdapter.getCount(); i++) {
				if (!albumSongsAdapter.getItem(i).isFavorite()) {
					nonFavsFound = true;
					break;
				}
			}
			if (nonFavsFound) {
				alertView.setMessage(getText(R.string.add_all_to_fav).toString());
				alertView.setOnOkButtonListener(new View.OnClickListener() {
					public void onClick(View v) {
						progressDialog.show();
						alertView.killThread(true);
						alertView.setVisibility(View.INVISIBLE);
						Thread t = new Thread() {
							@Override
							public void run() {
								// Uses the adapter current when the thread runs and skips songs
								// that are already favourites.
								for (int i = 0; i < albumSongsAdapter.getCount(); i++) {
									if (!albumSongsAdapter.getItem(i).isFavorite()) {
										audioManager.updateFavorite(true, albumSongsAdapter.getItem(i).getId());
									}
								}
								AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
								for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
									songs.addItem(s);
								}
								handler.obtainMessage(2, songs).sendToTarget();
							}
						};
						t.start();
					}
				});
				alertView.setVisibility(View.VISIBLE);
				alertView.startCountDown();
			}
			break;
		case MENU_REMOVE_FAV_ALL:
			hideContextMenu();
			// Mirrors the add case: the prompt appears only when at least one song is a favourite.
			boolean favsFound = false;
			for (int i = 0; i < albumSongsAdapter.getCount(); i++) {
				if (albumSongsAdapter.getItem(i).isFavorite()) {
					favsFound = true;
					break;
				}
			}
			if (favsFound) {
				alertView.setMessage(getText(R.string.remove_from_fav).toString());
				alertView.setOnOkButtonListener(new View.OnClickListener() {
					public void onClick(View v) {
						progressDialog.show();
						alertView.killThread(true);
						alertView.setVisibility(View.INVISIBLE);
						Thread t = new Thread() {
							@Override
							public void run() {
								for (int i = 0; i < albumSongsAdapter.getCount(); i++) {
									// Only songs currently marked favourite are updated.
									if (albumSongsAdapter.getItem(i).isFavorite()) {
										audioManager.updateFavorite(false, albumSongsAdapter.getItem(i).getId());
									}
								}
								AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
								for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
									songs.addItem(s);
								}
								handler.obtainMessage(2, songs).sendToTarget();
							}
						};
						t.start();
					}
				});
				alertView.setVisibility(View.VISIBLE);
				alertView.startCountDown();
			}
			break;
		}
		return true;
	}

	@Override
	public void run() {
		if (audioManager.getAllAlbums().size() > 0) {
			for (Album album : audioManager.getAllAlbums()) {
				// Keys are assigned 0, 1, 2 … in iteration order, so they stay contiguous. The
				// swipe handlers rely on this to detect the ends by a missing key.
				albumItems.put(albumItems.size(), album);
			}
			// tInit reads albumItems.get(selectedPos), so it may only start once the map is
			// filled. Message 0 goes first: it turns the gestures off, and tInit's message 1 turns
			// them on again.
			handler.sendEmptyMessage(0);
			tInit.start();
		} else {
			// Message 3 clears the header and dismisses the loading dialog.
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void doActionsAtSwipeLeft() {
		// Any running art download is cancelled, since it was given the album being left.
		hideContextMenu();
		progressDialog.show();
		if (dTask != null) {
			dTask.cancel(true);
		}
		// The old songs are cleared at once so they are not shown against the next album while it
		// loads.
		albumSongsAdapter.clear();
		albumSongsAdapter.notifyDataSetChanged();
		albumImg.setUseGesture(false);
		// Moving left from 0 with 3 albums: get(-1) is null, so selectedPos becomes 2.
		if (albumItems.get(selectedPos - 1) != null) {
			selectedPos--;
		} else {
			selectedPos = albumItems.size() - 1;
		}
		Thread tLeft = new Thread() {
			public void run() {
				AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
				for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
					songs.addItem(s);
				}
				// Header first, then list. Both messages go to the same handler and are handled in
				// this order on the UI thread, and message 1 turns gestures back on.
				handler.sendEmptyMessage(0);
				handler.obtainMessage(1, songs).sendToTarget();
			}
		};
		tLeft.start();
	}

	@Override
	public void doActionsAtSwipeRight() {
		hideContextMenu();
		progressDialog.show();
		if (dTask != null) {
			dTask.cancel(true);
		}
		albumSongsAdapter.clear();
		albumSongsAdapter.notifyDataSetChanged();
		albumImg.setUseGesture(false);
		// At 2 of 3 albums, get(3) is null, so selectedPos wraps to 0.
		if (albumItems.get(selectedPos + 1) != null) {
			selectedPos++;
		} else {
			selectedPos = 0;
		}

		Thread tRight = new Thread() {
			public void run() {
				AlbumSongsAdapter songs = new AlbumSongsAdapter(getApplicationContext());
				for (Song s : audioManager.getSongsForAlbum(albumItems.get(selectedPos).getID())) {
					songs.addItem(s);
				}
				handler.sendEmptyMessage(0);
				handler.obtainMessage(1, songs).sendToTarget();
			}
		};
		tRight.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds from the music service if bound.
		releaseService();
		// A screen destroyed while loading (e.g. rotated) takes its dialog down with it.
		progressDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is closed whenever the screen loses the foreground.
		hideContextMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A path stored under "picked_image_path" is applied to the current album once and then
		// cleared. Null is logged and nothing else changes. A screen made anew (e.g. rotated) has
		// no album loaded yet to give it to, so there it is only cleared.
		String tempPath = prefs.getString("picked_image_path", null);
		// Reached on every resume with no picked image, including the first one.
		if (tempPath == null) {
			Log.e(TAG, "something went wrong... path is null in on activity result");
		} else {
			// update shared preferences
			if (albumItems.get(selectedPos) != null) {
				// Applied to the view, the library and the cached Album, so a later header refresh
				// shows the same image.
				albumImg.changeBitmap(tempPath);
				audioManager.updateAlbumImage(tempPath, albumItems.get(selectedPos).getID());
				albumItems.get(selectedPos).setAlbumArtPath(tempPath);
			}
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("picked_image_path", null);
			ed.commit();
		}
	}

	@Override
	public void finish() {
		// The popup is closed as the screen finishes, for example after Play.
		super.finish();
		hideContextMenu();
	}

	/**
	 * Binds once. A later call finds conn set and only marks the service as started.
	 */
	private void initService() {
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
		// Returns true only the first time, while started is still false.
		if (!started) {
			Intent i = new Intent(this, MusicService.class);
			startService(i);
			started = true;
			return true;
		}
		return false;
	}

	private void stopService() {
		// Shows a toast instead of stopping when no start is recorded.
		if (!started) {
			Toast.makeText(this, "Service not yet started", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, MusicService.class);
			stopService(i);
			started = false;
		}
	}

	private void releaseService() {
		if (conn != null) {
			// conn is reset so a second call does nothing.
			unbindService(conn);
			conn = null;
		}
	}

	@Override
	public void doActionsOnLongTap() {
		// context menu
		if (albumImg.canUseGesture()) {
			hideContextMenu();
			optionMenu.setTitle(albumItems.get(selectedPos).getAlbumName());
			popUpWindow.showAsDropDown(mainLayout, 100, -460);
		}
	}

	@Override
	public void doActionsOnSingleTap() {
		// A single tap opens the same popup as a long tap.
		if (albumImg.canUseGesture()) {
			hideContextMenu();
			optionMenu.setTitle(albumItems.get(selectedPos).getAlbumName());
			popUpWindow.showAsDropDown(mainLayout, 100, -460);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The art accepts swipes only while the song list is at rest, so list scrolling is not
		// taken for an album change.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// can use the Fling gesture
			albumImg.setUseGesture(true);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// fling gesture not allowed
			albumImg.setUseGesture(false);
		}
	}

	private void hideContextMenu() {
		if (popUpWindow.isShowing()) {
			popUpWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup and consumes the key. Otherwise the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && popUpWindow.isShowing()) {
			hideContextMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

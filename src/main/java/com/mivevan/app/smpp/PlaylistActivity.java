/*
 * Shows the songs of a playlist taken from a bound music service and lets the user play, queue,
 * ignore, favorite or rate the selected song. onCreate starts and binds the service. Once
 * connected, the connection runs run() on a worker thread, which loads the songs and sends message
 * 0 so the handler attaches the list and selects the song the service reports as current.
 * currentPosition, set by row taps, is the song every option button acts on, while olderPosition
 * marks the row whose options are shown. The queue drawer fetches the service's queue on its first
 * opening after creation or after each pause and shows it through message 2.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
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
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.QueueAdapter;
import com.mivevan.app.smpp.adapters.SongsAdapter;
import com.mivevan.app.smpp.gui.CountDownAlertView;
import com.mivevan.app.smpp.gui.LoadingView;
import com.mivevan.app.smpp.gui.RatingBarView;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.SongInfo;
import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;
import com.mivevan.app.smpp.util.Log;

public class PlaylistActivity extends Activity implements Runnable,
		View.OnClickListener, View.OnTouchListener {

	private Handler handler;
	private ListView listView;
	private RelativeLayout frontLayout, playlistLayout;
	private SongsAdapter songAdapter;
	private QueueAdapter queueAdapter;
	private SlidingDrawer slidingQueue;
	private ListView queueListView;
	private TextView qEmptyTxt;
	private Button qClearBut;
	private Vibrator vib;
	private LoadingView loadView;
	private IMusicService musicService;
	private AudioManager audioManager;
	private SharedPreferences defaultPrefs;
	private RatingBarView rateBarView;
	private CountDownAlertView alertView;
	private String currentPlaylistName;

	private String TAG = "PlaylistActivity";

	/**
	 * Row whose options menu is shown now, so selectItemAt can hide it when another row is chosen.
	 */
	private int olderPosition;
	/**
	 * Row that the option buttons, the alert's OK and the rating bar's OK all read at the moment
	 * they run.
	 */
	private int currentPosition;

	private MusicServiceConnection conn = null;
	/**
	 * Whether this activity has called startService. It is checked by startService1 and
	 * stopService.
	 */
	private boolean started = false;
	/**
	 * firstQLoad stays true until the queue drawer has loaded the queue from the service, and
	 * onPause sets it back.
	 */
	private boolean loadFinished = false, firstQLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set fullscreen
		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The window feature has to be requested before setContentView, as Android requires. The
		// pref counts as on when unset.
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.playlist_layout_main);
		// conn is null here, so this binds. The later startService keeps the service running after
		// the unbind in onDestroy.
		initService();
		startService1();
		listView = (ListView) findViewById(R.id.pls_list);
		playlistLayout = (RelativeLayout) findViewById(R.id.list_layout);
		slidingQueue = (SlidingDrawer) findViewById(R.id.pls_queueBar);
		queueListView = (ListView) slidingQueue
				.findViewById(R.id.pls_queue_list);
		qEmptyTxt = (TextView) slidingQueue.findViewById(R.id.pls_queue_empty);
		qClearBut = (Button) slidingQueue
				.findViewById(R.id.pls_queue_clear_queue);
		audioManager = new AudioManager(getApplicationContext());
		frontLayout = new RelativeLayout(getApplicationContext());
		loadView = new LoadingView(getApplicationContext());
		songAdapter = new SongsAdapter(getApplicationContext());
		alertView = new CountDownAlertView(getApplicationContext());
		rateBarView = new RatingBarView(getApplicationContext());
		queueAdapter = new QueueAdapter(getApplicationContext());
		olderPosition = 0;
		currentPosition = 0;
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Created on the UI thread, so worker threads post here. The cases are -1 for a logged
		// error, 0 for the list loaded, 1 for a refresh and 2 for the queue loaded.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Log.e(TAG, "error at adapter set up");
					break;
				case 0:
					playlistLayout.removeView(loadView);
					listView.setAdapter(songAdapter);
					loadFinished = true;
					try {
						int pos = musicService.getCurrentSongPosition();
						currentPosition = pos;
						// Moves the options menu to the playing song. Scrolling puts three rows
						// above it: for pos 10 the list starts at row 7, while for pos 3 or less,
						// pos-3 is not above 0 and the list stays at the top.
						selectItemAt(pos);
						if(pos-3 > 0)
							listView.setSelection(pos - 3);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// The rating layer is added above the list only after loading and stays hidden
					// until the rate option is tapped. A reconnect loads the list again, so the layer
					// is taken out before it is added.
					playlistLayout.removeView(frontLayout);
					playlistLayout.addView(frontLayout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					frontLayout.setVisibility(View.INVISIBLE);
					playlistLayout.bringChildToFront(frontLayout);
					break;
				case 1:
					songAdapter.notifyDataSetChanged();
					break;
				case 2:
					if (!queueAdapter.isEmpty()) {
						qEmptyTxt.setVisibility(View.GONE);
					} else {
						qEmptyTxt.setVisibility(View.VISIBLE);
					}
					queueListView.setAdapter(queueAdapter);
					firstQLoad = false;
					break;
				}
			}
		};
		slidingQueue.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {

				if (firstQLoad) {
					// The ids are fetched off the UI thread, and the list is only attached in case
					// 2 on the UI thread.
					Thread queueThread = new Thread() {
						public void run() {
							try {
								int[] ids = musicService
										.getQueueSongs();
								// The service returns an int array, which is copied element by
								// element into boxed Integers for getSongWithID.
								Integer[] idsList = new Integer[ids.length];
								for (int i = 0; i < ids.length; i++) {
									idsList[i] = ids[i];
								}
								queueAdapter.setList(songAdapter
										.getSongWithID(idsList));
								handler.sendEmptyMessage(2);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					};
					queueThread.start();
				}
			}
		});
		slidingQueue.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				((ImageView) slidingQueue.findViewById(R.id.pls_handle))
						.setVisibility(View.VISIBLE);
			}
		});

		RelativeLayout.LayoutParams alertViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rateLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// at top
		alertViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// in center
		rateLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// The alert sits at the top, hidden until an option needs it. The loading view is added
		// last and brought to front, covering the list until case 0 removes it.
		playlistLayout.addView(alertView, alertViewParams);
		playlistLayout.addView(loadView);
		playlistLayout.bringChildToFront(loadView);
		alertView.setVisibility(View.INVISIBLE);
		alertView.setSeconds(6);
		// The rating bar is centred inside frontLayout, which case 0 later lays over the whole
		// list.
		frontLayout.addView(rateBarView, rateLayoutParams);

		listView.setEnabled(true);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnTouchListener(this);
		frontLayout.setBackgroundColor(Constants.TRANSPARENT_COLOR);
		currentPlaylistName = getIntent().getStringExtra("playlist_name_transport");
		if (currentPlaylistName == null) {
			currentPlaylistName = "All Your Songs";
		}
		// Sets the rate on the in-memory song, then stores it through audioManager by song id, and
		// finally hides the rating layer.
		rateBarView.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				songAdapter.getItem(currentPosition).song
						.setRate(rateBarView.getRate());
				audioManager.updateRate(rateBarView
						.getRate(), songAdapter
						.getItem(currentPosition).song.getId());
				frontLayout.setVisibility(View.INVISIBLE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pending alert is dismissed and its countdown thread stopped. Its OK reads
				// currentPosition, which the next line changes, so it would otherwise act on the
				// newly tapped song.
				if (alertView.getVisibility() == View.VISIBLE) {
					alertView.killThread(true);
					alertView.setVisibility(View.INVISIBLE);
				}
				currentPosition = position;
				selectItemAt(position);
			}
		});
		qClearBut.setOnClickListener(this);
	}

	/**
	 * Moves the options flag from olderPosition to position and loads SongInfo through
	 * audioManager once per song, only when the song has none yet. If getItem throws for position,
	 * the catch runs after the old row was already cleared, and olderPosition keeps its value.
	 */
	private void selectItemAt(int position) {

		try {
			songAdapter.getItem(olderPosition).showOptionsMenu = false;
			songAdapter.getItem(position).showOptionsMenu = true;
			olderPosition = position;
			if (!songAdapter.getItem(position).song.hasInfo()) {
				SongInfo songInfo = audioManager.getSongInfo(songAdapter
						.getItem(position).song.getId());
				songAdapter.getItem(position).song.setInfo(songInfo);
			}
			songAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			songAdapter.setItemList(audioManager.getAllSongs(musicService
					.getPlaylistSongsID(), true));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Sent even when the remote call fails, so the loading view is still removed and the
		// adapter is attached with whatever list it holds.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The next drawer opening fetches the queue again, so changes made while the activity was
		// in the background show up.
		firstQLoad = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item counts as handled, and none has an action.
		return true;
	}

	/**
	 * Binds only once. With a connection already present it just marks the service as started,
	 * which makes startService1 do nothing.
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
	 * Returns false without starting when started is already set; otherwise it starts the service
	 * and returns true.
	 */
	private boolean startService1() {
		if (started) {
			return false;
		}
		Intent i = new Intent(this, MusicService.class);
		startService(i);
		started = true;
		return true;
	}

	private void stopService() {
		// Stopping is refused with a toast unless this activity started the service, and after
		// stopping the flag is cleared so it can be started again.
		if (!started) {
			Toast.makeText(this, "Service not yet started", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent i = new Intent(this, MusicService.class);
		stopService(i);
		started = false;
	}

	/**
	 * Clearing conn makes a second call do nothing and lets initService bind again. The started
	 * service keeps running.
	 */
	private void releaseService() {
		if (conn != null) {
			unbindService(conn);
			conn = null;
		}
	}

	// handling stuff on click
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.optionPlayImg:
			try {
				vib.vibrate(40);
				musicService.playSongWithId(songAdapter
						.getItem(currentPosition).song.getId());
			} catch (RemoteException e) {
				e.printStackTrace();

			}
			break;
		case R.id.optionToQueueImg:

			vib.vibrate(40);

			try {
				musicService.addToQueue(songAdapter
						.getItem(currentPosition).song.getId());
				// The song is added to the local queue list as well, so an opened drawer shows it
				// without fetching the queue again.
				queueAdapter.addItem(songAdapter.getItem(currentPosition).song);
				Toast.makeText(
						getApplicationContext(),
						getText(R.string.the_song)
								+ " "
								+ songAdapter.getItem(currentPosition).song
										.getTitle() + " "
								+ getText(R.string.added_to_queue),
						Toast.LENGTH_SHORT).show();
				queueAdapter.notifyDataSetChanged();
				if (qEmptyTxt.getVisibility() == View.VISIBLE) {
					qEmptyTxt.setVisibility(View.GONE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		case R.id.optionIgnoreImg:
			vib.vibrate(40);
			alertView.setVisibility(View.VISIBLE);
			if (songAdapter.getItem(currentPosition).song
					.isIgnored()) {
				alertView
						.setMessage(getText(R.string.question_remove)
								+ " "
								+ songAdapter.getItem(currentPosition).song
										.getTitle() + " "
								+ getText(R.string.from_ignored) + "?");
			} else {
				alertView
						.setMessage(getText(R.string.question_add)
								+ " "
								+ songAdapter.getItem(currentPosition).song
										.getTitle() + " "
								+ getText(R.string.to_ignored) + "?");
			}
			// The order keeps stored and in-memory flags equal: updateIgnore gets the negated old
			// flag before setIgnored flips it. For a song not ignored, that stores true and then
			// sets true.
			alertView.setOnOkButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					audioManager
							.updateIgnore(!songAdapter
									.getItem(currentPosition).song
									.isIgnored(), songAdapter
									.getItem(currentPosition).song
									.getId());
					songAdapter.getItem(currentPosition).song
							.setIgnored(!songAdapter
									.getItem(currentPosition).song
									.isIgnored());
					alertView.killThread(true);
					alertView.setVisibility(View.INVISIBLE);
					songAdapter.notifyDataSetChanged();
				}
			});
			// The alert holds this OK listener for the song at currentPosition until it is hidden
			// by OK or by a row tap.
			alertView.startCountDown();
			break;
		case R.id.optionFavImg:
			vib.vibrate(40);
			alertView.setVisibility(View.VISIBLE);
			if (songAdapter.getItem(currentPosition).song
					.isFavorite()) {
				alertView
						.setMessage(getText(R.string.question_remove)
								+ " "
								+ songAdapter.getItem(currentPosition).song
										.getTitle() + " "
								+ getText(R.string.from_favorites) + "?");
			} else {
				alertView
						.setMessage(getText(R.string.question_add)
								+ " "
								+ songAdapter.getItem(currentPosition).song
										.getTitle() + " "
								+ getText(R.string.to_favorites) + "?");
			}
			// The same order as for ignoring: updateFavorite stores the negated old flag, and then
			// setFavorite flips the in-memory one to match.
			alertView.setOnOkButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					audioManager
							.updateFavorite(!songAdapter
									.getItem(currentPosition).song
									.isFavorite(), songAdapter
									.getItem(currentPosition).song
									.getId());
					songAdapter.getItem(currentPosition).song
							.setFavorite(!songAdapter
									.getItem(currentPosition).song
									.isFavorite());
					alertView.killThread(true);
					alertView.setVisibility(View.INVISIBLE);
					songAdapter.notifyDataSetChanged();
				}
			});
			alertView.startCountDown();
			break;
		case R.id.optionRateImg:
			vib.vibrate(40);
			// The bar starts at the song's stored rate. Showing the layer also blocks list touches
			// and makes the back key hide it.
			rateBarView.setRate(songAdapter.getItem(currentPosition).song
					.getRate());
			frontLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.pls_queue_clear_queue:

			try {
				// The service is cleared only when the local queue list has items, and the empty
				// text is shown either way.
				if (!queueAdapter.isEmpty()) {
					musicService.clearQueue();
					queueAdapter.clear();
					queueAdapter.notifyDataSetChanged();
					qEmptyTxt.setVisibility(View.VISIBLE);
				} else {
					qEmptyTxt.setVisibility(View.VISIBLE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Android calls these on the main thread. Each connection starts a new load of the list, and
	 * the handler's case 0 allows for that.
	 */
	class MusicServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			// The binder is wrapped in the service's remote interface, and every later call
			// through it may throw RemoteException.
			musicService = IMusicService.Stub.asInterface(boundService);
			songAdapter.setOnClickListenerForView(PlaylistActivity.this);
			Thread t = new Thread(PlaylistActivity.this);
			t.start();

		}

		public void onServiceDisconnected(ComponentName className) {
			musicService = null;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// the list ignores touches while the rate layer or the queue is open
		switch (v.getId()) {
		case R.id.pls_list:
			if (frontLayout.getVisibility() == View.VISIBLE || slidingQueue.isOpened()) {
				// Returning true consumes the touch, so the list neither scrolls nor selects under
				// the open layer or drawer.
				return true;
			}
			break;
		}
		return false;
	}

	// the back key hides the front layout or closes the queue
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (frontLayout.getVisibility() == View.VISIBLE) {
				frontLayout.setVisibility(View.INVISIBLE);
				return true;
			} else if(slidingQueue.isOpened()){
				slidingQueue.close();
				return true;
			}
		}
		// Any other key, or back with nothing open, gets the default handling, which for back
		// closes the activity.
		return super.onKeyDown(keyCode, event);
	}

}

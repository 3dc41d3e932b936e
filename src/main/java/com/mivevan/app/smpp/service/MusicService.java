/*
 * Runs music playback in a background Android service and hands clients an IMusicService stub from
 * onBind. onCreate builds the playlist manager and the player, restores the saved playlist, album
 * and position from private preferences, takes a partial wake lock, and registers the
 * accelerometer and call-state listeners. onDestroy writes that state back and releases what
 * onCreate took. Most play calls through the stub tear down the current MusicPlayer and build a
 * new one, then attach the shared completion listener again so a finished song leads to the next.
 * Shake gestures and phone calls drive the same stub methods as the user interface, and all of
 * them read and replace the single sPlayer field.
 */
package com.mivevan.app.smpp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mivevan.app.smpp.MainActivity;
import com.mivevan.app.smpp.managers.PlaylistManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.musicplayer.MusicPlayer;
import com.mivevan.app.smpp.util.Constants;

public class MusicService extends Service {
	private String TAG = "MusicService";
	/**
	 * Captured at construction; loadPlaylist builds its players from this context without the seek
	 * bars.
	 */
	private Context context = this;
	/**
	 * Assigned in onCreate and set back to null at the end of onDestroy.
	 */
	public PlaylistManager sPManager = null;
	private MusicPlayer sPlayer;
	/**
	 * Restored from preferences in onCreate and not changed anywhere else in this class, so shake
	 * handling and loadPlaylist use the position saved at the last shutdown.
	 */
	private int currentPosition = 0;
	
	private SensorManager mSensorManager;
	/**
	 * Shrinks by a factor of 0.9 on each sensor event and is compared against sensibility.
	 */
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private SensorEventListener mSensorListener;
	/**
	 * Trigger threshold for mAccel, in the accelerometer's m/s² units; a single jump in magnitude
	 * of 7 or more fires the shake action.
	 */
	private float sensibility = 7f;
	
	private String shakeAction;
	
	/**
	 * Set only when a ringing or off-hook call pauses playback, so the return to idle resumes only
	 * playback that the call handler paused.
	 */
	private boolean wasPlaying = false;
	
	private PowerManager.WakeLock lock;
	private PowerManager powerManager;
	
	private Vibrator vib;
	
	private TelephonyManager telManager;
	
	private SharedPreferences defaultPrefs;
	/**
	 * Private store holding the playlist and song state written by onDestroy; defaultPrefs holds
	 * the user options.
	 */
	private SharedPreferences prefs;
	
	/**
	 * True while shake is considered registered; it keeps the idle handler from registering the
	 * sensor listener a second time.
	 */
	private boolean alreadyEnabled = false;
	
	private PhoneStateListener phoneStateListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Every bind returns the same stub instance.
		return binder;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// A missing extra gives 0 and falls to the default branch, which does nothing; only
			// command 1 has an action.
			int command = intent.getIntExtra("service_command_actions", 0);
			switch (command) {
			case 1:
				// skip to the next song
				try {
					// Passes the playing song's id, which getCurrentSongId reports as 0 when
					// nothing is loaded.
					binder.playNextSong(true, binder.getCurrentSongId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			
			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Built first, because the listeners and the restore steps below call into both objects.
		sPManager = new PlaylistManager(this);
		sPlayer = new MusicPlayer(this);
		
		//initializing
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The smart selector is on unless the user turned it off.
		sPManager.enableSmartSelector(defaultPrefs.getBoolean("enable_smart_selector", true));
		
		// Pauses playback and drops the shake listener while a call rings or is active, and
		// restores both when the line goes idle.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch( state ) {
			    case TelephonyManager.CALL_STATE_IDLE:
			            Log.d(TAG, "call state idle");
			            
			            // re-enable shake
			            if(defaultPrefs.getBoolean("enable_shake", false)) {
			            	try {
				            	if (!alreadyEnabled) {
					            	binder.fastEnableShake(true);
					            	alreadyEnabled = true;
				            	}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
			            }
			            
			            
			            // Resumes only if the call paused it, so a song the user paused before the
			            // call stays paused.
			            if (wasPlaying) {
			            	sPlayer.start();
			            	wasPlaying = false;
			            }
			            
			            break;
			    case TelephonyManager.CALL_STATE_RINGING:
			            Log.d(TAG, "call state ringing");
			            
			            // disable shake
			            if(defaultPrefs.getBoolean("enable_shake", false)) {
			            	try {
								binder.fastEnableShake(false);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
			            	// Cleared so that the next idle state registers shake again.
			            	alreadyEnabled = false;
			            }
			            
			            if (sPlayer.isPlaying()) {
			            	sPlayer.pause();
			            	wasPlaying = true;
			            }
			            
			            break;
			    case TelephonyManager.CALL_STATE_OFFHOOK:
			    	
			    	// Off-hook is handled like ringing, which also covers outgoing calls that
			    	// never ring.
			    	if(defaultPrefs.getBoolean("enable_shake", false)) {
		            	try {
			            	alreadyEnabled = false;
			            	binder.fastEnableShake(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
		            }
			    	
			    	if (sPlayer.isPlaying()) {
		            	sPlayer.pause();
		            	wasPlaying = true;
		            }
			    	
			            break;
			    }
			}
		};
		
		//Song Playlist communication
		MusicPlayer.serviceCommunicator = sPManager.getCommunicator();
		
		//For shake functionality
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		// When a song ends, the finished player is released and replaced by one wired to the
		// MainActivity seek bars. The listener attaches itself to the new player, so the chain
		// continues from song to song; getNextSong gets fromUser false and 0 as the current id.
		songFinishedListener = new MediaPlayer.OnCompletionListener() {					
			@Override
			public void onCompletion(MediaPlayer mp) {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				sPlayer.setOnCompletionListener(songFinishedListener);
				sPlayer.playNextSong(sPManager.getNextSong(false, 0));
			}
		};
		
		// The first player was built without seek bars; attaching the listener here lets even the
		// first song advance to the next.
		sPlayer.setOnCompletionListener(songFinishedListener);
		
		prefs = getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE);
		currentPosition = prefs.getInt("playlist_current_song_position", 0);
		// Falls back to "All Your Songs" and album id -1 when nothing was saved; onDestroy writes
		// -1 for any playlist that is not an Album.
		sPManager.loadPlaylist(prefs.getString("playlist_to_load", "All Your Songs"), prefs.getLong("album_id_to_load", -1L));
		// Must follow loadPlaylist, or the position would be set on the playlist that is about to
		// be replaced.
		sPManager.getCurrentPlaylist().setPosition(currentPosition);
		
		// A partial lock keeps the CPU running while the screen is off; onDestroy releases it, so
		// the acquire and release must stay paired.
		lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "smmp_lock");
		lock.acquire();
		
		// Both readings start at standard gravity, so a phone at rest gives a delta near 0 on the
		// first event instead of a jump of about 9.8.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		mSensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent se) {
				float x = se.values[0];
		        float y = se.values[1];
		        float z = se.values[2];
		        mAccelLast = mAccelCurrent;
		        // Magnitude of the acceleration vector, gravity included; for example (0, 0, 9.81)
		        // gives 9.81 and (6, 0, 9.81) gives about 11.5.
		        mAccelCurrent = (float)Math.sqrt(x*x + y*y + z*z);
		        float delta = mAccelCurrent - mAccelLast;
		        // Earlier deltas fade by 0.9 per event: one jump of 8 sets mAccel to 8 and
		        // triggers, while one jump of 5 gives 5, then 4.5, then 4.05, and never reaches 7.
		        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
		        
		        if (mAccel >= sensibility) {
		        	// Read on every trigger, so a changed option takes effect without restarting
		        	// the service; a null value falls back to next song.
		        	shakeAction = defaultPrefs.getString("shake_actions", null);
		        	if(shakeAction == null)
		        		shakeAction = Constants.USER_OPTIONS_SHAKE_ACTION_NEXT_SONG;
		        	try {
		        		// A 40 ms pulse confirms the gesture before the action runs.
		        		vib.vibrate(40);
		        		if(binder != null) {
		        			if(shakeAction.equals(Constants.USER_OPTIONS_SHAKE_ACTION_NEXT_SONG)) {
		        				// An id of 0 means nothing is loaded, so each of the three actions
		        				// then starts the song at the restored position instead.
		        				if(binder.getCurrentSongId() == 0) {
				            		binder.playSongAt(currentPosition, true);
		        				}
		        				else {
		        					binder.playNextSong(true, binder.getCurrentSongId());
		        				}
		        			}
		        			else if(shakeAction.equals(Constants.USER_OPTIONS_SHAKE_ACTION_PREV_SONG)) {
		        				if(binder.getCurrentSongId() == 0) {
			        				binder.playSongAt(currentPosition, true);
		        				}
		        				else {
		        					binder.playPrevSong(true, binder.getCurrentSongId());
		        				}
		    				}
		        			else if(shakeAction.equals(Constants.USER_OPTIONS_SHAKE_ACTION_PAUSE_SONG)) {
		        				if(binder.getCurrentSongId() == 0 ) {
		        					binder.playSongAt(currentPosition, true);
		        				}
		        				else {
		        					// Toggles according to whether the player reports itself
		        					// paused.
		        					if(sPlayer.isPaused())
		        						binder.startPlayer();
		        					else
			        					binder.pausePlayer();
		        				}
		        			}
		        		}
		        		else Log.e(TAG, "binder is null");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		        }
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		
		// enabling shake support
		alreadyEnabled = defaultPrefs.getBoolean("enable_shake", false);
        if(alreadyEnabled) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
		
		// Call-state listening starts last, after every field that the handler uses has been set.
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Created during construction, before onCreate, but its methods use sPlayer and sPManager; the
	 * service lifecycle runs onCreate before onBind hands this stub out.
	 */
	private final IMusicService.Stub binder = 
		new IMusicService.Stub() {

			@Override
			public void updateProgressBarObject() throws RemoteException {
				// Points the current player at MainActivity's present seek bars.
				sPlayer.setProgressBar(MainActivity.seekBarThird, MainActivity.seekBarSecond);
			}
		
			@Override
			public void startPlayer() throws RemoteException {
				sPlayer.start();
			}
			
			@Override
			public void seekTo(int value) throws RemoteException {
				// The value is in seconds: 90 seeks to 90000 and records 90 played seconds.
				sPlayer.seekTo(value*1000);
				sPlayer.setPlayedSeconds(value);
			}
			
			@Override
			public void playSongAt(int pos, boolean fromUser) throws RemoteException {
				if(sPManager != null) {
					// The pause, stop, release and rebuild sequence is shared with the other play
					// methods and keeps exactly one live player in sPlayer.
					sPlayer.pause();
					sPlayer.stop();
					sPlayer.release();
					sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
					if(songFinishedListener != null)
						sPlayer.setOnCompletionListener(songFinishedListener);
					// The looping check and the song id are both read from the player just built.
					if(sPlayer.isLooping()) {
						sPlayer.play(sPlayer.getCurrentSong().getId());
					}
					else {
						// The manager turns pos into a song id; fromUser is passed through
						// unchanged.
						sPlayer.play(sPManager.getSongIdAt(pos, fromUser));
					}
				}
			}

			@Override
			public void playPrevSong(boolean fromUser, int currentSongID) throws RemoteException {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				if(songFinishedListener != null)
					sPlayer.setOnCompletionListener(songFinishedListener);
				// The manager picks the song before currentSongID.
				sPlayer.play(sPManager.getPrevSong(fromUser, currentSongID));
			}

			@Override
			public void playNextSong(boolean fromUser, int currentSongID) throws RemoteException {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				if(songFinishedListener != null)
					sPlayer.setOnCompletionListener(songFinishedListener);
				// The manager picks the song after currentSongID; the shake handler and the start
				// command pass the playing song's id here.
				sPlayer.play(sPManager.getNextSong(fromUser, currentSongID));
			}

			@Override
			public void playLastSong() throws RemoteException {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				if(songFinishedListener != null)
					sPlayer.setOnCompletionListener(songFinishedListener);
				sPlayer.play(sPManager.getLastSong());
			}

			// Like the other play methods, this one releases the current player before it creates
			// the new one.
			@Override
			public void playFirstSong() throws RemoteException {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				if(songFinishedListener != null)
					sPlayer.setOnCompletionListener(songFinishedListener);
				sPlayer.play(sPManager.getFirstSong());
			}

			@Override
			public void pausePlayer() throws RemoteException {
				sPlayer.pause();
			}

			// Loads the named playlist, with albumID selecting an album, then rebuilds the player
			// from context without seek bars and points it at the song at currentPosition.
			@Override
			public void loadPlaylist(String playlistName, long albumID) throws RemoteException {
				sPManager.loadPlaylist(playlistName, albumID);
				// The existing player is stopped and released here without the pause that the play
				// methods issue first.
				if(sPlayer != null) {
					sPlayer.stop();
					sPlayer.release();
					sPlayer = new MusicPlayer(context);
					sPlayer.setCurrentSong(sPManager.getSongIdAt(currentPosition, false));
					if(songFinishedListener != null)
						sPlayer.setOnCompletionListener(songFinishedListener);
					else {
						// Same body as the listener in onCreate; it is built only when no listener
						// exists yet, and the new player then receives the manager's first song.
						songFinishedListener = new MediaPlayer.OnCompletionListener() {					
							@Override
							public void onCompletion(MediaPlayer mp) {
								sPlayer.pause();
								sPlayer.stop();
								sPlayer.release();
								sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
								sPlayer.setOnCompletionListener(songFinishedListener);
								sPlayer.playNextSong(sPManager.getNextSong(false, 0));
							}
						};
						sPlayer.setOnCompletionListener(songFinishedListener);
						sPlayer.playPrevSong(sPManager.getFirstSong());
					}
				}
				else {
					// With no player to release, the same setup runs on a fresh player.
					sPlayer = new MusicPlayer(context);
					sPlayer.setCurrentSong(sPManager.getSongIdAt(currentPosition, false));
					if(songFinishedListener != null)
						sPlayer.setOnCompletionListener(songFinishedListener);
					else {
						songFinishedListener = new MediaPlayer.OnCompletionListener() {					
							@Override
							public void onCompletion(MediaPlayer mp) {
								sPlayer.pause();
								sPlayer.stop();
								sPlayer.release();
								sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
								sPlayer.setOnCompletionListener(songFinishedListener);
								sPlayer.playNextSong(sPManager.getNextSong(false, 0));
							}
						};
						sPlayer.setOnCompletionListener(songFinishedListener);
						sPlayer.playPrevSong(sPManager.getFirstSong());
					}
				}
			}

			@Override
			public boolean isUpdated() throws RemoteException {
				return sPlayer.isUpdated();
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				return sPlayer.isPlaying();
			}
			
			@Override
			public int getPBarProgress() throws RemoteException {
				// Progress is reported in played seconds, the same unit that seekTo takes.
				return sPlayer.getPlayedSeconds();
			}

			@Override
			public int getCurrentSongId() throws RemoteException {
				// Returns 0 when there is no player or no song (the empty song's id is -1). The
				// shake handler treats 0 as "nothing loaded".
				return (sPlayer != null && sPlayer.getCurrentSong().getId() != -1) ? sPlayer.getCurrentSong().getId() : 0;
			}
			
			@Override
			public String getCurrentPlaylistName() throws RemoteException {
				return sPManager.getCurrentPlaylist().getName();
			}

			@Override
			public void playSongWithId(int songID) throws RemoteException {
				sPlayer.pause();
				sPlayer.stop();
				sPlayer.release();
				sPlayer = new MusicPlayer(MusicService.this, MainActivity.seekBarThird, MainActivity.seekBarSecond);
				if(songFinishedListener != null)
					sPlayer.setOnCompletionListener(songFinishedListener);
				// Picks the song by its id rather than by its playlist position.
				sPlayer.play(sPManager.getSongWithID(songID));
			}

			@Override
			public String[] getPlaylistNames() throws RemoteException {
				return sPManager.getAllPlaylistsName();
			}
			@Override
			public int[] getPlaylistSongsID() throws RemoteException {
				return sPManager.getPlaylistSongsID();
			}
			
			@Override
			public void reloadCurrentPlaylist() throws RemoteException {
				sPManager.reloadCurrentPlaylist();
			}
			
			@Override
			public boolean isPaused() throws RemoteException {
				return sPlayer.isPaused();
			}
			@Override
			public void setCurrentSongID(int songID) throws RemoteException {
				// Changes only the player's current song; nothing is stopped or rebuilt.
				sPlayer.setCurrentSong(songID);
			}
			@Override
			public void addSongToCurrentPlaylist(int songID, boolean fromUser) throws RemoteException {
				sPManager.addToCurrentPlaylist(songID, fromUser);				
			}

			@Override
			public int[] getHightRatedSongsIds() throws RemoteException {
				return sPManager.getHightRatedSongsIds();
			}

			@Override
			public void reloadSelector() throws RemoteException {
				sPManager.reloadSelector();
			}
			@Override
			public int getSelectorLimit() throws RemoteException {
				return sPManager.getSelectorLimit();
			}
			@Override
			public int getSelectorSize() throws RemoteException {
				return sPManager.getSelectorSize();
			}
			@Override
			public boolean isSelectorLoading() throws RemoteException {
				return sPManager.isSelectorLoading();
			}

			@Override
			public boolean deleteSong(int songID) throws RemoteException {
				// Returns the manager's result for the removal.
				return sPManager.deleteSongFromPlaylist(songID);
			}
			@Override
			public long getCurrentSongAlbumID() throws RemoteException {
				return sPlayer.getCurrentSong().getAlbumId();
			}
			@Override
			public int getCurrentSongPosition() throws RemoteException {
				return sPManager.getCurrentPlaylist().getCurrentSongPosition();
			}
			@Override
			public void addToQueue(int id) throws RemoteException {
				sPManager.addToQueue(id);
			}
			@Override
			public void clearQueue() throws RemoteException {
				sPManager.clearQueue();
			}
			@Override
			public void removeFromQueue(int id) throws RemoteException {
				sPManager.removeFromQueue(id);
			}
			
			@Override
			public int[] getQueueSongs() throws RemoteException {
				return sPManager.getQueueSongs();
			}
			@Override
			public String getCurrentSongArtist() throws RemoteException {
				Song s = sPlayer.getCurrentSong();
				// A null song gives a null artist instead of an exception.
				return (s != null) ? s.getArtist() : null;
			}

			@Override
			public String getCurrentSongTitle() throws RemoteException {
				Song s = sPlayer.getCurrentSong();
				// Same null handling as for the artist.
				return (s != null) ? s.getTitle() : null;
			}
			
			@Override
			public long getCurrentPlaylistID() throws RemoteException {
				return sPManager.getCurrentPlaylist().getID();
			}

			@Override
			public int getCurrentPlaylistsSongsCount()	throws RemoteException {
				return sPManager.getCurrentPlaylist().getSongsCount();
			}
			
			@Override
			public void enableShakeListener(boolean flag) throws RemoteException {
				// Checks both fields before use, so a call before onCreate has set them does
				// nothing; registration uses the default accelerometer at normal delay.
				if( mSensorManager != null && mSensorListener != null) {
			        if (flag) {
			            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			        } else {
			            mSensorManager.unregisterListener(mSensorListener);
			        }
				}
			}

			@Override
			public void enableSmartSelector(boolean flag) throws RemoteException {
				sPManager.enableSmartSelector(flag);
			}

			@Override
			public void fastEnableShake(boolean flag) throws RemoteException {
				// Used by the call-state handler; it neither checks for null nor touches
				// alreadyEnabled, which the caller maintains.
				if(flag == false) {
					mSensorManager.unregisterListener(mSensorListener);
		        } else {
		            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		        }
			}
		};
		
		/**
		 * Null until onCreate replaces it; the play methods check it before attaching it.
		 */
		private MediaPlayer.OnCompletionListener songFinishedListener = null;
			
	@Override
		public void unbindService(ServiceConnection conn) {
		// Only delegates to Service.
		super.unbindService(conn);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "Service stoped...", Toast.LENGTH_SHORT).show();
		
		// The state is saved first, while sPManager and sPlayer still exist; both are set to null
		// further down.
		SharedPreferences.Editor ed = prefs.edit();
		
		// Only albums store their id; any other playlist saves -1, which onCreate passes back to
		// loadPlaylist.
		if(sPManager.getCurrentPlaylist() instanceof Album) {
			ed.putLong("album_id_to_load", ((Album)sPManager.getCurrentPlaylist()).getID());
		} 
		else {
			ed.putLong("album_id_to_load", -1L);
		}
		
		ed.putString("playlist_to_load", sPManager.getCurrentPlaylist().getName());
		ed.putInt("playlist_current_song_position", sPManager.getCurrentPlaylist().getCurrentSongPosition());
		// The marks are read again: the user may have changed them since the song began.
		sPlayer.setCurrentSong(sPlayer.getCurrentSong().getId());
		// Four values of the current song are saved after the refresh above.
		ed.putBoolean("current_song_fav", sPlayer.getCurrentSong().isFavorite());
		ed.putBoolean("current_song_ign", sPlayer.getCurrentSong().isIgnored());
		ed.putInt("current_song_played_count", sPlayer.getCurrentSong().getPlayCount());
		ed.putInt("current_song_rate", sPlayer.getCurrentSong().getRate());
		
		
		// commit writes synchronously, so the state is stored before teardown continues.
		ed.commit();
		
		// The player is shut down only after its song data has been read into the editor.
		sPlayer.stopNotifications();
		sPlayer.setScreenOnWhilePlaying(false);
		sPlayer.stop();
		sPlayer.release();
		
		// Balances the acquire in onCreate.
		lock.release();
		
		// Cleared once their state is saved; nothing later in this method uses them.
		sPManager = null;
		sPlayer = null;
		
		// Stops shake events, whose handler reads sPlayer, which is now null.
		mSensorManager.unregisterListener(mSensorListener);
		// Likewise calls.
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}

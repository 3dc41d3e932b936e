/*
 * Wraps the platform MediaPlayer so that it plays songs looked up by id through AudioManager and
 * keeps a count of played seconds on a background thread. play() loads a song and records its play
 * count or rating, then saves its details to shared preferences, starts playback and posts the
 * now-playing and next-song notifications. playNextSong and playPrevSong clear the flags first, so
 * that play() starts the only counting thread. That thread ticks once a second and posts to a
 * Handler that moves up to two optional progress bars. pause(), stop() and start() set the shared
 * stop and isPaused flags, which end or restart the thread.
 */
package com.mivevan.app.smpp.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivevan.app.smpp.MainActivity;
import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.ScreenNotification;
import com.mivevan.app.smpp.interfaces.IPlaylistManager_MusicPlayerCommunicator;
import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.service.MusicService;
import com.mivevan.app.smpp.util.Constants;

import java.io.IOException;

public class MusicPlayer extends MediaPlayer implements Runnable {
	
	private String TAG = "MusicPlayer";
		
	private Song currentSong;
	
	private ProgressBar pBar1;
	private ProgressBar pBar2;
	
	private AudioManager aManager;
	private NotificationManager notifManager;
	private Notification notif, notifChangeSong;
	private ScreenNotification scrNotification;
	
	/**
	 * True once play() has started a counting thread; start() only replaces the thread while this
	 * is set.
	 */
	private boolean updatedPlayingTime;
	/**
	 * Shared with the counting thread: setting it ends the per-second loop at its next check.
	 */
	private boolean stop;
	private boolean isPaused=false;
	/**
	 * Whole seconds counted by the background thread, not read back from the media position.
	 */
	private int playedSeconds;
	/**
	 * Song length taken from Song.getDuration(); it is divided by 1000 wherever it is compared
	 * with playedSeconds.
	 */
	private int duration;
	private Thread updateProgressThread;
	
	private SharedPreferences prefs; //used to save curent song reference
	private SharedPreferences defaultPrefs; //used to get user settings
	private PendingIntent pendingIntent, commandPendingIntent;
	private Context context;
	/**
	 * Static, so every MusicPlayer instance shares the communicator set last; play() uses it to
	 * delete missing songs and to find the next song id.
	 */
	public static IPlaylistManager_MusicPlayerCommunicator serviceCommunicator;
	private android.media.MediaPlayer.OnCompletionListener onCompletionListener;
	
/**
 * Created without a Looper argument, so it is bound to the thread that constructs the player; the
 * counting thread sends what 0 here so the progress bars are updated on that thread.
 */
private Handler handler = new Handler()
{
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{	
			case 0: //progress bar update
				
				if(pBar1!=null)
					pBar1.setProgress(playedSeconds);
				if(pBar2!=null)
					pBar2.setProgress(playedSeconds);
				break;
			case 1:	//onCompletion
				// Forwards to the same listener that setOnCompletionListener stored, passing this
				// player.
				if(onCompletionListener !=null) onCompletionListener.onCompletion(MusicPlayer.this);
				break;
		}
	}
};
	
	public MusicPlayer(Context ctx){
	
		context = ctx;
		aManager= new AudioManager(context);
		updatedPlayingTime=false;
		playedSeconds=0;
		duration=0;
		pBar1=null;
		aManager = new AudioManager(context);
		pBar2=null;
		notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification(R.drawable.smpp_icon_notification,"Smpp", System.currentTimeMillis());
		notifChangeSong = new Notification(R.drawable.smpp_icon_notification_next,context.getText(R.string.skip_it),System.currentTimeMillis());
		scrNotification = new ScreenNotification(context);
		prefs = context.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.setScreenOnWhilePlaying(true);
		
		//pending intent for regular notification
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Notification id 1 uses this intent to open MainActivity in a new task.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		
		//pending intent for next event notification
		Intent i2 = new Intent(context,MusicService.class);
		i2.putExtra("service_command_actions", 1);
		notifChangeSong.flags |= Notification.FLAG_NO_CLEAR;
		// The extra service_command_actions = 1 is sent to MusicService when the next-song
		// notification (id 2) is tapped; FLAG_UPDATE_CURRENT replaces the extras of an existing
		// matching intent.
		commandPendingIntent = PendingIntent.getService(context, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	public MusicPlayer(Context ctx,ProgressBar p1, ProgressBar p2){
		
		context = ctx;
		aManager= new AudioManager(context);
		updatedPlayingTime=false;
		pBar1=p1;
		pBar2=p2;
		playedSeconds=0;
		duration=0;
		notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification(R.drawable.smpp_icon_notification,"Smpp", System.currentTimeMillis());
		notifChangeSong = new Notification(R.drawable.smpp_icon_notification_next,context.getText(R.string.skip_it),System.currentTimeMillis());
		scrNotification = new ScreenNotification(context);
		prefs = context.getSharedPreferences("smpp_shared_prefs", Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.setScreenOnWhilePlaying(true);
		
		//pending intent for regular notification
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// Unlike the one-argument constructor, this one attaches the open-app intent directly to
		// the ongoing notification.
		notif.contentIntent = pendingIntent;
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		
		//pending intent for next event notification
		Intent i2 = new Intent(context,MusicService.class);
		i2.putExtra("service_command_actions", 1);
		notifChangeSong.flags |= Notification.FLAG_NO_CLEAR;
		commandPendingIntent = PendingIntent.getService(context, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	public void play(int songID){
		
		//test if such id exists;
		if(songID<0)
		{
			Toast.makeText(context, context.getText(R.string.can_t_play), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// When looping, the same song replays, so both bars restart from 0.
			if(this.isLooping())
			{//reset the bars if same song plays
				if(pBar1!=null)
					pBar1.setProgress(0);
				if(pBar2!=null)
					pBar2.setProgress(0);
			}
			currentSong=aManager.getSongWithID(songID);
			
			if(currentSong==null)
			{
				Toast.makeText(context, context.getText(R.string.can_t_play), Toast.LENGTH_SHORT).show();
				// An id with no stored song is passed to the communicator for deletion; the static
				// communicator must already be set.
				serviceCommunicator.deleteSong(songID);
			}else{
				
				// The count rises before the ignored check, so ignored songs are counted too.
				currentSong.setPlayCount(currentSong.getPlayCount()+1);
				aManager.updatePlayingCount(currentSong.getPlayCount(),currentSong.getId());
				
				//enable on screen notification
				if(defaultPrefs.getBoolean("enable_on_screeen_notification", false)){
					scrNotification.setImagePath(currentSong.getImagePath());
					scrNotification.setArtist(currentSong.getArtist());
					scrNotification.setTitle(currentSong.getTitle());
					scrNotification.show();
				}
				
				//save the predefined song into the preferences cache,for state saving purposes
				SharedPreferences.Editor ed = prefs.edit();
				// Null title and artist are stored as placeholder text so readers of these keys
				// get a string.
				ed.putString("current_song_title", (currentSong.getTitle()==null)?"no title":currentSong.getTitle());
				ed.putString("current_song_Artist", (currentSong.getArtist()==null)?"no artist":currentSong.getArtist());
				ed.putBoolean("current_song_fav", currentSong.isFavorite());
				ed.putBoolean("current_song_ign", currentSong.isIgnored() );
				ed.putInt("current_song_played_count", currentSong.getPlayCount());
				ed.putInt("current_song_rate", currentSong.getRate());
				// A "-1" put on a stored "-1" would not be announced, so it is taken out instead: the
				// main screen tries the download on each song without art.
				if(!currentSong.getImagePath().equals(prefs.getString("current_song_album_art", null)))
					ed.putString("current_song_album_art", currentSong.getImagePath());
				else if(currentSong.getImagePath().equals("-1"))
					ed.remove("current_song_album_art");
				ed.commit();
				
				try{
					// An ignored song loads no data source; the completion listener is called at
					// once, as if the song had finished.
					if(currentSong.isIgnored())//if the song is marked to be ignored, ignore it and load next song
					{
						Toast.makeText(context, context.getText(R.string.the_song)+" "+currentSong.getTitle()+" "+context.getText(R.string.is_ignored_action), Toast.LENGTH_SHORT).show();
						if(onCompletionListener!=null) onCompletionListener.onCompletion(this);
					}
					else
					{
						this.setDataSource(currentSong.getPath());
	
						this.prepare();
						this.start();
						//setup each progress bar
						
						duration=currentSong.getDuration();
						playedSeconds=0;
						//setup the notifications
						notif.setLatestEventInfo(context, "Smp", currentSong.getTitle(), pendingIntent);
						notifManager.notify(1,notif);
						// The inner if is the whole body of the outer one; the next-song
						// notification appears only when the option is on, a communicator is set
						// and the next id resolves to a song.
						if(Constants.USER_OPTIONS_SHOW_CONTROL_NOTIFICATION)
							if(serviceCommunicator!=null)
							{
							Song sg= aManager.getSongMinimalInfoForID(serviceCommunicator.getNextSongId());
								if(sg!=null){
									notifChangeSong.setLatestEventInfo(context,context.getText(R.string.next_song) ,sg.getTitle() , commandPendingIntent);
								 	notifManager.notify(2, notifChangeSong);					
								}
							}
						if(pBar1!=null)
						{
							// Bars run in whole seconds, e.g. a duration of 215500 gives a max of
							// 215.
							pBar1.setMax(duration/1000);
							pBar1.setProgress(playedSeconds);
						}
						if(pBar2!=null)
						{
							pBar2.setMax(duration/1000);
							pBar2.setProgress(playedSeconds);
						}
						// start() above has cleared stop, so an old counting thread is interrupted
						// to end it.
						if(updateProgressThread!=null)
							updateProgressThread.interrupt();
						updateProgressThread=new Thread(this);
						updateProgressThread.start();
						updatedPlayingTime=true;
					}
				}
				catch(IllegalArgumentException e){
					// Only logged; playback simply does not begin and no toast is shown.
					e.printStackTrace();
				}
				catch(IOException e){
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.can_t_play), Toast.LENGTH_SHORT).show();
				}
				catch(NullPointerException e){
					Toast.makeText(context, "no song availble", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	/**
	 * Plays a song while raising its rate by value + 1 in memory and in storage, e.g. rate 3 with
	 * value 2 becomes 6. Unlike play(int), it skips the play count, preferences and on-screen
	 * notification, and an ignored song only shows a toast without calling the completion
	 * listener.
	 */
	public void play(int songID, int value){
		
		//test if such id exists;
		if(songID>=0)
		{
			currentSong=aManager.getSongWithID(songID);
			
			if(currentSong==null)
			{
				Toast.makeText(context, context.getText(R.string.can_t_play), Toast.LENGTH_SHORT).show();
				serviceCommunicator.deleteSong(songID);
			}else{
				currentSong.setRate(currentSong.getRate()+1+value);
				aManager.updateRateBy(value+1,currentSong.getId());
				try{
					if(currentSong.isIgnored())//if the song is marked to be ignored, ignore it
					{
						Toast.makeText(context, context.getText(R.string.the_song)+" "+currentSong.getTitle()+" "+context.getText(R.string.is_ignored_action), Toast.LENGTH_LONG).show();
					}
					else
					{
						this.setDataSource(currentSong.getPath());
	
						this.prepare();
						this.start();

						duration=currentSong.getDuration();
						playedSeconds=0;
						// Reuses setProgressBar to reapply the max and the reset count to the bars
						// already bound.
						setProgressBar(pBar1, pBar2);
						if(updateProgressThread!=null)
							updateProgressThread.interrupt();
						updateProgressThread=new Thread(this);
						updateProgressThread.start();
						updatedPlayingTime=true;
						notif.setLatestEventInfo(context, "Smpp", currentSong.getTitle(), pendingIntent);
						notifManager.notify(1,notif);
						
						if(Constants.USER_OPTIONS_SHOW_CONTROL_NOTIFICATION)
							if(serviceCommunicator!=null)
							{
							Song sg= aManager.getSongMinimalInfoForID(serviceCommunicator.getNextSongId());
								if(sg!=null){
									notifChangeSong.setLatestEventInfo(context,context.getText(R.string.next_song) ,sg.getTitle() , commandPendingIntent);
									notifManager.notify(2, notifChangeSong);					
								}
							}
					}
				}
				catch(IllegalArgumentException e){
					e.printStackTrace();
				}
				catch(IOException e){
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.can_t_play), Toast.LENGTH_SHORT).show();
				}
				catch(NullPointerException e){
					Toast.makeText(context, "no song availble", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	public void playNextSong(int songID){
		
		// Clearing the flag stops start() inside play() from spawning a thread, so play() creates
		// the only new one. play() interrupts the old thread, which then leaves its loop.
		updatedPlayingTime=false;
		stop=true;
		if(pBar1!=null)
			pBar1.setProgress(0);
		if(pBar2!=null)
			pBar2.setProgress(0);
		play(songID);
	}
	
	public void playPrevSong(int songID)
	{
		updatedPlayingTime=false;
		stop=true;
		if(pBar1!=null)
			pBar1.setProgress(0);
		if(pBar2!=null)
			pBar2.setProgress(0);
		play(songID);
	}
	
	//*******other usefull functions*****
	public boolean isUpdated(){
			// Read by start() to decide whether a new counting thread is needed.
			return updatedPlayingTime;
	}
	
	//increament the playedSeconds each second, as long as playedseconds is smaller than the actual sng duration
		public void run() {
		// Ticks while playedSeconds is at most duration/1000: with 180 seconds of duration, the
		// last tick starts at 180 and leaves the count at 181.
		while(playedSeconds<=(duration/1000) && ! stop)
			{
			 try {
				Thread.sleep(1000);
				playedSeconds++;
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// a newer thread counts now
				break;
			}
			
			}
		// After pause() the bars keep the reached count; after stop() or a song change (stop set,
		// not paused) they return to 0.
		if(isPaused)
		{
			if(pBar1!=null)
				pBar1.setProgress(playedSeconds);
			if(pBar2!=null)
				pBar2.setProgress(playedSeconds);
		}
		else 
		{
			if(stop)
			{
				if(pBar1!=null)
					pBar1.setProgress(0);
				if(pBar2!=null)
					pBar2.setProgress(0);
			}
		}
		}
		
    /**
     * Setting stop ends the counting loop, and isPaused makes the thread's tail keep the bars
     * where they are.
     */
    public void pause()throws IllegalStateException{
    	super.pause();
    	stop=true;
    	isPaused=true;
    }
    
    public void start() throws IllegalStateException{
    	
    	super.start();
    	stop=false;
    	isPaused=false;
    	// On a resume after pause(), playedSeconds was kept, so the replacement thread continues
    	// counting from that value.
    	if(isUpdated())
    	{
    		updateProgressThread.interrupt();
    		updateProgressThread=new Thread(this);
			updateProgressThread.start();
    	}
    }
    
	public Song getCurrentSong() {
		// Never returns null: with no song loaded, an empty Song is created and kept.
		if(currentSong==null)
				currentSong=new Song();
		return currentSong;
	}

	public int getPlayedSeconds() {
		return playedSeconds;
	}
	
	/**
	 * The counting thread picks up the new value at its next tick.
	 */
	public void setPlayedSeconds(int playedSeconds) {
		this.playedSeconds = playedSeconds;
	}
	
	/**
	 * Rebinds the bars (either may be null) and applies the current max and count to them, e.g.
	 * after new views are created.
	 */
	public void setProgressBar(ProgressBar p1,ProgressBar p2)
	{
		pBar1 = p1;
		pBar2 = p2;
		if(pBar1!=null)
		{
			pBar1.setMax(duration/1000);
			pBar1.setProgress(playedSeconds);
		}
		
		if(pBar2!=null)
		{
			pBar2.setMax(duration/1000);
			pBar2.setProgress(playedSeconds);
		}
		
		}
	
	/**
	 * isPaused is left as it is, so the thread's tail resets the bars to 0 unless the player was
	 * paused first.
	 */
	public void stop()throws IllegalStateException{
		super.stop();
		stop=true;
	}
	
	public void setCurrentSong(int songID)
	{
		// Only looks up the song, without starting playback; a missing id leaves null, which
		// getCurrentSong then replaces with an empty Song.
		currentSong = aManager.getSongWithID(songID);
	}
	
	public boolean isPaused(){
		return isPaused;
	}
	
	public void stopNotifications(){
		// Ids 1 and 2 are the now-playing and next-song notifications posted by the play methods.
		notifManager.cancel(1);
		notifManager.cancel(2);
	}
	
	public void setServiceCommunicator(IPlaylistManager_MusicPlayerCommunicator com) {
		MusicPlayer.serviceCommunicator=com;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener){
		// A copy is kept so that ignored songs and Handler message 1 can call the same listener
		// that MediaPlayer calls at the end of a track.
		super.setOnCompletionListener(listener);
		this.onCompletionListener=listener;
	}

}

/*
 * Settings screen built from the preferences XML resource that keeps dependent entries enabled or
 * disabled and their summaries current as shared preferences change. onCreate registers this
 * screen as the change listener, binds to MusicService, starts it, and sets the initial enabled
 * states and summaries; onSharedPreferenceChanged repeats that work for the key that changed. The
 * service binding lets a shake toggle reach the running service at once. finish() hands two change
 * flags back to the caller, and onDestroy unregisters the listener and unbinds.
 */
package com.mivevan.app.smpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mivevan.app.smpp.service.IMusicService;
import com.mivevan.app.smpp.service.MusicService;

public class PreferenceActivity extends android.preference.PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private String TAG = "PreferenceActivity";

	private SharedPreferences prefs;
	private Intent returnedIntent;

	// settings
	private boolean twitterChanged = false;
	/**
	 * Set once language_selector changes; finish() reports it together with twitterChanged.
	 */
	private boolean languageChanged = false;

	/**
	 * Filled in asynchronously by MusicServiceConnection once binding completes, so it is still
	 * null right after onCreate and goes null again on disconnect; every call through it is
	 * null-checked.
	 */
	private IMusicService musicService;
	private MusicServiceConnection conn; // service connection
	/**
	 * True once this screen has issued startService, or when initService finds a connection
	 * already present; startService1 does nothing while it is true.
	 */
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		returnedIntent = new Intent();

		prefs.registerOnSharedPreferenceChangeListener(this);

		// setup the service
		initService();
		// On first creation conn is null, so initService only binds and leaves started false, and
		// this call then starts the service; a started service keeps running after onDestroy
		// unbinds.
		startService1();

		// init and disable if needed the twitter settings
		if(prefs.getBoolean("use_twitter", false) == true){
			findPreference("twitter_user_name").setEnabled(true);
			findPreference("twitter_password").setEnabled(true);
		}else{
			findPreference("twitter_user_name").setEnabled(false);
			findPreference("twitter_password").setEnabled(false);
		}

		// set the password summary
		String pass;
		// A stored password is shown as one asterisk per character, so "abc" becomes "***"; the
		// default "no password" means nothing is stored and a prompt is shown instead.
		if(!prefs.getString("twitter_password", "no password").equals("no password")){
			StringBuilder s = new StringBuilder();
			pass = prefs.getString("twitter_password", "no password");
			for(int i = 0; i < pass.length(); i++){
				s.append("*");
			}
			pass = s.toString();
		}else{
			pass = "Your Twitter password";
		}
		findPreference("twitter_password").setSummary(pass);

		// set username summary
		findPreference("twitter_user_name").setSummary(prefs.getString("twitter_user_name","no username").equals("no username") ? "Your Twitter username" : prefs.getString("twitter_user_name", "no username"));

		// toggle shake field
		if(prefs.getBoolean("enable_shake", false)){
			findPreference("shake_actions").setEnabled(true);
		}else{
			findPreference("shake_actions").setEnabled(false);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		if(key.equals("use_twitter")){
			// The assignment stores the new use_twitter value in twitterChanged, so turning it on
			// reports a change, while turning it off sets the flag to false even if the username
			// or password was edited earlier in this session.
			if((twitterChanged = sharedPref.getBoolean(key, false)) == true){
				findPreference("twitter_user_name").setEnabled(true);
				findPreference("twitter_password").setEnabled(true);
			}else{
				findPreference("twitter_user_name").setEnabled(false);
				findPreference("twitter_password").setEnabled(false);
			}
		}else if(key.equals("twitter_user_name")){
			// just change the summary
			findPreference("twitter_user_name").setSummary(sharedPref.getString("twitter_user_name","no username").equals("no username") ? "Your Twitter username" : sharedPref.getString("twitter_user_name", "no username"));
			twitterChanged = true;
		}else if(key.equals("twitter_password")){
			// just change the summary
			twitterChanged = true;
			// Same masking as onCreate, read through prefs, the object this listener was
			// registered on.
			String pass;
			// set the password summary
			if(!prefs.getString("twitter_password", "no password").equals("no password")){
				StringBuilder s = new StringBuilder();
				pass = prefs.getString("twitter_password", "no password");
				for(int i = 0; i < pass.length(); i++){
					s.append("*");
				}
				pass = s.toString();
			}else{
				pass = "Your Twitter password";
			}
			findPreference("twitter_password").setSummary(pass);
		}else if(key.equals("enable_shake")){
			// Both branches keep shake_actions enabled in step with the toggle and push the new
			// value to the service only when it is bound.
			if(prefs.getBoolean("enable_shake", false) == true){
				findPreference("shake_actions").setEnabled(true);
				
				try {
					// This is a binder call; a RemoteException is only logged and the preference
					// stays saved. Unbound, the service is not told and reads it when it next starts.
					if(musicService != null)
						musicService.fastEnableShake(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				findPreference("shake_actions").setEnabled(false);
				
				try {
					if(musicService != null)
						musicService.fastEnableShake(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else if(key.equals("language_selector")){
			// The new language value is not applied here; only the flag is handed back to the
			// caller.
			languageChanged = true;
		}
	}

	@Override
	public void finish(){
		// Both flags start false, so a screen closed without changes returns false for each.
		returnedIntent.putExtra("setting_twitter_changed", twitterChanged);
		returnedIntent.putExtra("language_selector", languageChanged);
		setResult(1, returnedIntent); // hand the change flags back to the caller
		super.finish(); // call super finish
	}

	private void initService(){
		// Binds only the first time; BIND_AUTO_CREATE creates the service if it is not running
		// yet.
		if (conn == null)
		{
			conn = new MusicServiceConnection();
			Intent i = new Intent(this, MusicService.class);
			bindService(i, conn, Context.BIND_AUTO_CREATE);
		}
		else
			started = true;
	}

	/**
	 * Returns true only when it actually issued startService.
	 */
	private boolean startService1()
	{
		if (!started)
		{
			Intent i = new Intent(this, MusicService.class);
			startService(i);
			started = true;
			return true;
		}
		return false;
	}

	/**
	 * Shows a toast instead of stopping when started is false; otherwise stops the service and
	 * clears the flag.
	 */
	private void stopService()
	{
		if (!started)
			Toast.makeText(this, "Service not yet started", Toast.LENGTH_SHORT).show();
		else
		{
			Intent i = new Intent(this, MusicService.class);
			stopService(i);
			started = false;
		}
	}

	private void releaseService()
	{
		// Clearing conn makes a second call a no-op and lets a later initService bind again.
		if (conn != null){
			unbindService(conn);
			conn = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// The listener is removed first so no preference callback arrives after the screen is torn
		// down.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		releaseService();
		super.onDestroy();
	}
	// our connection to the service
	class MusicServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName className, IBinder boundService)
		{
			// Wraps the binder in the AIDL interface so fastEnableShake calls go to the service.
			musicService = IMusicService.Stub.asInterface(boundService);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			musicService = null;
		}
	}

}

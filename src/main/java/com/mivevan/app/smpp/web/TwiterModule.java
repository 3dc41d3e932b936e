package com.mivevan.app.smpp.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import com.mivevan.app.smpp.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a status to Twitter's status update service (statuses/update, HTTP basic auth) with the
 * user name and password of the settings, and toasts the outcome. The settings are read once, so
 * the module is made again when they change.
 */
public class TwiterModule {
	private Context context;
	private Handler handler;
	private String userName;
	private String password;
	private String serviceUrl;

	public TwiterModule(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// null means the field was never set, "" that it was set empty
		userName = prefs.getString("twitter_user_name", null);
		password = prefs.getString("twitter_password", null);
		serviceUrl = prefs.getString("twitter_service_url", "http://twitter.com/");
	}

	/**
	 * Posts the status on a thread of its own; the toast is shown on the UI thread.
	 */
	public void setStatus(final String status) {
		if (userName == null || password == null) {
			showMessage(R.string.error_twitter_invalid_set);
		} else if (userName.length() == 0 || password.length() == 0) {
			showMessage(R.string.invalid_user_info);
		} else {
			new Thread() {
				public void run() {
					final int message = post(status);
					handler.post(new Runnable() {
						public void run() {
							showMessage(message);
						}
					});
				}
			}.start();
		}
	}

	/**
	 * @return the string that tells the outcome: published, refused user (401), failed or no
	 *         connection
	 */
	private int post(String status) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "statuses/update.xml")
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((userName + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			OutputStream out = connection.getOutputStream();
			out.write(("status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			if (code == HttpURLConnection.HTTP_OK) {
				return R.string.message_published;
			} else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return R.string.invalid_user_info;
			}
			return R.string.message_published_failed;
		} catch (IOException e) {
			return R.string.no_connection;
		}
	}

	private void showMessage(int resID) {
		Toast.makeText(context, context.getText(resID), Toast.LENGTH_LONG).show();
	}
}

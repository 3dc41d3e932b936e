/*
 * Calls TwiterModule.setStatus against a StatusService that accepts only ana with password secret,
 * and reads each result from the toast it raises. startService points the twitter_service_url
 * setting at that service before each test, and stopService shuts it afterwards. post writes the
 * user and password, resets the toasts and polls up to a hundred times, 50 ms apart, idling the
 * main looper until a toast appears.
 */
package com.mivevan.app.smpp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.stubs.StatusService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwiterModuleTest {
	private Application app = RuntimeEnvironment.getApplication();
	private StatusService service;

	@Before
	public void startService() throws Exception {
		service = new StatusService(Collections.singletonMap("ana", "secret"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("twitter_service_url", service.url()).commit();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Posts with the given settings (null leaves them unset) and returns the toast's text. */
	private String post(String user, String password, String status) throws Exception {
		// Android treats putString with a null value as removing the key, so post(null, null, ...)
		// leaves the account unset.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("twitter_user_name", user)
				.putString("twitter_password", password).commit();
		ShadowToast.reset();
		new TwiterModule(app).setStatus(status);
		// The loop ends at the first toast or after about five seconds; with none, the text of the
		// latest toast comes back to the caller's assertion.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withoutSettingsItToastsTheirErrorAndPostsNothing() throws Exception {
		assertEquals(app.getString(R.string.error_twitter_invalid_set), post(null, null, "hello"));
		assertTrue(service.statuses("ana").isEmpty());
	}

	@Test
	public void postsTheStatusAndAWrongPasswordIsRefused() throws Exception {
		assertEquals(app.getString(R.string.message_published), post("ana", "secret", "Now playing: A, T @smpp #nowplaying"));
		assertEquals(app.getString(R.string.invalid_user_info), post("ana", "wrong", "lost"));
		// The refused post must add nothing: only the first status is on record after both calls.
		assertEquals(Arrays.asList("Now playing: A, T @smpp #nowplaying"), service.statuses("ana"));
	}
}

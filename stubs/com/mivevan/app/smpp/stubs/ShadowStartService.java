package com.mivevan.app.smpp.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mivevan.app.smpp.service.MusicService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the phone's activity manager as far as startService goes: besides being recorded
 * (Robolectric's own behaviour), a start of MusicService reaches the one MusicService that
 * Phone.install built, through onStartCommand on the main thread, as the phone delivers it.
 * Loaded into every test of the app by com/mivevan/app/smpp/robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStartService extends ShadowContextImpl {

	private static int startId;

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName name = super.startService(intent);
		// a service built in an earlier test's application is gone
		if (Phone.service != null && Phone.service.get().getApplication() == RuntimeEnvironment.getApplication()
				&& MusicService.class.getName().equals(name.getClassName())) {
			MusicService service = Phone.service.get();
			new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, ++startId));
		}
		return name;
	}
}

/*
 * Runs DownloadTask on its own against an AlbumInfoService whose cover folder is empty, so the
 * album asked for is unknown. The failure action is set only after execute and the task is then
 * awaited with get, so the action must still run when the download fails. The flag is checked
 * after the main looper is idled, and the album's stored art must stay "-1".
 */
package com.mivevan.app.smpp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivevan.app.smpp.managers.AudioManager;
import com.mivevan.app.smpp.music.Album;
import com.mivevan.app.smpp.stubs.AlbumInfoService;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Rule
	public TemporaryFolder covers = new TemporaryFolder();

	private boolean failed;

	@Test
	public void theFailureActionRunsForAnAlbumTheServiceDoesNotKnow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlbumInfoService service = new AlbumInfoService(covers.getRoot());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_info_service_url", service.url()).commit();
		try {
			DownloadTask task = new DownloadTask(app);
			task.downloadWork(null, new Album(app, 6, "Closer", null, "Cher", 0, 0, 1));
			task.execute("");
			// set after execute, as ShowAlbumsActivity does
			task.setAction(() -> failed = true);
			// get blocks up to ten seconds for the background work; a timeout throws and fails the
			// test.
			task.get(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(failed);
			assertEquals("-1", new AudioManager(app).getAlbumArt(6));
		} finally {
			service.stop();
		}
	}
}

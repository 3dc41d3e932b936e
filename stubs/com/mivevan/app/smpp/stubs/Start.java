package com.mivevan.app.smpp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mivevan.app.smpp.MainActivity;
import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.managers.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Starts Smpp on the stand-in phone the way a user does: the music files of the folder named by
 * the system property sdcard (stubs/sdcard by default) go on the SD card, MainActivity is
 * launched, and what the service loaded and the main screen shows is printed; then Play is tapped
 * and the screen printed again. The app's web services are the stand-ins, the album-info one with
 * the covers of stubs/covers. Run by `mvn -B -q test-compile exec:java` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		File folder = new File(System.getProperty("sdcard", "stubs/sdcard"));
		for (File file : MediaScanner.musicFiles(folder)) {
			File copy = new File(Environment.getExternalStorageDirectory(), folder.toPath().relativize(file.toPath()).toString());
			copy.getParentFile().mkdirs();
			Files.copy(file.toPath(), copy.toPath());
		}
		AlbumInfoService albumInfo = new AlbumInfoService(new File("stubs/covers"));
		StatusService status = new StatusService(new HashMap<String, String>());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("album_info_service_url", albumInfo.url())
				.putString("twitter_service_url", status.url()).commit();
		Phone.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PlaylistManager playlists = Phone.service.get().sPManager;
		System.out.println("Playlist loaded by the service: \"" + playlists.getCurrentPlaylist().getName() + "\", "
				+ playlists.getPlaylistSongsID().length + " songs");
		print("Main screen", main);
		main.findViewById(R.id.playButton).performClick();
		// A song without art gets its cover from the album-info stand-in, on a worker thread.
		String artFolder = new File(Environment.getExternalStorageDirectory(), "smpp/albumart").getPath();
		for (int i = 0; i < 50 && !String.valueOf(art(main).getPath()).startsWith(artFolder); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print("After Play", main);
		albumInfo.stop();
		status.stop();
	}

	private static void print(String when, MainActivity main) {
		System.out.println(when + ": title \"" + text(main, R.id.songTitle) + "\", artist \"" + text(main, R.id.songArtist)
				+ "\", played " + text(main, R.id.main_played_count_txt) + " times, favourite "
				+ main.findViewById(R.id.main_fav_img).getTag() + ", ignored " + main.findViewById(R.id.main_ign_img).getTag()
				+ ", album art " + art(main).getPath());
	}

	private static AlbumArtImageView art(MainActivity main) {
		return (AlbumArtImageView) main.findViewById(R.id.albumArtImg);
	}

	private static CharSequence text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}

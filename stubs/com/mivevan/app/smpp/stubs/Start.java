package com.mivevan.app.smpp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.mivevan.app.smpp.MainActivity;
import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.managers.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts Smpp on the stand-in phone the way a user does: the music files of the folder named by
 * the system property sdcard (stubs/sdcard by default) go on the SD card, MainActivity is
 * launched, and what the service loaded and the main screen shows is printed; then Play is tapped
 * and the screen printed again. Run by `mvn -B -q test-compile exec:java` (see README).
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
		Phone.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PlaylistManager playlists = Phone.service.get().sPManager;
		System.out.println("Playlist loaded by the service: \"" + playlists.getCurrentPlaylist().getName() + "\", "
				+ playlists.getPlaylistSongsID().length + " songs");
		print("Main screen", main);
		main.findViewById(R.id.playButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print("After Play", main);
	}

	private static void print(String when, MainActivity main) {
		System.out.println(when + ": title \"" + text(main, R.id.songTitle) + "\", artist \"" + text(main, R.id.songArtist)
				+ "\", played " + text(main, R.id.main_played_count_txt) + " times, favourite "
				+ main.findViewById(R.id.main_fav_img).getTag() + ", ignored " + main.findViewById(R.id.main_ign_img).getTag());
	}

	private static CharSequence text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}

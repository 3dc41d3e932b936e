package com.mivevan.app.smpp.stubs;

import android.os.Environment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stands in for the phone's decoder behind MediaPlayer: Robolectric's MediaPlayer plays a music
 * file of the SD card for as long as the file lasts (read from its WAV header), so its completion
 * fires once the main looper's clock passes that length. A path that names no such file cannot
 * be played.
 */
public class Decoder {

	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			for (File file : MediaScanner.musicFiles(Environment.getExternalStorageDirectory())) {
				if (DataSource.toDataSource(file.getPath()).equals(dataSource)) {
					try {
						return new MediaInfo(MediaScanner.duration(file), 0);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
			return null;
		});
	}
}

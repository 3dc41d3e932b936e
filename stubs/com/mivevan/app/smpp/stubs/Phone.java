package com.mivevan.app.smpp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.mivevan.app.smpp.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Stands in for the phone itself: puts songs on its SD card and installs the stand-ins of its
 * parts (media database, media scanner, decoder, service binding) into the Robolectric
 * application.
 */
public class Phone {

	/** The one MusicService of the app, built by install. */
	static ServiceController<MusicService> service;

	/**
	 * Registers the media database, scans the SD card's music files into it, gives MediaPlayer the
	 * decoder, then builds and creates MusicService (which loads its saved playlist from the
	 * media database) and lets bindService reach it; unbindService, as on a phone, calls no
	 * onServiceDisconnected. Put the songs on the SD card first.
	 */
	public static ServiceController<MusicService> install() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		MediaScanner.scan(app, Environment.getExternalStorageDirectory());
		Decoder.install();
		service = Robolectric.buildService(MusicService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.get().onBind(new Intent(app, MusicService.class)));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return service;
	}

	/**
	 * Writes a song of the given length to the SD card as Music/&lt;artist&gt;/&lt;album&gt;/&lt;title&gt;.wav:
	 * a 440 Hz tone, 8 kHz 8-bit mono.
	 */
	public static File putSong(String artist, String album, String title, int seconds) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + artist + "/" + album + "/" + title + ".wav");
		file.getParentFile().mkdirs();
		int size = 8000 * seconds;
		ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes());
		// PCM, 1 channel, 8000 samples and bytes a second, 1 byte a sample
		wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8);
		wav.put("data".getBytes()).putInt(size);
		for (int i = 0; i < size; i++)
			wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		Files.write(file.toPath(), wav.array());
		return file;
	}
}

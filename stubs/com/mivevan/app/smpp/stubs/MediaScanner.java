package com.mivevan.app.smpp.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the phone's media scanner: puts every music file (WAV) under a folder of the SD
 * card into the media database, once. The tags come from the path, as in
 * Music/&lt;artist&gt;/&lt;album&gt;/&lt;title&gt;.wav: the file name is the title, its folder the album
 * and the folder above that the artist. The duration is read from the file. Files are scanned in
 * path order, so their ids follow that order.
 */
public class MediaScanner {

	public static void scan(Context context, File folder) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		for (File file : musicFiles(folder)) {
			Cursor known = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media._ID},
					MediaStore.Audio.Media.DATA + "=?", new String[] {file.getPath()}, null);
			int count = known.getCount();
			known.close();
			if (count > 0)
				continue;
			String name = file.getName();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
			values.put(MediaStore.Audio.Media.ALBUM, file.getParentFile().getName());
			values.put(MediaStore.Audio.Media.ARTIST, file.getParentFile().getParentFile().getName());
			values.put(MediaStore.Audio.Media.DURATION, duration(file));
			resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/**
	 * The WAV files under the folder, in path order.
	 */
	public static ArrayList<File> musicFiles(File folder) {
		ArrayList<File> files = new ArrayList<File>();
		File[] entries = folder.listFiles();
		if (entries == null)
			return files;
		Arrays.sort(entries);
		for (File entry : entries) {
			if (entry.isDirectory())
				files.addAll(musicFiles(entry));
			else if (entry.getName().toLowerCase().endsWith(".wav"))
				files.add(entry);
		}
		return files;
	}

	/**
	 * The length in milliseconds of a WAV file: its data chunk's size over the byte rate of its
	 * fmt chunk.
	 */
	public static int duration(File wav) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int byteRate = 0;
		buffer.position(12);
		while (buffer.remaining() >= 8) {
			byte[] id = new byte[4];
			buffer.get(id);
			int size = buffer.getInt();
			if (new String(id, "US-ASCII").equals("fmt "))
				byteRate = buffer.getInt(buffer.position() + 8);
			else if (new String(id, "US-ASCII").equals("data"))
				return (int) (size * 1000L / byteRate);
			// chunks are padded to an even size
			buffer.position(buffer.position() + size + (size & 1));
		}
		throw new IOException("no data chunk in " + wav);
	}
}

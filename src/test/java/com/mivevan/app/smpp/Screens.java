package com.mivevan.app.smpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of the list screens share: images on the SD card, waiting for a screen's worker
 * threads, reading a list's rows.
 */
class Screens {

	/** Writes a small PNG to the SD card at path and returns its full path. */
	static String putImage(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/**
	 * Puts an image on the SD card at path and gives it to the album in the media database, as the
	 * phone does; returns its full path.
	 */
	static String putAlbumArt(String album, String path) throws IOException {
		ContentValues art = new ContentValues();
		art.put(MediaStore.Audio.Albums.ALBUM_ART, putImage(path));
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, art,
				MediaStore.Audio.Albums.ALBUM + "=?", new String[] { album });
		return art.getAsString(MediaStore.Audio.Albums.ALBUM_ART);
	}

	/** Runs the main looper until done holds, while the screen's worker threads do their part. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The row of the list at position, laid out as the screen shows it now. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}

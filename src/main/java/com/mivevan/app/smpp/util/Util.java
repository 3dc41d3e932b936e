/*
 * Static helpers for the screens: formats a count of seconds as a clock time, builds a mirrored
 * copy of a bitmap that fades towards the bottom, and switches the app's resources to the language
 * saved in the settings.
 */
package com.mivevan.app.smpp.util;

import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

public class Util {

	/**
	 * @param seconds the time in seconds
	 * @return the time as "m:ss", e.g. 75 gives "1:15"
	 */
	public static String convertIntToTime(int seconds) {
		// Minutes are not wrapped into hours, so 3725 seconds gives "62:05"; Locale.US keeps the
		// digits the same whatever language updateLocale sets.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @return the bitmap with its mirror image below it, fading out towards the bottom
	 */
	public static Bitmap getReflectedBitmap(Bitmap original) {
		final int gap = 4;
		int width = original.getWidth();
		int height = original.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Only the lower half is mirrored: a 100 px high image gives a 50 px reflection.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, matrix, false);
		// Room for the original, the half-height reflection and the gap, e.g. 100 + 50 + 4 = 154
		// px.
		Bitmap result = Bitmap.createBitmap(width, height + height / 2 + gap, Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);

		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight() + gap, 0x70ffffff, 0x00ffffff, TileMode.CLAMP));
		// DST_IN keeps the reflection's pixels but scales their alpha by the gradient's, from 0x70
		// at the top to fully clear at the bottom.
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight() + gap, paint);
		return result;
	}

	/**
	 * Applies the locale chosen in the settings (language_selector) to the context's resources.
	 */
	public static void updateLocale(SharedPreferences prefs, Context context) {
		String language = prefs.getString("language_selector", null);
		// With no language chosen, the resources keep the system locale.
		if (language == null) {
			return;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}

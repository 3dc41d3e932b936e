/*
 * Forwards error and debug messages, with their tag unchanged, to android.util.Log.
 */
package com.mivevan.app.smpp.util;

/**
 * The application's log, over android.util.Log.
 */
public class Log {

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}

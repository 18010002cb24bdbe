/*
 * Static wrappers that forward each message unchanged at info, warning, error or wtf level.
 * Callers never pass a tag, so filtering the log by this one tag shows every line.
 */
package cn.cyrorel.util;

/**
 * The app's logging: every message goes to android.util.Log under one tag.
 */
public class Log {
	private static final String TAG = "D3Surveyor";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void wtf(String msg) {
		android.util.Log.wtf(TAG, msg);
	}
}

package com.weldaro;

import android.util.Log;

/**
 * Debug logging that speaks only while BuildConfig.DEBUG is set, and the switch that makes the
 * downloaded audio files .edu instead of .mp3.
 */
public class kog {

	/** Downloaded .mp3 files are renamed .edu, the name both players open. */
	public static boolean isMakeEdu = true;

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}
}

package com.welronix.system;

import java.util.Map;

import android.util.Log;

/**
 * Stand-in for the analytics service the game reported to: no analytics library is available
 * here, so the session start, each event and the session end are only written to android.util.Log
 * under the tag "FlurryInterface". Nothing is sent anywhere.
 */
public class FlurryInterface
{
	private static final String TAG = "FlurryInterface";

	public static void startFlurry(String apiKey) {
		Log.i(TAG, "session start (" + apiKey + ")");
	}

	public static void logFlurryEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + (params == null ? "" : " " + params));
	}

	public static void destroyFlurry() {
		Log.i(TAG, "session end");
	}
}

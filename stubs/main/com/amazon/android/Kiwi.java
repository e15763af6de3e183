/*
 * Stand-in for the app store's DRM library entry point (com.amazon.android.Kiwi). The licence
 * check stays in force and ALWAYS refuses: no key, setting, date or build passes it. onCreate runs
 * the check; the refusal goes through ForegroundTaskPipeline to the UI thread once the activity is
 * in front, shows the dialog onCreateDialog gives and finishes the activity. The other lifecycle
 * calls feed the pipeline.
 */
package com.amazon.android;

import java.util.Vector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventListener;
import com.amazon.android.lifecycle.LifecycleEvent;
import com.amazon.android.pipeline.ForegroundTaskPipeline;
import com.amazon.android.task.Task;

public final class Kiwi {
	public static final int LICENSE_DIALOG_ID = 0x4b697769;
	public static final String LICENSE_REFUSED = "This copy of the application is not licensed. It will now close.";

	private static final Vector<EventListener> listeners = new Vector<EventListener>();

	private Kiwi() {
	}

	/** No licence can be had here, so the check refuses whatever it is given. */
	private static boolean isLicensed(Activity activity) {
		return false;
	}

	/** The check runs whatever drmEnabled says. */
	public static void onCreate(final Activity activity, boolean drmEnabled) {
		listeners.removeAllElements();
		ForegroundTaskPipeline pipeline = new ForegroundTaskPipeline(listeners);
		if (!isLicensed(activity)) {
			pipeline.submit(new Task() {
				public void work() {
					activity.showDialog(LICENSE_DIALOG_ID);
					activity.finish();
				}
			});
		}
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		if (id != LICENSE_DIALOG_ID)
			return null;
		return new AlertDialog.Builder(activity).setTitle("Licence").setMessage(LICENSE_REFUSED)
				.setCancelable(false).create();
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static void generate(Event event) {
		for (EventListener listener : listeners.toArray(new EventListener[0])) {
			if (listener.getEventType() == event.getType())
				listener.onEventGenerated(event);
		}
	}

	public static void onStart(Activity activity) {
		generate(LifecycleEvent.START);
	}

	public static void onResume(Activity activity) {
		generate(LifecycleEvent.RESUME);
	}

	public static void onPause(Activity activity) {
		generate(LifecycleEvent.PAUSE);
	}

	public static void onStop(Activity activity) {
		generate(LifecycleEvent.STOP);
	}

	public static void onDestroy(Activity activity) {
		generate(LifecycleEvent.DESTROY);
		listeners.removeAllElements();
	}
}

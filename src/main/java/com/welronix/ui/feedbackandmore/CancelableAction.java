/*
 * Runs a task on a new background thread while a waiting dialog with a single Cancel button is
 * shown. Pressing Cancel sets the task's volatile canceled flag and then runs onCanceled. The task
 * is never interrupted, so it must check the flag itself.
 */
package com.welronix.ui.feedbackandmore;

import com.welronix.ui.control.DialogView;

class CancelableAction {
	static abstract class CancelableRunnable implements Runnable {
		protected volatile boolean canceled;

		void cancel() {
			canceled = true;
		}
	}

	static void runCancelable(final CancelableRunnable toRun,
			final Runnable onCanceled) {

		DialogView.ask(new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				toRun.cancel();
				onCanceled.run();
			}
		}, "Please wait...", new String[] { "Cancel" });

		(new Thread(toRun, "Cancelable action thread")).start();
	}
}

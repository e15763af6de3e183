/*
 * Collects feedback through a chain of dialogs. First comes a notice about the email address, then
 * the email, then the name, then the message, and finally a background submission. OK moves one
 * step forward and Back moves one step back, while invalid input shows an alert and then asks the
 * same question again. The email and name are stored in preferences. All three values are kept in
 * fields, so every dialog that reopens is prefilled.
 */
package com.welronix.ui.feedbackandmore;

import com.welronix.net.Feedback;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;

class SubmitFeedbackHandler {
	private String savedEmailPref;
	private String savedNamePref;
	private String email;
	private String name;
	private String message;
	private FeedbackAndMoreStrings res;
	private String appTitle;
	private String versionName;

	public SubmitFeedbackHandler(String savedEmailPref,
			String savedNamePref, String appTitle, String versionName,
			FeedbackAndMoreStrings stringRes) {
		this.appTitle = appTitle;
		this.versionName = versionName;
		this.savedEmailPref = savedEmailPref;
		this.savedNamePref = savedNamePref;
		this.res = stringRes;

		// The saved email and name prefill their dialogs, and a missing preference becomes an
		// empty string.
		email = Preferences.getSharedPreferences().getString(savedEmailPref);
		name = Preferences.getSharedPreferences().getString(savedNamePref);
		message = "";
		if (email == null)
			email = "";
		if (name == null)
			name = "";
	}

	private void alertDialog(DialogView.DialogListener listener, String text) {
		DialogView.ask(listener, text,
				new String[] { res.getString(FeedbackAndMoreStrings.OK_FAM_STR) });
	}

	private void askForEmail() {
		DialogView.DialogListener listener = new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				handleEmail(dialog);
			}
		};
		DialogView.inputTextFullWidth(listener,
				res.getString(FeedbackAndMoreStrings.GIVE_EMAIL_FAM_STR), new String[] {
						res.getString(FeedbackAndMoreStrings.OK_FAM_STR),
						res.getString(FeedbackAndMoreStrings.CANCEL_FAM_STR) }, email,
				35);
	}

	private void askForMessage() {
		DialogView.DialogListener listener = new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				handleMessage(dialog);
			}
		};

		DialogView.multilineInputTextFullWidth(listener, res
				.getString(FeedbackAndMoreStrings.GIVE_FEEDBACK_FAM_STR), new String[] {
				res.getString(FeedbackAndMoreStrings.OK_FAM_STR),
				res.getString(FeedbackAndMoreStrings.BACK_FAM_STR) }, message, 500);
	}

	private void askForName() {
		DialogView.DialogListener listener = new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				handleName(dialog);
			}
		};

		DialogView.inputTextFullWidth(listener,
				res.getString(FeedbackAndMoreStrings.GIVE_NAME_FAM_STR), new String[] {
						res.getString(FeedbackAndMoreStrings.OK_FAM_STR),
						res.getString(FeedbackAndMoreStrings.BACK_FAM_STR) }, name,
				35);
	}

	private void assureThemAboutEmail() {
		DialogView.DialogListener listener = new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				// The notice has only an OK button, so this continues to the email dialog.
				if (dialog.getResponseIndex() == 0) {
					askForEmail();
				}
			}
		};
		alertDialog(listener, res.getString(FeedbackAndMoreStrings.EMAIL_IS_SECURE_FAM_STR));
	}

	private void handleEmail(DialogView dialog) {
		// Only OK continues. Cancel ends the flow with no further dialog.
		if (dialog.getResponseIndex() == 0) {
			email = dialog.getResponseString();
			boolean validEmail = false;
			String alertText = null;
			if (Validation.checkString(email)) {
				// An empty input produces the need-email message and a malformed one produces the
				// check-email message. Only a valid address is saved and leads on to the name.
				if (Validation.checkEmail(email)) {
					validEmail = true;
					Preferences.getSharedPreferences().set(savedEmailPref, email);
				} else {
					alertText = res.getString(FeedbackAndMoreStrings.CHECK_EMAIL_VALID_FAM_STR);
				}
			} else {
				alertText = res.getString(FeedbackAndMoreStrings.NEED_EMAIL_FAM_STR);
			}

			if (validEmail) {
				askForName();
			} else {
				DialogView.DialogListener listener = new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						askForEmail();
					}
				};

				alertDialog(listener, alertText);
			}
		}
	}

	private void handleMessage(DialogView dialog) {
		// The text is stored before the button is checked, so Back keeps what was typed for the
		// next time the message dialog opens.
		message = dialog.getResponseString();
		if (dialog.getResponseIndex() == 0) {
			boolean validMessage;
			String alertText = null;

			// The message is only required to pass checkString. There is no email-style format
			// check.
			if (Validation.checkString(message)) {
				validMessage = true;
			} else {
				validMessage = false;
				alertText = res.getString(FeedbackAndMoreStrings.NEED_FEEDBACK_FAM_STR);
			}

			if (validMessage) {
				// submit feedback
				CancelableAction.CancelableRunnable myRunner = new CancelableAction.CancelableRunnable() {
					@Override
					public void run() {
						// This call blocks on the worker thread and returns a status code.
						final int response = Feedback.submitFeedback(email, name, message, appTitle, versionName);
						// If the user cancelled while the request was running, the result is
						// dropped, because the cancel callback has already reopened the message
						// dialog.
						if (canceled)
							return;

						Runnable mainLoop = new Runnable() {
							@Override
							public void run() {
								// A 2xx status counts as success. For example, 201 / 100 = 2,
								// while 500 / 100 = 5 shows the error and restarts at the email
								// step with the earlier values prefilled.
								if (response / 100 == 2) {
									FlurryInterface.logFlurryEvent("F&M: User has given us feedback", null);
									alertDialog(new DialogView.DialogListener() {
										@Override
										public void dialogComplete(DialogView dialog) {
										}
									}, res.getString(FeedbackAndMoreStrings.FEEDBACK_OK_FAM_STR));
								} else {
									alertDialog(new DialogView.DialogListener() {
										@Override
										public void dialogComplete(DialogView dialog) {
											askForEmail();
										}
									}, res.getString(FeedbackAndMoreStrings.FEEDBACK_ERROR_FAM_STR));
								}
							}
						};
						// The result dialogs are shown from the main thread instead of the worker
						// thread.
						Director.runOnMainThread(mainLoop);
					}
				};

				Runnable cancelledRunnable = new Runnable() {
					@Override
					public void run() {
						askForMessage();
					}
				};

				// This shows the waiting dialog with Cancel and starts the worker thread.
				// Cancelling returns the user to the message dialog.
				CancelableAction.runCancelable(myRunner, cancelledRunnable);

			} else {
				DialogView.DialogListener listener = new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						askForMessage();
					}
				};
				alertDialog(listener, alertText);
			}
		} else {
			// Back returns to the name step.
			askForName();
		}
	}

	private void handleName(DialogView dialog) {
		// The name is stored before the button is checked, so going Back keeps the typed name. It
		// is saved to preferences only when it is valid.
		name = dialog.getResponseString();
		if (dialog.getResponseIndex() == 0) {
			boolean validName;
			String alertText = null;
			if (Validation.checkString(name)) {
				validName = true;
				Preferences.getSharedPreferences().set(savedNamePref, name);
			} else {
				validName = false;
				alertText = res.getString(FeedbackAndMoreStrings.NEED_NAME_FAM_STR);
			}

			if (validName) {
				askForMessage();
			} else {
				DialogView.DialogListener listener = new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						askForName();
					}
				};

				alertDialog(listener, alertText);
			}
		} else {
			// Back returns to the email step.
			askForEmail();
		}
	}

	/**
	 * Entry point of the flow, which starts with the notice about the email address.
	 */
	public void beginSubmitFeedback() {
		assureThemAboutEmail();
	}
}

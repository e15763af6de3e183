/*
 * Handles newsletter sign-up inside a menu. setupMenu adds a prompt and Yes and No buttons. Yes
 * hides them and asks for an email address in a dialog. A valid address is saved to preferences
 * and submitted through Newsletter.joinNewsletter, with a cancelable waiting dialog, and
 * httpFinished turns the reply into a final alert. setupMenu must run before any button click,
 * because removeTextAndButtons uses the items it stores.
 */
package com.welronix.ui.feedbackandmore;

import com.welronix.net.HttpRunner;
import com.welronix.net.HttpRunnerListener;
import com.welronix.net.Newsletter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

class NewsletterHandler implements Button.Listener, HttpRunnerListener {
	private MenuView menuView;
	private String savedEmailPref;
	/**
	 * Assigned in setupMenu and hidden once the user accepts.
	 */
	private Label text;
	private Button yes, no;
	private String email;
	private FeedbackAndMoreStrings res;

	public NewsletterHandler(MenuView mView, String savedEmailPref,
			FeedbackAndMoreStrings textResources) {
		menuView = mView;
		this.savedEmailPref = savedEmailPref;
		res = textResources;
		// The dialog is prefilled with the last saved address, and a missing preference becomes an
		// empty string.
		email = Preferences.getSharedPreferences().getString(savedEmailPref);
		if (email == null)
			email = "";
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

	private void handleEmail(DialogView dialog) {
		// Response 0 is OK. Cancel pops the menu.
		if (dialog.getResponseIndex() == 0) {
			String alertText = null;
			email = dialog.getResponseString();
			boolean validEmail = false;
			// An empty input produces the need-email message, and a malformed one produces the
			// check-email message. Only an address that passes both checks is saved.
			if (Validation.checkString(email)) {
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
				submitEmail();
			} else {
				DialogView.DialogListener listener = new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						askForEmail();
					}
				};
				// After the alert the dialog opens again, prefilled with the rejected text because
				// email was already updated.
				alertDialog(listener, alertText);
			}
		} else {
			menuView.popMenu(true);
		}
	}

	private void removeTextAndButtons() {
		text.setVisible(false);
		yes.setVisible(false);
		no.setVisible(false);
	}

	private void submitEmail() {
		// shows a cancelable "submitting" dialog while the request runs
		final HttpRunner mCancelRunner = Newsletter.joinNewsletter(email, this);
		DialogView.ask(new DialogView.DialogListener() {
			@Override
			public void dialogComplete(DialogView dialog) {
				// Cancel stops the request and leaves the newsletter menu.
				mCancelRunner.cancel();
				menuView.popMenu(true);
			}
		}, res.getString(FeedbackAndMoreStrings.NEWSLETTER_SUBMITTING_STR),
				new String[] { res.getString(FeedbackAndMoreStrings.CANCEL_FAM_STR) });

	}

	@Override
	public void buttonClicked(Button button) {
		switch (button.tag) {
			case 0:
				removeTextAndButtons();
				askForEmail();
				break;
			default:
				menuView.popMenu(true);
				break;
		}
	}

	@Override
	public boolean httpFinished(HttpRunner runner, int size, int responseCode) {
		try {
			String response = runner.getResponseAsText();
			if (response == null)
				response = "";
			final String promptText;
			// The reply text is checked before the status code, so an already-subscribed page
			// leads to its own message whatever the code is.
			if (response.indexOf("Hi, you've already signed up with this e-mail address") != -1) {
				promptText = res.getString(FeedbackAndMoreStrings.NEWSLETTER_ALREADY_SIGNED_UP_FAM_STR);
				alertDialog(new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						FlurryInterface.logFlurryEvent("F&M: User is now signed up for our newsletter", null);
						menuView.popMenu(true);
					}
				}, promptText);
			} else if (responseCode / 100 != 2 && responseCode != 302) {
				promptText = res.getString(FeedbackAndMoreStrings.NEWSLETTER_ERROR_FAM_STR);
				alertDialog(new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						// On failure the email dialog opens again so the user can retry.
						askForEmail();
					}
				}, promptText);
			} else {
				promptText = res.getString(FeedbackAndMoreStrings.NEWSLETTER_SIGN_UP_SUCESS_FAM_STR);
				alertDialog(new DialogView.DialogListener() {
					@Override
					public void dialogComplete(DialogView dialog) {
						FlurryInterface.logFlurryEvent("F&M: User is now signed up for our newsletter", null);
						menuView.popMenu(true);
					}
				}, promptText);
			}
			// Returns true once a result dialog has been shown. If reading or handling the reply
			// throws, the exception is printed and false is returned.
			return true;
		} catch (Exception ex) {
			System.out.println("Problem in http finished " + ex);
		}
		return false;
	}

	@Override
	public void httpProgress(int bytesRead, int totalBytes) {

	}

	public void setupMenu(Menu menu) {
		text = menu.addTextArea(res.getString(FeedbackAndMoreStrings.NEWSLETTER_PROMPT_FAM_STR),
				"ui.Label.Feedback");

		yes = menu.addButton(res.getString(FeedbackAndMoreStrings.YES_FAM_STR), 0);
		yes.addListener(this);

		no = menu.addButton(res.getString(FeedbackAndMoreStrings.NO_FAM_STR), 1);
		no.addListener(this);
	}

}

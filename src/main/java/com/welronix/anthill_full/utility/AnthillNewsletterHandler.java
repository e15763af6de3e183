/*
 * Runs the newsletter sign-up as a chain of dialogs: a yes/no question, an email prompt prefilled
 * with the email saved in preferences, validation, then an HTTP request whose reply is reported in
 * a final alert. Each step is started from the previous dialog's listener, so nothing blocks while
 * a dialog is open. Invalid input or a failed request loops back to the email prompt, and a valid
 * email is saved before the request is sent.
 */
package com.welronix.anthill_full.utility;

import com.welronix.net.HttpRunner;
import com.welronix.net.HttpRunnerListener;
import com.welronix.net.Newsletter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.DialogView.DialogListener;

public class AnthillNewsletterHandler implements HttpRunnerListener {
	private String email;
		
	public AnthillNewsletterHandler() {
		this.email = Preferences.getSharedPreferences().getString(
				"savedEmail");
		if (this.email == null) {
			this.email = "";
		}


	}
	
	public void beginNewsLetter(){
        DialogListener listener = new DialogListener(){
            public void dialogComplete(DialogView dialog) {
                // Only the first button, Yes, continues; any other response ends the flow.
                switch (dialog.getResponseIndex()) {
                case 0:
                	AnthillNewsletterHandler.this.askForEmail();
                    break;
                default:
                    break;
            }
            }
        };
        DialogView.ask(listener, "Sign up to recieve up-to-date information on software releases, discounts on products, and helpful articles.", new String[] { "Yes", "No" }, 1.0f, 0.85f);
		
	}
	
	private void askForEmail() {
        DialogListener listener = new DialogListener() {
            public void dialogComplete(DialogView dialog) {
            	AnthillNewsletterHandler.this.handleEmail(dialog);
            }
        };

        String prompt = "Please enter your email address";
        String[] options = new String[] { "Ok", "Cancel" };
        int maxLength = 35;

        DialogView.inputTextFullWidth(listener, prompt, options, this.email, maxLength, 1.0f, 0.85f);
    }
	
	private void handleEmail(DialogView dialog) {
        // Only Ok is handled; Cancel or any other response ends the flow without saving. An empty
        // value is reported before the format check, and either error shows an alert whose
        // dismissal reopens the prompt prefilled with the rejected text.
        switch (dialog.getResponseIndex()) {
            case 0: // Ok
                this.email = dialog.getResponseString();
                boolean goodEmail = true;
                String errorMessage = null;
                if (!Validation.checkString(this.email)) {
                    goodEmail = false;
                    errorMessage = "Your email address is required.";
                } else if (!Validation.checkEmail(this.email)) {
                    goodEmail = false;
                    errorMessage = "Please make sure your email is valid.";
                }
                if (goodEmail) {
                	Preferences.getSharedPreferences().set("savedEmail", email);
                	submitEmail();
                } else {
                    DialogListener listener = new DialogListener() {
                        public void dialogComplete(DialogView dialog) {
                        	AnthillNewsletterHandler.this.askForEmail();
                        }
                    };

                    DialogView.alert(listener, errorMessage, "Ok");
                }

                break;
        }
    }
	/**
	 * Sends the sign-up with this object as listener, so the result arrives in httpFinished, and
	 * shows a wait dialog whose Cancel button cancels the running request.
	 */
	private void submitEmail() {
        final HttpRunner runner = Newsletter.joinNewsletter(email, this);

        DialogListener listener = new DialogListener () {
            public void dialogComplete(DialogView dialog)
            {
                runner.cancel();
            }
        };

        DialogView.ask(listener, "Please wait while we process your request.", new String[] { "Cancel" });
    }
	
	public void httpProgress(int direction, int amount){
	}
	
	/**
	 * A reply containing the already-signed-up phrase is checked first, so it wins over any
	 * status; otherwise a 2xx status or a 302 redirect counts as success, and anything else offers
	 * a retry. Both non-retry outcomes log the analytics event when the alert is closed. Returns
	 * true once the alert is shown and false if building it threw.
	 */
	public boolean httpFinished(HttpRunner runner, int result, int status) {
		try {
			String str = runner.getResponseAsText();
			final boolean tryAgain;
			final String message;
			if (str == null) {
				str = "";
			}
			if (str.indexOf("Hi, you've already signed up with this e-mail address") != -1) {
				tryAgain = false;
				message = "You've already signed up for the newsletter with this email.";
			} else if (status / 100 == 2 || status == 302) {
				tryAgain = false;
				message = "Please check your email for a confirmation to finish signing up.";
			} else {
				tryAgain = true;
				message = "An error occurred while processing your request. Please make sure you have service and try again.";
			}

			DialogListener listener = new DialogListener() {
				public void dialogComplete(DialogView dialog) {
					if (tryAgain) {
						AnthillNewsletterHandler.this.askForEmail();
					}
					else{
						FlurryInterface.logFlurryEvent("F&M: User is now signed up for our newsletter", null);
					}
				}
			};

			DialogView.alert(listener, message, "Ok");
			return true;
		} catch (Exception e) {
			System.out.println("Problem in http finished " + e);
		}
		return false;
	}

}

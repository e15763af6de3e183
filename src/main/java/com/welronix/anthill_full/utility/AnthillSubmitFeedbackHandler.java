/*
 * Collects feedback through a chain of dialogs: a privacy note, then email, name and message
 * prompts, each prefilled with the last value entered, with email and name also loaded from and
 * saved to preferences. Each prompt's listener validates the input and either moves on, shows an
 * alert that reopens the same prompt, or goes back a step through its Back button. The final step
 * submits all fields together with a fixed app title and the app's version name and reports the
 * outcome.
 */
package com.welronix.anthill_full.utility;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.net.Feedback;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.DialogView.DialogListener;

public class AnthillSubmitFeedbackHandler {
	
	private String appTitle;
	private String name;
	private String email;
	private String message;
	
	public AnthillSubmitFeedbackHandler(){
		this.appTitle = "Pocket Ants";
		this.email = Preferences.getSharedPreferences().getString(
				"savedEmail");
		this.name = Preferences.getSharedPreferences().getString(
				"savedName");
		// The message starts empty and, unlike email and name, is never loaded from or saved to
		// preferences.
		this.message = "";
		if (this.email == null) {
			this.email = "";
		}
		if (this.name == null) {
			this.name = "";
		}


	}
	
	public void beginSubmitFeedback(){
		assureThemAboutEmail();
	}
	
	/**
	 * The note is shown before the first prompt; the email prompt opens only when the dialog
	 * reports response index 0.
	 */
	private void assureThemAboutEmail(){
		DialogListener listener = new DialogListener(){
            public void dialogComplete(DialogView dialog)
            {
               if(dialog.getResponseIndex() == 0){
            	   AnthillSubmitFeedbackHandler.this.askForEmail();
               }
            }
        };
		DialogView.alert(listener, "Your email will not be used for any purpose other than to respond to your feedback.", "OK");
	}
	
	
	
	private void askForEmail() {
		DialogListener listener = new DialogListener() {
            public void dialogComplete(DialogView dialog) {
            	handleEmail(dialog);
            }
        };

        String prompt = "Please enter your email address";
        String[] options = new String[] { "OK", "Cancel" };
        int maxLength = 35;

        DialogView.inputTextFullWidth(listener, prompt, options, this.email, maxLength, 1.0f, 0.85f);
    }
	
	
	/**
	 * Only OK is handled, so Cancel ends the whole flow; the typed email is kept in the field even
	 * when invalid, so the reopened prompt shows it. A valid email is saved to preferences before
	 * the name prompt opens.
	 */
	private void handleEmail(DialogView dialog) {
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
                	askForName();
                } else {
        			DialogListener listener = new DialogListener() {
                        public void dialogComplete(DialogView dialog) {
                        	AnthillSubmitFeedbackHandler.this.askForEmail();
                        }
                    };

                    DialogView.alert(listener, errorMessage, "OK");
                }

                break;
        }
    }
	
	private void askForName() {
        DialogListener listener = new DialogListener() {
            public void dialogComplete(DialogView dialog) {
            	handleName(dialog);
            }
        };

        String prompt = "Please enter your name";
        String[] options = new String[] { "OK", "Back" };
        int maxLength = 35;

        DialogView.inputTextFullWidth(listener, prompt, options, this.name, maxLength, 1.0f, 0.85f);
    }
	
	/**
	 * The response text is stored before the button is checked, so pressing Back keeps the typed
	 * name for the next time this prompt opens. Back returns to the email prompt; OK with an empty
	 * name shows an error and reopens this prompt, otherwise the name is saved and the message
	 * prompt follows.
	 */
	private void handleName(DialogView dialog) {
        this.name = dialog.getResponseString();
        switch (dialog.getResponseIndex()) {
        case 0: // Ok
            boolean goodName = true;
            String errorMessage = null;
            if (!Validation.checkString(this.name)) {
                goodName = false;
                errorMessage = "Your name is required";
            } 
            if (goodName) {
            	Preferences.getSharedPreferences().set("savedName", name);
            	askForMessage();
            } else {
                DialogListener listener = new DialogListener() {
                    public void dialogComplete(DialogView dialog) {
                    	AnthillSubmitFeedbackHandler.this.askForName();
                    }
                };

                DialogView.alert(listener, errorMessage, "OK");
            }
            break;
        default:
        	askForEmail();
        	break;
        }
    }
	
	/**
	 * Feedback is entered in a multiline field of up to 500 characters, compared with the 35
	 * allowed for email and name.
	 */
	private void askForMessage() {
	        DialogListener listener = new DialogListener() {
	            public void dialogComplete(DialogView dialog) {
	            	handleMessage(dialog);
	            }
	        };

	        String prompt = "Please enter your feedback";
	        String[] options = new String[] { "OK", "Back" };
	        int maxLength = 500;

	        DialogView.multilineInputTextFullWidth(listener, prompt, options, this.message, maxLength, 1.0f, 0.85f);
	    }
	/**
	 * As with the name, the text is kept before the button check, so going Back to the name prompt
	 * preserves it. The submit call returns an integer result directly; a value from 200 to 299
	 * logs the analytics event and thanks the user, which ends the flow, while any other value
	 * shows an error whose dismissal restarts at the email prompt with all fields still filled in.
	 */
	private void handleMessage(DialogView dialog) {
		this.message = dialog.getResponseString();
        switch (dialog.getResponseIndex()) {
            case 0: // Ok
                boolean goodMessage = true;
                String errorMessage = null;
                if (!Validation.checkString(this.message)) {
                    goodMessage = false;
                    errorMessage = "Your feedback is required";
                }
                if (goodMessage) {
                	AnthillApp app = AnthillApp.getAnthillApp();
                	int result = Feedback.submitFeedback(this.email, this.name, this.message, this.appTitle, app.getVersionName());
					if (result / 100 == 2) {
						FlurryInterface.logFlurryEvent("F&M: User has given us feedback", null);
						
						DialogListener listener =new DialogListener(){
                            public void dialogComplete(DialogView dialog) {
                            }
                        };

                        DialogView.alert(listener, "Thank you for submitting your feedback.", "OK");
					} else {
						DialogListener listener =new DialogListener() {
                            public void dialogComplete(DialogView dialog) {
                                AnthillSubmitFeedbackHandler.this.askForEmail();
                            }
                        };
                        
                        DialogView.alert(listener, "An error occurred while processing your feedback. Please ensure you have service and try again.", "OK");
					}
                } else {
                    DialogListener listener = new DialogListener() {
                        public void dialogComplete(DialogView dialog) {
                        	AnthillSubmitFeedbackHandler.this.askForMessage();
                        }
                    };

                    DialogView.alert(listener, errorMessage, "OK");
                }
                break;
            default:
            	askForName();
            	break;
        }
        
         
    }
	
	
	
}

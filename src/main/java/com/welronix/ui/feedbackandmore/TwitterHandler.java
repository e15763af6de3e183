/*
 * Runs a chain of dialogs that collects a username and password, calls Twitter.followOnTwitter off
 * the main thread, and shows a message for the result. beginTwitter opens the username prompt. A
 * valid entry there opens the password prompt, and a valid password starts a cancelable network
 * runnable. Its status code is posted back to the main thread, where checkNetworkResponse picks
 * the message. The username and password fields persist between dialogs and prefill each reopened
 * prompt. Retryable outcomes return to the username prompt; the others log an analytics event.
 */
package com.welronix.ui.feedbackandmore;

import com.welronix.net.Twitter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;

/**
 * This class implements the application-specific parts of the process for the user to configure Twitter access.
 * It uses Twitter.followOnTwitter() to do the work of going over the network.
 *
 */
class TwitterHandler
{
  private FeedbackAndMoreStrings res;
  private String username;
  private String password;
  
  public TwitterHandler(FeedbackAndMoreStrings resources)
  {
    this.res = resources;
    // Start empty; these fields are the initial text of the input dialogs and keep the last entry
    // across retries.
    username = "";
    password = "";
  }
  
  private void alertDialog(DialogView.DialogListener listener, String msg)
  {
    DialogView.ask(listener, msg, new String[] { res.getString((byte) 4) } );
  }
  
  private void askForPassword()
  {
    DialogView.DialogListener passwordDialogListener = new DialogView.DialogListener()
    {
      public void dialogComplete(DialogView dialog)
      {
        handlePassword(dialog);
      }
    };
    // Response index 0 (button string 4) confirms in handlePassword; the other button goes back to
    // the username prompt.
    DialogView.passwordInputTextFullWidth(passwordDialogListener,
                res.getString((byte) 6),
                new String[] { res.getString((byte) 4), res.getString((byte) 7) },
                password, 35);
  }
  
  private void askForUsername()
  {
    DialogView.DialogListener usernameDialogListener = new DialogView.DialogListener()
    {
      public void dialogComplete(DialogView dialog)
      {
        handleUsername(dialog);
      }
    };

    DialogView.inputTextFullWidth(usernameDialogListener,
                res.getString((byte) 3),
                new String[] { res.getString((byte) 4), res.getString((byte) 5) },
                username, 35);
  }
  
  private void checkNetworkResponse(int response)
  {
    // Retry is the default; only a 2xx status, or a 403 whose body says the account is already on
    // the list, clears it.
    boolean shouldTryAgain = true;
    String msg;
    // A result of -1 gets a message built from Twitter's response string plus string 10.
    if (response == -1) {
      msg = Twitter.getResponseString()+res.getString((byte) 10);
    }
    else if (response / 100 == 2) {
      msg = res.getString((byte) 11);
      shouldTryAgain = false;
    }
    else{
      msg = res.getString((byte) 12);
      // The checks below replace the generic message (string 12) for 401, 403, 502 and 503; any
      // other status keeps it.
      if (response == 401)
        msg = res.getString((byte) 13);
      if (response == 403) { //Forbidden
        String body = Twitter.getResponseString();
        if (body.indexOf("is already on your list") != -1) { //Already following
          msg = res.getString((byte) 14);
          shouldTryAgain = false;
        }
        else 
          msg = res.getString((byte) 15);
      }
      if (response == 502)
        msg = res.getString((byte) 16);
      if (response == 503)
        msg = res.getString((byte) 17);
    }
    // Copied into a final local so the anonymous listener can read it.
    final boolean finalShouldTryAgain = shouldTryAgain;
    DialogView.DialogListener networkResponseDialogListener = new DialogView.DialogListener()
    {
      public void dialogComplete(DialogView dialog)
      {
        if (finalShouldTryAgain)
          askForUsername();
        else
          FlurryInterface.logFlurryEvent("F&M: User is now following us on Twitter", null);
      }
    };
    alertDialog(networkResponseDialogListener, msg);
  }
  
  private void handlePassword(DialogView dialog)
  {
    if (dialog.getResponseIndex() == 0) {
      password = dialog.getResponseString();
      if (Validation.checkString(password)) {
        // The runnable reads the username and password fields when it runs, and it reports back
        // only when canceled is false.
        CancelableAction.CancelableRunnable networkRunnable = new CancelableAction.CancelableRunnable() {
          int response;
          public void run()
          {
            response = Twitter.followOnTwitter(username, password);
            if (canceled == false) {
              Director.runOnMainThread(new Runnable() {
                public void run()
                {
                  checkNetworkResponse(response);
                }
              });
            }
          }
        };
        // The second Runnable goes to CancelableAction along with the work; its body reopens the
        // password prompt.
        CancelableAction.runCancelable(networkRunnable, new Runnable() {
           public void run() {
             askForPassword();
           }
        });
      }
      else {
        DialogView.DialogListener dialogListener = new DialogView.DialogListener()
        {
          public void dialogComplete(DialogView dialog2)
          {
            askForPassword();
          }
        };
        alertDialog(dialogListener, res.getString((byte) 9));
      }
    }
    else {
      password = dialog.getResponseString(); //so it's already there when we go back
      askForUsername();
    }
  }
  
  private void handleUsername(DialogView dialog)
  {
    // Any response index other than 0 ends the flow with no further dialog.
    if (dialog.getResponseIndex() == 0) {
      username = dialog.getResponseString();
      if (Validation.checkString(username)) {
        askForPassword();
      }
      else {
        DialogView.DialogListener dialogListener = new DialogView.DialogListener()
        {
          public void dialogComplete(DialogView dialog2)
          {
            askForUsername();
          }
        };
        alertDialog(dialogListener, res.getString((byte) 8));
      }
    }
  }
  
  public void beginTwitter()
  {
    // The whole flow starts at the username prompt.
    askForUsername();
  }
}

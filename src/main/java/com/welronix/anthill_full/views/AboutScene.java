package com.welronix.anthill_full.views;

import android.view.View;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.utility.AnthillNewsletterHandler;
import com.welronix.anthill_full.utility.AnthillSubmitFeedbackHandler;
import com.welronix.system.FlurryInterface;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.MenuScene;

public class AboutScene extends MenuScene implements Button.Listener
{
    // Tags for buttons
    private static final int MORE_APPS = 1;
    private static final int OK = 2;
    private static final int FEEDBACK = 3;
    private static final int TWITTER = 4;
    private static final int FACEBOOK = 5;
    private static final int FORUM = 6;

    /**
     * Controls and menus for the scene
     */
    private Button moreAppsButton;
    private Button okButton;
    private Button feedbackButton;
    private Button twitterButton;
    private Button facebookButton;
    private Button forumButton;

    /**
     * Creates a new AboutScene
     */
    public AboutScene()
    {
        super();
        setupScene();
        if(AnthillApp.getAnthillApp().adView != null)
        	AnthillApp.getAnthillApp().runOnUiThread(new Runnable(){
				public void run()
				{
					AnthillApp.getAnthillApp().adView.setVisibility(View.INVISIBLE);
					
				}
        	});
    }

    private void setupScene()
    {
        LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary("app.About", false);

        MenuView menuView = getMenuView();
        menuView.setRect(layout.getRect("menuViewRect"));
        menuView.setClippingEnabled(true);

        pushMenu(new AboutMenu(menuView), false);

        Sprite title = new Sprite("about_title.png");
        title.setPosition((getWidth() / 2) - (title.getWidth() / 2), 0);
        addChild(title);

        Sprite stick = new Sprite("hud_stick.png");
        stick.setPosition(layout.getPoint("bottomBorderPos"));
        addChild(stick);

        if (AnthillApp.getAnthillApp().mcg) {
            moreAppsButton = new Button(null, "ui.Button.moreApps");
            moreAppsButton.setPosition(layout.getPoint("moreAppsPos"));
            moreAppsButton.addListener(this);
            moreAppsButton.tag = MORE_APPS;
            addChild(moreAppsButton);
        }

        okButton = new Button(null, "ui.Button.ok");
        if (!AnthillApp.getAnthillApp().mcg) {
            okButton.setPosition((Director.screenSize.width - okButton.getWidth()) / 2, layout.getPoint("okPos").getY());
        } else {
            okButton.setPosition(layout.getPoint("okPos"));
        }
        okButton.addListener(this);
        okButton.tag = OK;
        addChild(okButton);

        feedbackButton = new Button(null, "ui.Button.feedback");
        feedbackButton.setPosition(layout.getPoint("feedbackPos"));
        feedbackButton.addListener(this);
        feedbackButton.tag = FEEDBACK;
        addChild(feedbackButton);
        
        twitterButton = new Button(null, "ui.Button.twitter");
        twitterButton.setPosition(layout.getPoint("twitterPos"));
        twitterButton.addListener(this);
        twitterButton.tag = TWITTER;
        addChild(twitterButton);
        
        facebookButton = new Button(null, "ui.Button.facebook");
        facebookButton.setPosition(layout.getPoint("facebookPos"));
        facebookButton.addListener(this);
        facebookButton.tag = FACEBOOK;
        addChild(facebookButton);
        
        forumButton = new Button(null, "ui.Button.forum");
        forumButton.setPosition(layout.getPoint("forumPos"));
        forumButton.addListener(this);
        forumButton.tag = FORUM;
        addChild(forumButton);
        
        Sprite concreteLogo = new Sprite("about_logo.png");
        concreteLogo.setPosition(Director.screenSize.width - concreteLogo.getWidth(), Director.screenSize.height - concreteLogo.getHeight());
        addChild(concreteLogo);

        Sprite copyright = new Sprite("copyright_text.png");
        copyright.setPosition(0, Director.screenSize.height - copyright.getHeight());
        addChild(copyright);

    }

    public void buttonClicked(Button b) 
    {
        switch (b.tag) {
        case MORE_APPS:
            AnthillApp.getAnthillApp().gotoMCG();
            break;
        case OK:
        	if(AnthillApp.getAnthillApp().adView != null)
            	AnthillApp.getAnthillApp().runOnUiThread(new Runnable(){
    				public void run()
    				{
    					AnthillApp.getAnthillApp().adView.setVisibility(View.VISIBLE);	
    				}
            	});
            Director.popScene();
            break;
        case FEEDBACK:
        	FlurryInterface.logFlurryEvent("F&M: User clicked Feedback", null);
        	
        	if (Anthill.isNook()) {
            	DialogView.ask(dialogListener,"Feedback & More", new String[] {"About Us", "Send us Feedback", "Newsletter Sign Up", "Close"});
            } else if (AnthillApp.getAnthillApp().mcg) {
        		DialogView.ask(dialogListener, "Feedback & More", new String[] {"About Us", "Send us Feedback", "Write a Review", "Newsletter Sign Up"});
        	} else {
        		DialogView.ask(dialogListener, "Feedback & More", new String[] {"About Us", "Send us Feedback", "Newsletter Sign Up"});
        	}
            break;
        case TWITTER:
        	FlurryInterface.logFlurryEvent("F&M: User is going to Twitter", null);
            AnthillApp.getAnthillApp().gotoURL("http://twitter.com/BrickyardGames");
            break;
        case FACEBOOK:
        	FlurryInterface.logFlurryEvent("F&M: User is going to Facebook", null);
            AnthillApp.getAnthillApp().gotoURL("http://www.brickyardgames.example/redir/anthill_android_facebook.html");
            break;
        case FORUM:
        	FlurryInterface.logFlurryEvent("F&M: User went to our forum.", null);
        	AnthillApp.getAnthillApp().gotoURL("http://www.brickyardgames.example/redir/anthill_android_forum.html");
        	break;
        }
    }
    
    DialogView.DialogListener dialogListener = new DialogView.DialogListener(){

        public void dialogComplete(DialogView dialogView)
        {
            int responseIndex = dialogView.getResponseIndex();
            
        	// Map the pressed index onto the full option list (About Us, Feedback,
        	// Review, Newsletter).  Only the non-NOOK MCG layout shows "Write a
        	// Review"; the other layouts shift the later options by one.
            if (Anthill.isNook()) {
            	if (responseIndex == 2) responseIndex++;
            	else if (responseIndex == 3) responseIndex++;
            } else {
            	if (AnthillApp.getAnthillApp().mcg == false) if (responseIndex == 2) responseIndex++;
            }
            
        	switch (responseIndex)
            {
                case 0:
                	String text = "Brickyard Games was started in 2003 by a small group of " +
                	"software professionals with a vision of producing innovative and high " +
                	"quality mobile software.  The company has grown since its inception, " +
                	"but our passion has not faded for making the best software and the most " +
                	"enjoyable games.  We are very interested in hearing your opinions " +
                	"about our games and would appreciate the opportunity to get your feedback " +
                	"on how they could be improved.  We encourage you to use the options to " +
                	"stay in touch with Brickyard Games.  Thank you for purchasing our game - " +
                	"we hope you enjoy it!";
                    DialogView.alert(null, text, "OK", 1f, 0.85f);
                    break;
                case 1:
                    // User clicked 'Send Us Feedback'
                    AnthillSubmitFeedbackHandler feedbackHandler = new AnthillSubmitFeedbackHandler();
                    feedbackHandler.beginSubmitFeedback();
                    break;
                case 2:
                	// User clicked 'Write a Review'
                	String version = AnthillApp.getAnthillApp().demoMode ? "http://www.brickyardgames.example/redir/anthill_android_demo_review.html" :
                                                    "http://www.brickyardgames.example/redir/anthill_android_full_review.html";
                	FlurryInterface.logFlurryEvent("F&M: User is reviewing our app", null);
                	AnthillApp.getAnthillApp().gotoURL(version);
                	break;
                case 3:
                	// Launch the news letter appropriate for this version of the app.
                    AnthillNewsletterHandler handler = new AnthillNewsletterHandler();
                    handler.beginNewsLetter();
                	break;
            }
        }
    };

    @Override
    public boolean keyEvent(KeyEvent event)
    {
    	if(event.getCharacter() == '\u0004')
    	{
    		if(AnthillApp.getAnthillApp().adView != null)
            	AnthillApp.getAnthillApp().runOnUiThread(new Runnable(){
    				public void run()
    				{
    					AnthillApp.getAnthillApp().adView.setVisibility(View.VISIBLE);					
    				}
            	});
    	}
    	return super.keyEvent(event);
    }
    
}

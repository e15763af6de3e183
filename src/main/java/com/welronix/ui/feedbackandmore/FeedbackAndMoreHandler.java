/*
 * Drives a menu-based "feedback and more" section. Each button's tag carries one of the TYPE_
 * constants, and clicks reach showFeedbackType through the Delegate. For the feedback and Twitter
 * types, showFeedbackType starts a dialog-driven handler. For every other type it has the delegate
 * create and fill a Menu, then pushes that menu onto the MenuView. Titles and texts come from
 * FeedbackAndMoreStrings, and URLs come from the constructor. The delegate is DelegateAdapter
 * unless the caller supplies one, and overriding it lets callers hide entries or replace how menus
 * are built.
 */
package com.welronix.ui.feedbackandmore;

import com.welronix.system.FlurryInterface;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class FeedbackAndMoreHandler implements Button.Listener {
	/**
	 * These values serve both as menu types and as button tags. The value -1 is the root menu that
	 * lists the other entries, which use 0 through 8.
	 */
	public static final int TYPE_FEEDBACK_AND_MORE = -1;
	public static final int TYPE_ABOUT_US = 0;
	public static final int TYPE_FEEDBACK = 1;
	public static final int TYPE_REVIEW = 2;
	public static final int TYPE_NEWSLETTER = 3;
	public static final int TYPE_FACEBOOK = 4;
	public static final int TYPE_TWITTER = 5;
	public static final int TYPE_FORUM = 6;
	public static final int TYPE_ABOUT_GAME = 7;
	public static final int TYPE_CONTACT = 8;

	/**
	 * Supplied by the caller to open an external page. The review, social page and forum buttons
	 * all open their links through it.
	 */
	public static interface BrowserInvoker {
		public abstract void gotoURL(String url);
	}

	/**
	 * The listeners built in setupMenu read this field when they are clicked, so a later
	 * setMenuView also affects menus that were already set up.
	 */
	private MenuView menuView;
	private Menu.ActionGenerator actionGenerator;
	private BrowserInvoker browserInvoker;

	private String aboutMenuTitle;
	private String savedEmailPref;
	private String savedNamePref;
	private String fullReviewURL;
	private String demoReviewURL;
	private String facebookURL;
	private String forumURL;
	private String appTitle;
	private String versionName;

	/**
	 * Chooses between demoReviewURL and fullReviewURL when the user agrees to review.
	 */
	private boolean demoMode;

	private FeedbackAndMoreStrings res;

	public static interface Delegate {
		boolean shouldShowFeedbackType(FeedbackAndMoreHandler fam, int type);

		void showFeedbackType(FeedbackAndMoreHandler fam, int type);

		void setupMenu(FeedbackAndMoreHandler fam, int type, Menu menu);

		Menu createMenuForFeedbackType(FeedbackAndMoreHandler fam, int type,
				MenuView menuView);

		boolean shouldAddTitleToMenu(FeedbackAndMoreHandler fam, int type);
	}

	/**
	 * This is never null after construction, because the constructor substitutes a
	 * DelegateAdapter.
	 */
	private Delegate delegate;

	/**
	 * Default policy: every type is shown, every menu gets its title, and building and filling
	 * fall back to the handler's own getTitleForFeedbackMenuOfType, setupMenu and
	 * showFeedbackType.
	 */
	public static class DelegateAdapter implements Delegate {

		@Override
		public boolean shouldShowFeedbackType(FeedbackAndMoreHandler fam,
				int type) {
			return true;
		}

		@Override
		public void showFeedbackType(FeedbackAndMoreHandler fam, int type) {
			fam.showFeedbackType(type);
		}

		@Override
		public void setupMenu(FeedbackAndMoreHandler fam, int type, Menu menu) {
			fam.setupMenu(type, menu);
		}

		@Override
		public Menu createMenuForFeedbackType(FeedbackAndMoreHandler fam,
				int type, MenuView menuView) {
			// shouldAddTitleToMenu is called on this adapter rather than on the handler's
			// delegate, so a subclass that overrides it changes the menus built here.
			Menu menu = new Menu(menuView,
					fam.getTitleForFeedbackMenuOfType(type),
					shouldAddTitleToMenu(fam, type));
			menu.setDefaultActionGenerator(fam.getActionGenerator());
			return menu;
		}

		@Override
		public boolean shouldAddTitleToMenu(FeedbackAndMoreHandler fam, int type) {
			return true;
		}

	}

	public FeedbackAndMoreHandler(MenuView mView,
			Menu.ActionGenerator actionGenerator, boolean isDemoMode,
			BrowserInvoker browserInvoker, String aboutMenuTitle,
			String savedEmailPref, String savedNamePref, String fullReviewURL,
			String demoReviewURL, String facebookURL, String forumURL,
			String appTitle, String versionName,
			FeedbackAndMoreStrings textResources, Delegate delegate) {
		this.menuView = mView;
		this.demoMode = isDemoMode;
		this.actionGenerator = actionGenerator;
		this.browserInvoker = browserInvoker;
		this.aboutMenuTitle = aboutMenuTitle;
		this.savedEmailPref = savedEmailPref;
		this.savedNamePref = savedNamePref;
		this.fullReviewURL = fullReviewURL;
		this.demoReviewURL = demoReviewURL;
		this.facebookURL = facebookURL;
		this.forumURL = forumURL;
		this.appTitle = appTitle;
		this.versionName = versionName;
		this.res = textResources;
		// A null delegate falls back to the default adapter, so later calls need no null checks.
		this.delegate = delegate == null ? new DelegateAdapter() : delegate;
	}

	@Override
	public void buttonClicked(Button button) {
		// The tag was set by setupMenu to a TYPE_ constant, so a click on a root-menu entry opens
		// that entry's flow or menu.
		delegate.showFeedbackType(this, button.tag);
	}

	public Menu.ActionGenerator getActionGenerator() {
		return actionGenerator;
	}
	
	/**
	 * Maps a type to its menu title. An unknown type, such as 9, returns a fixed error text
	 * instead of throwing.
	 */
	public String getTitleForFeedbackMenuOfType(int feedbackType) {
		String title;
		switch (feedbackType) {
			case TYPE_FEEDBACK_AND_MORE:
				title = res.getString(FeedbackAndMoreStrings.FEEDBACK_AND_MORE_FAM_STR);
				break;
			case TYPE_ABOUT_US:
				title = res.getString(FeedbackAndMoreStrings.ABOUT_US_FAM_STR);
				break;
			case TYPE_FEEDBACK:
				title = res.getString(FeedbackAndMoreStrings.FEEDBACK_FAM_STR);
				break;
			case TYPE_REVIEW:
				title = res.getString(FeedbackAndMoreStrings.REVIEW_FAM_STR);
				break;
			case TYPE_NEWSLETTER:
				title = res.getString(FeedbackAndMoreStrings.NEWSLETTER_FAM_STR);
				break;
			case TYPE_TWITTER:
				title = res.getString(FeedbackAndMoreStrings.TWITTER_FAM_STR);
				break;
			case TYPE_FACEBOOK:
				title = res.getString(FeedbackAndMoreStrings.FACEBOOK_FAM_STR);
				break;
			case TYPE_FORUM:
				title = res.getString(FeedbackAndMoreStrings.FORUM_FAM_STR);
				break;
			case TYPE_ABOUT_GAME:
				// The about-game menu title comes from the constructor argument, while its button
				// in the root menu is labelled with ABOUT_GAME_FAM_STR.
				title = aboutMenuTitle;
				break;
			case TYPE_CONTACT:
				title = res.getString(FeedbackAndMoreStrings.CONTACT_FAM_STR);
				break;
				
			default:
				title = "Error: Unknown feedback type";
				break;
		}
		return title;
	}
	
	public void setMenuView(MenuView menuView) {
		this.menuView = menuView;
	}
	
	/**
	 * Adds the content for one type to an already-created menu. It only adds items and never
	 * pushes the menu itself.
	 */
	public void setupMenu(int feedbackType, Menu menu) {
		switch (feedbackType) {
			case TYPE_FEEDBACK_AND_MORE: {
				// These two arrays are aligned by index, so titleStringIDs[i] labels
				// feedbackTypes[i]. Adding or reordering an entry means changing both arrays
				// together.
				int[] feedbackTypes = { TYPE_ABOUT_US, TYPE_FEEDBACK, TYPE_REVIEW, TYPE_NEWSLETTER, TYPE_FACEBOOK, TYPE_TWITTER, TYPE_FORUM, TYPE_ABOUT_GAME, TYPE_CONTACT };
				byte[] titleStringIDs = { FeedbackAndMoreStrings.ABOUT_US_FAM_STR, FeedbackAndMoreStrings.FEEDBACK_FAM_STR, FeedbackAndMoreStrings.REVIEW_FAM_STR, FeedbackAndMoreStrings.NEWSLETTER_FAM_STR, FeedbackAndMoreStrings.FACEBOOK_FAM_STR, FeedbackAndMoreStrings.TWITTER_FAM_STR, FeedbackAndMoreStrings.FORUM_FAM_STR, FeedbackAndMoreStrings.ABOUT_GAME_FAM_STR, FeedbackAndMoreStrings.CONTACT_FAM_STR };

				// the review entry is never listed in the main menu
				for (int i = 0; i < feedbackTypes.length; i++) {
					// Both conditions must hold: the type is not TYPE_REVIEW, and the delegate
					// allows it. This handler is the listener, so a click goes to buttonClicked
					// and then to the delegate.
					if (feedbackTypes[i] != TYPE_REVIEW && delegate.shouldShowFeedbackType(this, feedbackTypes[i]))
						menu.addButton(res.getString(titleStringIDs[i]), feedbackTypes[i]).addListener(this);
				}
				break;
			}
			case TYPE_ABOUT_US:
				menu.addTextArea(res.getString(FeedbackAndMoreStrings.ABOUT_US_TEXT_FAM_STR), 0, "ui.Label.Feedback");
				break;

			case TYPE_REVIEW:
				menu.addTextArea(res.getString(FeedbackAndMoreStrings.REVIEW_PROMPT_FAM_STR),
						"ui.Label.Feedback");

				// Yes (tag 0) logs an analytics event and opens the review URL that matches
				// demoMode. Both Yes and No then pop this menu.
				Button.Listener myActionGenerator = new Button.Listener() {

					@Override
					public void buttonClicked(Button button) {
						switch (button.tag) {
							case 0:
								String url = demoMode ? demoReviewURL : fullReviewURL;
								FlurryInterface.logFlurryEvent("F&M: User is reviewing our app", null);
								browserInvoker.gotoURL(url);
								break;
						}
						menuView.popMenu(true);
						return;
					}
				};

				menu.addButton(res.getString(FeedbackAndMoreStrings.YES_FAM_STR), 0).addListener(myActionGenerator);
				menu.addButton(res.getString(FeedbackAndMoreStrings.NO_FAM_STR), 1).addListener(myActionGenerator);
				break;

			case TYPE_NEWSLETTER:
				// A fresh NewsletterHandler owns the prompt and the Yes and No buttons, and it
				// keeps the menu view that is current at this moment.
				new NewsletterHandler(menuView, savedEmailPref, res).setupMenu(menu);
				break;

			case TYPE_FACEBOOK:
				// Yes (tag 0) opens facebookURL and leaves this menu on the stack. Any other tag
				// pops the menu.
				myActionGenerator = new Button.Listener() {

					@Override
					public void buttonClicked(Button button) {
						switch (button.tag) {
							case 0:
								FlurryInterface.logFlurryEvent("F&M: User is going to Facebook", null);
								browserInvoker.gotoURL(facebookURL);
								break;
							default:
								menuView.popMenu(true);
								break;
						}
						return;
					}
				};
				menu.addTextArea(res.getString(FeedbackAndMoreStrings.FACEBOOK_PROMPT_FAM_STR),
						"ui.Label.Feedback");

				menu.addButton(res.getString(FeedbackAndMoreStrings.YES_FAM_STR), 0).addListener(myActionGenerator);
				menu.addButton(res.getString(FeedbackAndMoreStrings.NO_FAM_STR), 1).addListener(myActionGenerator);
				break;

			case TYPE_FORUM:
				// This follows the same pattern as the social page: Yes opens forumURL and keeps
				// the menu, and No pops it.
				myActionGenerator = new Button.Listener() {

					@Override
					public void buttonClicked(Button button) {
						switch (button.tag) {
							case 0:
								FlurryInterface.logFlurryEvent("F&M: User went to our forum.", null);
								browserInvoker.gotoURL(forumURL);
								break;
							default:
								menuView.popMenu(true);
								break;
						}
						return;
					}
				};

				menu.addTextArea(res.getString(FeedbackAndMoreStrings.FORUM_PROMPT_FAM_STR),
						"ui.Label.Feedback");

				menu.addButton(res.getString(FeedbackAndMoreStrings.YES_FAM_STR), 0).addListener(myActionGenerator);
				menu.addButton(res.getString(FeedbackAndMoreStrings.NO_FAM_STR), 1).addListener(myActionGenerator);
				break;

			case TYPE_CONTACT:
				menu.addTextArea(res.getString(FeedbackAndMoreStrings.CONTACT_TEXT_FAM_STR), 0, "ui.Label.Feedback");
				menu.addLabel(res.getString(FeedbackAndMoreStrings.EMAIL_ADDRESS_FAM_STR), 0, "ui.Label.Feedback");
				break;

			// These types add nothing here. An about-game menu is pushed with only what
			// createMenuForFeedbackType put into it.
			case TYPE_FEEDBACK:
			case TYPE_ABOUT_GAME:
				default:
				break;

		}
	}

	/**
	 * Feedback and Twitter run their own dialog flows and push no menu. Every other value,
	 * including unknown ones, gets a menu built, filled and pushed.
	 */
	public void showFeedbackType(int feedbackType) {
		switch (feedbackType) {

			case TYPE_FEEDBACK:
				// Each call builds a new handler, so the saved email and name are read again from
				// preferences every time.
				new SubmitFeedbackHandler(savedEmailPref, savedNamePref, appTitle, versionName, res)
						.beginSubmitFeedback();
				break;

			case TYPE_TWITTER:
				new TwitterHandler(res).beginTwitter();
				break;

			case TYPE_REVIEW:
			case TYPE_NEWSLETTER:
			case TYPE_FACEBOOK:
			case TYPE_FORUM:
			case TYPE_ABOUT_US:
			case TYPE_ABOUT_GAME:
			case TYPE_FEEDBACK_AND_MORE:
			case TYPE_CONTACT:
			default: {
				// Creating and filling go through the delegate so its overrides apply. The menu is
				// pushed only after it has been filled.
				Menu menu = delegate.createMenuForFeedbackType(this,
						feedbackType, menuView);
				delegate.setupMenu(this, feedbackType, menu);
				menuView.pushMenu(menu, true);
				break;
			}
		}
	}
}

/*
 * Boots the game as an Android activity and ties it to outside services. onCreate runs
 * onCreateAnthillApp, which applies the theme, derives the demo, mcg and buy-now settings from the
 * build name and then calls startApp; Kiwi.onCreate runs only after all of that. startApp sets up
 * the Director, the optional ad view, analytics and a system-setting toggle tied to pause and
 * resume hooks. It then queues a splash scene whose completion loads sounds and swaps in the
 * Anthill scene. Other lifecycle callbacks run the superclass first and then Kiwi, while activity
 * results and dialogs go to Kiwi first.
 */
package com.welronix.anthill_full;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.admob.android.ads.AdView;
import com.amazon.android.Kiwi;
import com.welronix.anthill_full.utility.Sound;
import com.welronix.anthill_full.views.AboutScene;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.FlurryInterface;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.feedbackandmore.FeedbackAndMoreHandler;
import com.welronix.ui.scene.SplashScene;
import com.welronix.ui.transition.FadeTransition;

public class AnthillApp extends ConcreteApplication implements
		FeedbackAndMoreHandler.BrowserInvoker {
	// URLs
	public static final String facebookURL = "http://www.studio.example/redir/anthill_android_facebook.html";
	public static final String twitterURL = "http://twitter.com/ExampleStudio";
	public static final String forumURL = "http://www.studio.example/redir/anthill_android_forum.html";
	public static final String fullReviewURL = "http://www.studio.example/redir/anthill_android_full_review.html";

	public static final String demoReviewURL = "http://www.studio.example/redir/anthill_android_demo_review.html";

	public static final String SavedEmailPref = "savedEmail";
	public static final String SavedNamePref = "savedName";

	public static final String racesPref = "races";
	public static final String rocksPref = "rocks";
	public static final String explosionsPref = "explosions";
	public static final String lasersPref = "lasers";
	public static final String SoundPromptDisabledPref = "dontPromptSound";
	public static final String strawberriesPref = "strawberries";

	public static final String redAggressivenessPref = "redAggressiveness";
	public static final String blackAggressivenessPref = "blackAggressiveness";
	public static final String percentMaxRedAntsPref = "percentMaxRedAntsPref";
	public static final String maxAntsPref = "maxAnts";

	public static final String antsFrozenPref = "antsFrozen";
	public static final String antsBurnedPref = "antsBurned";
	public static final String antsDiedPref = "antsDied";
	public static final String antsZappedPref = "antsZapped";

	public static final String isFastDevice = "isFastDevice";

	public static final String firstLaunch = "firstLaunch";

	// Set when the Charm backtrack setting was on at startup, so it can be
	// turned off while the game runs and restored on pause
	public static boolean disableCharmBacktrack = false;

	/**
	 * True for demo, demobuynow and demobuynow_verizon builds; startApp uses it to choose the ad
	 * layout and the analytics key.
	 */
	public boolean demoMode;
	public String buyNowURL;
	/**
	 * Set for mcg, demobuynow and demobuynow_verizon builds, so a build can be both demo and mcg.
	 */
	public boolean mcg;
	
	/**
	 * Assigned only in demo builds by startApp, and stays null otherwise.
	 */
	public AdView adView;

	private Anthill anthill;

	/**
	 * Runs as the splash completion after the sounds load. It creates the game scene, fades it in
	 * over 0.5 seconds and registers a shutdown hook so the game is saved on exit.
	 */
	private void finishConcreteSplash() {
		anthill = new Anthill();
		Director.replaceScene(anthill, new FadeTransition(0.5f, true));

		this.runBeforeShutdown(new Runnable() {
			public void run() {
				anthill.saveGame();
			}
		});
	}

	public static AnthillApp getAnthillApp() {
		return (AnthillApp) getConcreteApplication();
	}

	/**
	 * Loads the first 33 entries of Anthill.soundFiles, so that array must hold at least that many
	 * names.
	 */
	private void loadSounds() {
		for (int i = 0; i < 33; i++)
			Sound.getSoundNamed(Anthill.soundFiles[i]).load();
	}

	private static final String appWorldMCGName = "abj_";
	private static final String appWorldDemoName = "abj_demo_";

	private static final String appWorldMCGOrderList = "abj_order.txt";
	private static final String appWorldDemoOrderList = "abj_demo_order.txt";

	private boolean flurryStarted = false;

	/**
	 * The flag is set before starting, so later calls do nothing. The key depends on demoMode,
	 * which is already set by the time startApp runs.
	 */
	private void startFlurry() {
		if (!flurryStarted) {
			flurryStarted = true;
			if (demoMode)
				FlurryInterface.startFlurry("FLURRY_DEMO_API_KEY");
			else
				FlurryInterface.startFlurry("FLURRY_FULL_API_KEY");
		}
	}

	/**
	 * Returns null when the package manager cannot find this package.
	 */
	public String getVersionName() {
		String version = null;
		try {
			ComponentName comp = new ComponentName(
					this.getApplicationContext(), this.getClass());
			version = this
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(comp.getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public void gotoAbout() {
		Director.pushScene(new AboutScene());
	}

	public void gotoBuyNow() {
		FlurryInterface.logFlurryEvent("User clicked Buy Now", null);

		gotoURL(buyNowURL);
	}

	public void gotoMCG() {
		gotoURL("http://www.studio.example/redir/allapps_android_mcg.html");
	}

	public void gotoURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void initAllStatics() {
		super.initAllStatics();
	}

	protected void initStatics() {
		super.initStatics();
	}

	/**
	 * Kiwi gets the first claim on the result; the superclass sees it only when Kiwi reports it
	 * unhandled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		onCreateAnthillApp(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public void onCreateAnthillApp(Bundle savedInstanceState) {
		initAllStatics();
		// The theme is set before super.onCreate so it is in place before any view exists.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		demoMode = false;
		mcg = false;
		buyNowURL = null;
		// Each known build name sets all three fields. For example, demobuynow gives demoMode
		// true, mcg true and a buy-now URL, while any unknown name keeps the full-version values.
		String layoutPath = Layout.getBuildName("full");

		// Note, most of the times demoMode and mcg are mutually exclusive, but
		// sometimes there are builds
		// that are both demo and mcg.
		if (layoutPath.equals("mcg")) {
			demoMode = false;
			mcg = true;
			buyNowURL = null;
		} else if (layoutPath.equals("demo")) {
			demoMode = true;
			mcg = false;
			buyNowURL = null;
		} else if (layoutPath.equals("demobuynow")) {
			demoMode = true;
			mcg = true;
			buyNowURL = "http://www.studio.example/redir/anthill_android_buynow.html";
		} else if (layoutPath.equals("demobuynow_verizon")) {
			demoMode = true;
			mcg = true;
			buyNowURL = "http://www.studio.example/redir/anthill_android_buynow_verizon.html";
		} else {
			// default to full version
			demoMode = false;
			mcg = false;
			buyNowURL = null;
		}
		startApp();
	}

	/**
	 * A null from Kiwi means it has no dialog for this id, so the superclass builds one.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);

	}

	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);

	}

	public void startApp() {
		/** Turn the trackpad off */
		Director.setTrackpadEnabled(false);

		/**
		 * Disable Charm Backtrack if I can.
		 * 
		 **/
		try {
			// If the setting is missing, the exception leaves the flag false and the setting is
			// never touched.
			int val = Settings.System.getInt(getContentResolver(),
					"backtrack_enabled");
			if (val == 1)
				disableCharmBacktrack = true;
		} catch (Settings.SettingNotFoundException e) {
		}

		if (disableCharmBacktrack)
			Settings.System.putInt(getContentResolver(), "backtrack_enabled", 0);

		// While the game is in front, the setting is held at 0. The pause hook puts back 1 and the
		// resume hook clears it again, but only when it was on at startup.
		runBeforePause(new Runnable() {
			public void run() {
				if (disableCharmBacktrack)
					Settings.System.putInt(getContentResolver(),
							"backtrack_enabled", 1);
			}
		});

		runBeforeResume(new Runnable() {
			public void run() {
				if (disableCharmBacktrack)
					Settings.System.putInt(getContentResolver(),
							"backtrack_enabled", 0);
			}
		});

		Director.setScreenOrientation(32);

		startFlurry();

		// Demo builds use the layout with the ad banner
		if (demoMode) {
			// Demo builds inflate a layout holding both the GL view and the ad banner; a fresh ad
			// is requested and the banner starts hidden.
			Director.initializeWithApplication(this, R.layout.admob,
					R.id.glview);
			adView = (AdView)this.findViewById(R.id.ad);
			adView.requestFreshAd();
			adView.setVisibility(4); // 4 == INVISIBLE
		} else {
			Director.initializeWithApplication(this);
		}

		// Pick the layout matching the screen size
		Layout.getDefaultLayout().selectLayoutForScreenSize(Director.screenSize);
		// Layout selection reads Director.screenSize, so it must follow Director initialization.
		// The splash is pushed on the main thread, and its callback loads sounds before building
		// the game scene.
		Director.runOnMainThread(new Runnable() {
			public void run() {
				Director.pushScene(new SplashScene(new Runnable() {
					public void run() {
						loadSounds();
						finishConcreteSplash();
					}
				}));
			}
		});

		Director.start();

		// A second shutdown hook tears down analytics, separate from the game-save hook added
		// after the splash.
		this.runBeforeShutdown(new Runnable() {
			public void run() {
				FlurryInterface.destroyFlurry();
			}
		});
	}
}

package com.welronix.anthill_full;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.amazon.android.Kiwi;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.scene.SplashScene;
import com.welronix.ui.transition.Transition;

/**
 * The licence check refuses whatever the build and settings (the activity finishes behind the refusal
 * dialog); the game runs on behind it, the splash handing over to the game scene through a FadeTransition.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	@Test
	public void licenceRefusedAndTheSplashFadesIntoTheGame() {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "backtrack_enabled", 1);
		Game g = Game.start("mcg");
		shadowOf(getMainLooper()).idle();
		assertTrue(g.app.isFinishing());
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertEquals(Kiwi.LICENSE_REFUSED, shadowOf(refusal).getMessage());

		Scene[] seen = new Scene[2];
		g.waitFor(() -> {
			Transition t = (Transition) Game.get(Director.class, null, "currentTransition");
			if (t == null)
				return false;
			seen[0] = t.getOutScene();
			seen[1] = t.getInScene();
			return true;
		}, 30);
		assertTrue(seen[0] instanceof SplashScene);
		assertSame(g.anthill(), seen[1]);
		g.waitFor(() -> Game.get(Director.class, null, "currentTransition") == null, 10);
		assertTrue(g.onGame(() -> g.scene() == seen[1] && !Director.containsScene(seen[0])));
	}
}

package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.welronix.system.layout.Layout;

/** Each build name selects its mode as onCreateAnthillApp sets it; the packaged build is the full game. */
@RunWith(RobolectricTestRunner.class)
public class BuildModesTest {
	@Test
	public void eachBuildNameSelectsItsMode() {
		// build name, demoMode, mcg, end of buyNowURL (null: none); null name: the packaged raw build
		Object[][] builds = { { null, false, false, null }, { "mcg", false, true, null }, { "demo", true, false, null },
				{ "demobuynow", true, true, "_buynow.html" }, { "demobuynow_verizon", true, true, "_buynow_verizon.html" },
				{ "other", false, false, null } };
		for (Object[] b : builds) {
			ActivityController<AnthillApp> c = Robolectric.buildActivity(AnthillApp.class);
			if (b[0] != null)
				Game.setBuild((String) b[0]);
			else
				assertEquals("full", Layout.getBuildName("none"));
			AnthillApp app = c.create().get();
			assertEquals(b[0] + " demo", b[1], app.demoMode);
			assertEquals(b[0] + " mcg", b[2], app.mcg);
			assertEquals(b[0] + " url", b[3] == null, app.buyNowURL == null);
			if (b[3] != null)
				assertTrue(app.buyNowURL.endsWith((String) b[3]));
		}
	}
}

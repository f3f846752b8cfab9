/*
 * Walks the start path a new user takes: it finds the launcher activity through the package
 * manager, taps the splash image, builds the menu from the intent that tap produced, taps the
 * analyzer tile and builds Crystal from that intent. Robolectric records each started intent
 * without launching it, so every activity is built by hand from the previous step's intent. The
 * final check reads the analyzer's default Ca of 15.
 */
package de.dornetro.crystal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crystal.lib.Crystal;

/** The app as a new user starts it: launcher activity, a tap to the menu, the analyzer tile. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherOpensMenuAndAnalyzer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		// The launcher's class is loaded from the intent's component name, so the test does not
		// depend on which activity the manifest marks.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		splash.findViewById(R.id.imageViewSplash).performClick();
		Intent menuIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();

		menu.findViewById(R.id.viewQco).performClick();
		Intent analyzerIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Crystal.class.getName(), analyzerIntent.getComponent().getClassName());
		Crystal analyzer = Robolectric.buildActivity(Crystal.class, analyzerIntent).setup().get();

		// The field's id comes from crystal.lib.R, the package that holds the analyzer's layout.
		TextView ca = analyzer.findViewById(crystal.lib.R.id.editTextCa);
		assertEquals("15", ca.getText().toString());
	}
}

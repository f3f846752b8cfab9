/*
 * Drives SplashActivity under Robolectric. A tap or the start thread's timer opens MenuActivity.
 * Volume down followed by a long back press opens a password dialog, and the version text entered
 * there flips the messeVersion preference and restarts the splash. The boot receiver starts the
 * splash only while that preference is on. WebViewTest imports the static helpers here.
 */
package de.dornetro.crystal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The splash screen, the version switch and the start after boot. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * StartupState.splashDone is static and is set before setup() runs the lifecycle. True stores
	 * 0 and false stores 1, and only the tests that pass true wait on startThread.
	 */
	static SplashActivity startSplash(boolean timer) {
		StartupState.splashDone = timer ? 0 : 1;
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity gives back an Intent, not a running activity, so the target is
	 * checked by its component's class name.
	 */
	static void assertStarted(Intent intent, Class<?> activity) {
		assertNotNull(intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}

	/**
	 * commit() writes at once, so the value is there before the next activity or receiver reads
	 * it. messeVersion() gives false while the key is absent.
	 */
	static void setMesseVersion(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("messeVersion", on).commit();
	}

	static boolean messeVersion() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("messeVersion", false);
	}

	@Test
	public void splashShowsVersionAndOpensMenuOnTap() {
		SplashActivity splash = startSplash(false);
		assertTrue(splash.versionView.getText().toString().startsWith("V 2.1"));
		splash.findViewById(R.id.imageViewSplash).performClick();
		assertStarted(shadowOf(splash).getNextStartedActivity(), MenuActivity.class);
		splash.versionView.performClick();
		assertStarted(shadowOf(splash).getNextStartedActivity(), MenuActivity.class);
	}

	@Test
	public void splashTimerOpensMenuAfterFourSecondsOnlyWhenNotTappedOrLeft() throws Exception {
		SplashActivity splash = startSplash(true);
		// join waits at most six seconds, a margin over the timer. If the thread runs longer, the
		// check below fails rather than hangs.
		splash.startThread.join(6000);
		assertStarted(shadowOf(splash).getNextStartedActivity(), MenuActivity.class);

		SplashActivity tapped = startSplash(true);
		tapped.versionView.performClick();
		// Removes the start that the tap caused, so the null check after the join shows that the
		// timer added nothing.
		shadowOf(tapped).getNextStartedActivity();
		tapped.startThread.join(6000);
		assertNull(shadowOf(tapped).getNextStartedActivity());

		SplashActivity left = startSplash(true);
		// Back finishes the splash before the timer ends, and the thread must then start nothing.
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(left.isFinishing());
		left.startThread.join(6000);
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	static void openLoginDialog(SplashActivity splash) {
		// Order matters: the long back press opens the dialog only after volume down.
		splash.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		splash.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.dialog.isShowing());
	}

	@Test
	public void versionTextAsPasswordTogglesTradeFairVersion() {
		SplashActivity splash = startSplash(false);
		openLoginDialog(splash);
		// The password is the activity's own versionText.
		splash.passwordField.setText(splash.versionText);
		splash.chooseVersionButton.performClick();
		assertTrue(messeVersion());
		assertTrue(splash.isFinishing());
		// Switching finishes this splash and starts a new one. The next splash shows "  MV" after
		// the version text.
		assertStarted(shadowOf(splash).getNextStartedActivity(), SplashActivity.class);

		SplashActivity again = startSplash(false);
		assertTrue(again.versionView.getText().toString().startsWith(again.versionText + "  MV"));
		openLoginDialog(again);
		again.passwordField.setText(again.versionText);
		// The same password on a second dialog switches the version back, so it works as a toggle.
		again.chooseVersionButton.performClick();
		assertFalse(messeVersion());
	}

	@Test
	public void loginDialogNeedsVolumeDownAndTheRightPassword() {
		SplashActivity splash = startSplash(false);
		// Without volume down first, the long back press leaves the dialog hidden.
		splash.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(splash.dialog.isShowing());

		openLoginDialog(splash);
		splash.passwordField.setText("wrong");
		splash.chooseVersionButton.performClick();
		assertFalse(messeVersion());
	}

	@Test
	public void bootStartsSplashOnlyInTradeFairVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is found through the manifest's BOOT_COMPLETED registration and built by
		// reflection with its no-argument constructor, so exactly one must be registered.
		List<ResolveInfo> receivers = app.getPackageManager()
				.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance();

		// With the preference at its default false, boot starts nothing.
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedActivity());

		setMesseVersion(true);
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertStarted(started, SplashActivity.class);
		// A start from the application context rather than an activity needs
		// FLAG_ACTIVITY_NEW_TASK, which Android otherwise refuses.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}

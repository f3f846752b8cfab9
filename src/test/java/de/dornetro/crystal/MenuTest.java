/*
 * Exercises MenuActivity's tiles by clicking each one and reading the intent it would start; tap
 * returns null when a click started nothing. Web tiles carry a urlString extra, whose MA__ page
 * code becomes MQ__ outside a German locale, while the imprint can also be a local asset. When the
 * device is offline, or in the trade-fair version, clicks show toasts instead of starting intents.
 * setMesseVersion from SplashTest switches on the trade-fair mode, whose language button restarts
 * the menu with a sprache extra. FormTest reuses swipeRight to check that a right swipe finishes
 * an activity.
 */
package de.dornetro.crystal;

import static de.dornetro.crystal.SplashTest.assertStarted;
import static de.dornetro.crystal.SplashTest.setMesseVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The menu's tiles, the language button of the trade-fair version and the swipe. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static MenuActivity startMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the menu treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent tap(MenuActivity menu, int tile) {
		menu.findViewById(tile).performClick();
		// getNextStartedActivity consumes the recorded intent, so every tap is checked against its
		// own intent only.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** A right swipe: down, move and up within 100 ms over 300 px. */
	static void swipeRight(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// The swipe covers 300 px to the right in 100 ms, from x 10 to 310 at a fixed y of 100.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 310, 100, 0));
	}

	@Test
	public void webTilesOpenEnglishPagesAndImprintAsset() {
		MenuActivity menu = startMenu();
		Intent products = tap(menu, R.id.viewWebsite);
		assertStarted(products, WebViewActivity.class);
		// In the default English locale, every web URL has MA__ replaced by MQ__.
		assertEquals(menu.productsUrl.replace("MA__", "MQ__"), products.getStringExtra("urlString"));
		assertEquals(menu.serviceUrl.replace("MA__", "MQ__"), tap(menu, R.id.viewInformationen).getStringExtra("urlString"));
		assertEquals(menu.newsUrl.replace("MA__", "MQ__"), tap(menu, R.id.viewNeu).getStringExtra("urlString"));
		Intent imprint = tap(menu, R.id.viewImpressum);
		// The English imprint is a local asset opened with the action bar shown.
		assertEquals("file:///android_asset/impressumMQ__.html", imprint.getStringExtra("urlString"));
		assertTrue(imprint.getBooleanExtra("actionBar", false));
		assertStarted(tap(menu, R.id.viewKontakt), FormActivity.class);
	}

	@Test
	@Config(qualifiers = "de")
	public void germanLocaleGetsGermanPages() {
		MenuActivity menu = startMenu();
		// In a German locale the URLs are used unchanged.
		assertEquals(menu.productsUrl, tap(menu, R.id.viewWebsite).getStringExtra("urlString"));
		assertEquals(menu.imprintUrl, tap(menu, R.id.viewImpressum).getStringExtra("urlString"));
	}

	@Test
	public void offlineOnlyTheImprintOpens() {
		MenuActivity menu = startMenu();
		goOffline();
		// The website and contact tiles need a network; the imprint still opens offline.
		assertNull(tap(menu, R.id.viewWebsite));
		assertEquals(text(R.string.y_noInternet), ShadowToast.getTextOfLatestToast());
		assertNull(tap(menu, R.id.viewKontakt));
		assertStarted(tap(menu, R.id.viewImpressum), WebViewActivity.class);
	}

	@Test
	public void phoneAndMailTilesStartDialAndMail() {
		MenuActivity menu = startMenu();
		Intent dial = tap(menu, R.id.viewTel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49123456780", dial.getDataString());
		Intent mail = tap(menu, R.id.viewMail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].endsWith("@vendor.example"));

		// Unresolvable intents now throw, which sends the mail tile into its catch and shows
		// y_noMail; the phone tile shows y_noPhone the same way.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(menu, R.id.viewMail));
		assertEquals(text(R.string.y_noMail), ShadowToast.getTextOfLatestToast());
		assertNull(tap(menu, R.id.viewTel));
		assertEquals(text(R.string.y_noPhone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tradeFairVersionBlocksPhoneAndMailAndSwitchesLanguage() {
		// The trade-fair flag is set before the menu is built, so the activity starts with it.
		setMesseVersion(true);
		MenuActivity menu = startMenu();
		assertNull(tap(menu, R.id.viewTel));
		assertEquals(text(R.string.y_messeVersion), ShadowToast.getTextOfLatestToast());
		assertNull(tap(menu, R.id.viewMail));
		assertEquals(text(R.string.y_messeVersion), ShadowToast.getTextOfLatestToast());

		// the trade-fair menu starts in German; its button switches to English
		assertEquals(menu.productsUrl, tap(menu, R.id.viewWebsite).getStringExtra("urlString"));
		// Requests the options menu so that it exists before the language button is clicked.
		shadowOf(menu).getOptionsMenu();
		menu.menuButton.performClick();
		Intent restarted = shadowOf(menu).getNextStartedActivity();
		assertStarted(restarted, MenuActivity.class);
		// The restart intent carries sprache 1, and the old menu finishes.
		assertEquals(1, restarted.getIntExtra("sprache", -1));
		assertTrue(menu.isFinishing());

		MenuActivity english = Robolectric.buildActivity(MenuActivity.class, restarted).setup().get();
		// The restarted menu uses the MQ__ English pages.
		assertEquals(english.productsUrl.replace("MA__", "MQ__"), tap(english, R.id.viewWebsite).getStringExtra("urlString"));
	}

	@Test
	public void captionsAreStyledAndRightSwipeClosesMenu() {
		MenuActivity menu = startMenu();
		Spanned caption = (Spanned) ((TextView) menu.findViewById(R.id.textViewQco)).getText();
		// The {1} placeholder has been replaced in the caption text.
		assertFalse(caption.toString().contains("{1}"));
		TextAppearanceSpan[] spans = caption.getSpans(0, caption.length(), TextAppearanceSpan.class);
		assertEquals(1, spans.length);
		// Exactly one appearance span covers the caption from its start through "Analyzer".
		assertEquals("Analyzer", caption.subSequence(0, caption.getSpanEnd(spans[0])).toString());

		swipeRight(menu);
		assertTrue(menu.isFinishing());
	}
}

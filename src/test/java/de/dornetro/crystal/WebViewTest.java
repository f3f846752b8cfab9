/*
 * Drives WebViewActivity and DocViewActivity under Robolectric by calling the installed
 * WebViewClient's shouldOverrideUrlLoading directly. Phone, map, PDF and mailto links start other
 * activities. Vendor pages load in place behind a progress dialog. Foreign hosts, and links that
 * need the network while offline, give toasts. The trade-fair preference sends PDFs to
 * DocViewActivity and blocks the other outside links. The fields hold what open() builds, so each
 * test calls open() first, after setting any preference it needs.
 */
package de.dornetro.crystal;

import static de.dornetro.crystal.MenuTest.goOffline;
import static de.dornetro.crystal.MenuTest.text;
import static de.dornetro.crystal.SplashTest.assertStarted;
import static de.dornetro.crystal.SplashTest.setMesseVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** WebViewActivity's link rules and history, and DocViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	static final String START = "http://www.vendor.example/start.html";

	WebViewActivity page;
	WebView webView;
	WebViewClient client;

	void open() {
		// setup() runs the whole lifecycle, so START is already loaded when open() returns.
		Intent intent = new Intent().putExtra("urlString", START).putExtra("actionBar", false);
		page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		webView = page.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
	}

	Intent follow(String url) {
		// The client must claim every link, whatever it does with it. The next started activity is
		// read and removed, so null means the link started nothing.
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void linksGoToDialerMapViewerMailOrStayOnVendorPages() {
		open();
		assertEquals(START, shadowOf(webView).getLastLoadedUrl());

		Intent dial = follow("tel:+49123");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49123", dial.getDataString());
		// A map link starts a geo: URI rather than the http address.
		assertTrue(follow("http://maps.example/Lochhamer-Str").getDataString().startsWith("geo:"));
		// Upper-case .PDF counts as a PDF, just as lower-case .pdf does in the trade-fair test.
		Intent pdf = follow("http://www.vendor.example/data.PDF");
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("http://www.vendor.example/data.PDF", pdf.getDataString());
		// The mailto query is split into send extras: the address goes into the EMAIL array, and
		// subject and body go into their own extras.
		Intent mail = follow("mailto:info@vendor.example?subject=Quote&body=Hello");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Quote", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A vendor page starts no activity. It loads in the WebView, and the progress dialog stays
		// up until onPageFinished.
		assertNull(follow("http://www.vendor.example/page2.html"));
		assertEquals("http://www.vendor.example/page2.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(page.progressDialog.isShowing());
		client.onPageFinished(webView, "http://www.vendor.example/page2.html");
		assertFalse(page.progressDialog.isShowing());

		// A foreign host is refused with a toast, and the WebView stays on the last vendor page.
		assertNull(follow("http://elsewhere.example/"));
		assertEquals(text(R.string.y_nogoLink), ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.vendor.example/page2.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void tradeFairVersionShowsPdfInDocViewAndBlocksPhoneMapMail() {
		// Set before open(), the preference is in place from the first link on.
		setMesseVersion(true);
		open();
		// In trade-fair mode a PDF opens in DocViewActivity, with the link passed under urlString.
		Intent pdf = follow("http://www.vendor.example/data.pdf");
		assertStarted(pdf, DocViewActivity.class);
		assertEquals("http://www.vendor.example/data.pdf", pdf.getStringExtra("urlString"));
		for (String url : new String[] {"tel:+49123", "http://maps.example/lochhamer", "mailto:info@vendor.example"}) {
			assertNull(follow(url));
			assertEquals(text(R.string.y_messeVersion), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void offlineLinksNeedingTheNetworkShowToast() {
		open();
		// After MenuTest's goOffline, each of these link kinds is refused with the no-internet
		// toast.
		goOffline();
		for (String url : new String[] {"http://www.vendor.example/a.pdf", "http://www.vendor.example/b.html",
				"mailto:info@vendor.example", "http://maps.example/lochhamer"}) {
			assertNull(follow(url));
			assertEquals(text(R.string.y_noInternet), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backWalksHistoryBeforeClosingAndInfoShowsFromSecondPage() {
		open();
		// History entries are pushed by hand beside each load, so the WebView's back stack holds
		// START and then page2.
		shadowOf(webView).pushEntryToHistory(START);
		client.onPageFinished(webView, START);
		// On the first page the info text stays hidden. It shows from the second page on.
		assertEquals(View.GONE, page.infoText.getVisibility());
		follow("http://www.vendor.example/page2.html");
		shadowOf(webView).pushEntryToHistory("http://www.vendor.example/page2.html");
		client.onPageFinished(webView, "http://www.vendor.example/page2.html");
		assertEquals(View.VISIBLE, page.infoText.getVisibility());
		// Idling the main looper for four seconds runs the delayed hide of the info text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, page.infoText.getVisibility());

		// With two entries, the first back press goes back inside the WebView. With one entry
		// left, the second press closes the activity.
		page.onBackPressed();
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void docViewShowsPdfThroughViewerPage() {
		String pdf = "http://www.vendor.example/data.pdf";
		DocViewActivity doc = Robolectric.buildActivity(DocViewActivity.class,
				new Intent().putExtra("urlString", pdf)).setup().get();
		// The WebView is looked up by position, as the first child of the content view.
		WebView view = (WebView) ((android.view.ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(pdf), shadowOf(view).getLastLoadedUrl());
		assertTrue(doc.progressDialog.isShowing());
	}
}

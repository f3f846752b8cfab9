/*
 * Reaches the Help activity the way a user does, through the analyzer's help button. It checks
 * that the WebView page is chosen by locale and that the tutorial PDF is handed to a viewer
 * through a FileProvider content URI. When no viewer can be resolved, it checks that a toast
 * appears instead.
 */
package crystal.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The help page from the analyzer, and the tutorial PDF handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/** Opens the analyzer as the menu does and taps its help button. */
	static Help openHelp() throws Exception {
		// FileProvider keeps the files root of the first test's data folder; each test has its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field of FileProvider, so it is opened by reflection and
		// cleared before every test.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Intent tile = new Intent().putExtra("urlString", "file").putExtra("actionBar", false);
		Crystal crystal = Robolectric.buildActivity(Crystal.class, tile).setup().get();
		crystal.findViewById(R.id.buttonHelp).performClick();
		// Robolectric only records the intent, so the Help activity is built from it separately.
		Intent help = shadowOf(crystal).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		return Robolectric.buildActivity(Help.class, help).setup().get();
	}

	static String loaded(Help help) {
		return shadowOf((WebView) help.findViewById(ViewIds.webView1)).getLastLoadedUrl();
	}

	@Test
	public void helpShowsEnglishPageAndHandsTutorialToViewer() throws Exception {
		Help help = openHelp();
		assertEquals("file:///android_asset/help_en.html", loaded(help));
		try (InputStream page = help.getAssets().open("help_en.html")) {
			// Reading a first byte shows the asset the page points at exists and is not empty.
			assertTrue(page.read() > 0);
		}

		help.findViewById(ViewIds.textViewTutorial).performClick();
		Intent viewer = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The URI uses the provider's authority and its files path, with the language and version
		// in the PDF's name.
		assertEquals("content://de.dornetro.crystal.fileprovider/files/Quarz-Tutorial_en_2.2.pdf", viewer.getDataString());
		// Without the read grant the viewer could not open the provider's content URI.
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File copy = new File(help.getFilesDir(), "Quarz-Tutorial_en_2.2.pdf");
		// The URI serves this copy in the files folder, so it has to exist and contain data.
		assertTrue(copy.length() > 0);
	}

	@Test
	@Config(qualifiers = "de")
	public void germanHelpAndTutorial() throws Exception {
		Help help = openHelp();
		assertEquals("file:///android_asset/help_de.html", loaded(help));
		help.findViewById(ViewIds.textViewTutorial).performClick();
		assertTrue(shadowOf(help).getNextStartedActivity().getDataString().endsWith("/Quarz-Tutorial_de_2.2.pdf"));
	}

	@Test
	public void noPdfViewerShowsToast() throws Exception {
		Help help = openHelp();
		// With checkActivities on, startActivity throws for an intent nothing can handle, as on a
		// device with no PDF viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		help.findViewById(ViewIds.textViewTutorial).performClick();
		// Nothing is started, and the toast is shown instead.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertEquals(help.getString(ResourceIds.no_pdf_reader), ShadowToast.getTextOfLatestToast());
	}
}

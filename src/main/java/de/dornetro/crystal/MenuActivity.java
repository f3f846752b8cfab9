/*
 * Builds the main menu, where each tile's caption gets a styled leading part and a click opens a
 * web page, a bundled asset page, the Crystal screen, the call or mail listener, or the contact
 * form. Web targets depend on language: 0 keeps the German URL, and any other value swaps the MA__
 * marker for MQ__. In the trade-fair mode stored as messeVersion, the screen stays on and
 * fullscreen, the language comes from the 'sprache' extra, and an action-bar button is wired to
 * MenuToggleClickListener. Touches also drive a GestureDetector fed by MenuSwipeListener.
 */
package de.dornetro.crystal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import crystal.lib.Crystal;

import java.util.Locale;

public class MenuActivity extends Activity {

	int orientation;
	private GestureDetector gestureDetector;

	private MenuItem menuItem;
	Button menuButton;
	TextView currentTextView;
	View currentView;

	boolean wifiConnected;

	/**
	 * Display width divided by height, set by updateAspectRatio; values above 1.0 mean landscape.
	 */
	double aspectRatio;

	/**
	 * 0 means German, and any other value means the other language.
	 */
	int language;

	SharedPreferences prefs;
	String placeholder = "";

	Context context = this;

	/**
	 * Copied from NetworkState's static field in onCreate; it stays true until then.
	 */
	boolean hasPhone = true;

	/**
	 * German pages carry the MA__ marker, and for other languages onCreate replaces it with MQ__;
	 * for example, impressumMA__.html becomes impressumMQ__.html.
	 */
	String productsUrl = "https://www.vendor.example/Crystal-Products.9+B6Jkw9MA__.0.html", serviceUrl = "https://www.vendor.example/Service.48+B6Jkw9MA__.0.html", newsUrl = "https://www.vendor.example/Quartz-Crystals-MHz-SMD.605+B6Jkw9MA__.0.html", moreInfoUrl = "file:///android_asset/mehrMA__.html",
			imprintUrl = "file:///android_asset/impressumMA__.html", maSuffix = "MA__", mqSuffix = "MQ__", langDeParam = "L=0",
			langEnParam = "L=1";

	String mapUri = "geo:48.00000,11.00000?q="
			+ Uri.encode("Musterstrasse 1, 12345 Musterstadt")
			+ "&z=17";

	boolean messeVersion = false;

	/**
	 * getMetrics can exclude system bars, so on API 14 to 16 the size is read through the
	 * reflective getRawWidth and getRawHeight, and from API 17 on through getRealSize; if
	 * reflection fails, the getMetrics values stay.
	 */
	void updateAspectRatio() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int displayWidth = outMetrics.widthPixels;
		int displayHeight = outMetrics.heightPixels;

		if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT < 17)) {
			try {
				displayWidth = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
				displayHeight = (Integer) Display.class
						.getMethod("getRawHeight").invoke(display);
			} catch (Exception ignored) {
			}
		}

		if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(
						display, realSize);
				displayWidth = realSize.x;
				displayHeight = realSize.y;
			} catch (Exception ignored) {
			}
		}

		// The 1.0 factor forces floating-point division: 1280 by 800 gives 1.6, where integer
		// division would give 1.
		aspectRatio = 1.0 * displayWidth
				/ displayHeight;
	}

	/**
	 * Applies 'de' for 0 and 'en' for anything else to the app resources. It then starts a fresh
	 * MenuActivity carrying the 'sprache' extra and finishes this one. onCreate reads that extra
	 * only in the trade-fair mode.
	 */
	@SuppressWarnings("deprecation")
	public void switchLanguage(int newLanguage) {

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();

		String languageString = newLanguage == 0 ? "de" : "en";
		configuration.locale = new Locale(languageString);

		resources.updateConfiguration(configuration, null);

		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("sprache", newLanguage);
		startActivity(intent);

		finish();

	}

	void bindLink(View argView, Class<?> argActivity, String argUrl,
			boolean fullscreen) {

		argView.setOnClickListener(new MenuLinkClickListener(this, argUrl,
				argActivity, fullscreen));
		// The detector is rebuilt on every call; dispatchTouchEvent relies on onCreate having
		// called bindLink at least once before any touch arrives.
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	void styleTextView(TextView argTextView) {

		String text = argTextView.getText().toString();
		// With no '{1}', indexOf returns -1 and the max turns it into 0, so the span is empty and
		// nothing is styled.
		int placeholderPositionStart = Math.max(0, text.indexOf("{1}"));

		String caption = text.replace("{1}", "");
		SpannableString spannableString = new SpannableString(caption);
		TextAppearanceSpan tas = new TextAppearanceSpan(getBaseContext(),
				R.style.captionStyle);
		// For 'Contact{1} us', the caption becomes 'Contact us', and captionStyle covers
		// 'Contact', the text before the marker.
		spannableString.setSpan(tas, 0, placeholderPositionStart,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		argTextView.setText(spannableString, BufferType.SPANNABLE);
		
		// Only landscape ratios below 1.51 are narrowed: at 1.333 the scale is 1.333 / 1.6 * 1.1,
		// about 0.92; at 1.6, or in portrait, the text keeps its scale.
		if ((aspectRatio > 1.0) && (aspectRatio < 1.51)) {
			argTextView.setTextScaleX((float) (aspectRatio / 1.6 * 1.1));
		}

	}

	void showToast(String pMessage) {

		Toast.makeText(context, pMessage, Toast.LENGTH_LONG).show();

	}

	boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;

	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new MenuSwipeListener(
			this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		// The view hierarchy still receives every event first, but only the gesture detector's
		// result is returned.
		return gestureDetector.onTouchEvent(e);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		messeVersion = prefs.getBoolean("messeVersion", false);
		if (messeVersion)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.y_activity_menu);

		if (messeVersion)
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		orientation = getResources().getConfiguration().orientation;

		String deviceLanguage = Locale.getDefault().getLanguage();
		// 'de' maps to 0; every other device language maps to 1.
		language = deviceLanguage.equals("de") ? 0 : 1;

		// The new instance is discarded, and hasPhone is read afterwards from the static
		// NetworkState.hasPhone.
		new NetworkState(getBaseContext());
		hasPhone = NetworkState.hasPhone;

		if (messeVersion) {
			try {
				// Without extras, getExtras returns null, the call throws, and the catch falls
				// back to 0 (German); a missing key also yields 0 from getInt.
				language = getIntent().getExtras().getInt("sprache");
			} catch (Exception exception) {
				language = 0;
			}
		}

		// Must run before the styleTextView calls, which read aspectRatio for the text scale.
		updateAspectRatio();

		// Quarzoszillatoren
		currentView = findViewById(R.id.viewQco);
		currentTextView = (TextView) findViewById(R.id.textViewQco);
		styleTextView(currentTextView);
		bindLink(currentView, Crystal.class, "file",
				false);

		// Produkte
		currentView = findViewById(R.id.viewWebsite);
		currentTextView = (TextView) findViewById(R.id.textViewWebsite);
		styleTextView(currentTextView);
		bindLink(
				currentView,
				WebViewActivity.class,
				language == 0 ? productsUrl : productsUrl.replace(maSuffix,
						mqSuffix), false);

		// Telefon
		currentView = findViewById(R.id.viewTel);
		currentTextView = (TextView) findViewById(R.id.textViewDirektTel);
		styleTextView(currentTextView);
		currentView.setOnClickListener(new MenuCallClickListener(this));

		// E-Mail
		currentView = findViewById(R.id.viewMail);
		currentTextView = (TextView) findViewById(R.id.textViewDirektMail);
		styleTextView(currentTextView);
		currentView.setOnClickListener(new MailClickListener(this));

		// Information
		currentView = findViewById(R.id.viewInformationen);
		currentTextView = (TextView) findViewById(R.id.textViewQuarzoszillatoren);
		styleTextView(currentTextView);
		bindLink(
				currentView,
				WebViewActivity.class,
				language == 0 ? serviceUrl : serviceUrl.replace(maSuffix,
						mqSuffix), false);

		// Neu
		currentView = findViewById(R.id.viewNeu);
		currentTextView = (TextView) findViewById(R.id.textViewNeu);
		styleTextView(currentTextView);
		bindLink(
				currentView,
				WebViewActivity.class,
				language == 0 ? newsUrl : newsUrl.replace(maSuffix, mqSuffix),
				false);

		// Kontakt
		currentView = findViewById(R.id.viewKontakt);
		currentTextView = (TextView) findViewById(R.id.textViewKontakt);
		styleTextView(currentTextView);
		currentView.setOnClickListener(new MenuFormClickListener(this));

		// Impressum
		currentView = findViewById(R.id.viewImpressum);
		currentTextView = (TextView) findViewById(R.id.textViewImpressum);
		styleTextView(currentTextView);
		// The imprint is the only link opened with fullscreen set to true.
		bindLink(
				currentView,
				WebViewActivity.class,
				language == 0 ? imprintUrl : imprintUrl.replace(maSuffix,
						mqSuffix), true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The language button exists only in the trade-fair mode, and the action view of
		// menu_button must be a Button for the cast to succeed.
		if (messeVersion) {
			getMenuInflater().inflate(R.menu.main, menu);

			menuItem = menu.findItem(R.id.menu_button);
			menuButton = ((Button) menuItem.getActionView());
			menuButton.setText(getResources()
					.getText(R.string.y_action_language));
			menuButton.setBackgroundColor(Color.GRAY);
			menuButton.setOnClickListener(new MenuToggleClickListener(this));
		}

		return true;
	}

}

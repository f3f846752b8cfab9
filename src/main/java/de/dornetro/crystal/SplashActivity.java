/*
 * Shows a fullscreen splash with the app version. Unless the trade-fair mode is on, it starts
 * SplashTimerThread while StartupState.splashDone is 0. A hidden dialog switches the mode: hold
 * volume down and long-press back to open it. chooseVersion then compares the typed text with the
 * version text, flips messeVersion on a match, stores the flag, and restarts the splash with the
 * system language. The shared volumeDownPressed flag links the three key handlers.
 */
package de.dornetro.crystal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class SplashActivity extends Activity {

	Thread startThread;
	protected Context context = this;
	final Intent intent = null;
	TextView versionView;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	EditText passwordField;
	Button chooseVersionButton;
	/**
	 * Holds 'V ' plus the package's versionName, and is also the text chooseVersion compares the
	 * password field against.
	 */
	String versionText = "";
	String padding = "                                                                                                                                                                                                                                          ";
	boolean volumeDownPressed = false;
	boolean messeVersion = false;
	/**
	 * Volatile because the timer thread reads it while the main thread writes it.
	 */
	volatile boolean shown = false;
	SharedPreferences prefs;

	public void chooseVersion(View view) {
		// A wrong entry leaves the mode unchanged, but the flag is still saved, the dialog
		// dismissed and the splash restarted.
		if (passwordField.getText().toString().equals(versionText)) {
			messeVersion = !messeVersion;
		}
		versionView.setText(versionText + (messeVersion ? "  MV" : "")
				+ padding);
		chooseVersionButton.setText("Wähle "
				+ (messeVersion ? "Normalversion" : "Messeversion"));
		passwordField.setText("");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("messeVersion", messeVersion);
		// commit writes synchronously, so the restarted splash and later activities read the new
		// flag.
		editor.commit();

		dialog.dismiss();

		// Restore the system language before restarting

		finish();
		// Resources.getSystem carries the device locale, which undoes a language that
		// MenuActivity.switchLanguage set on the app resources.
		Locale current = Resources.getSystem().getConfiguration().locale;
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = current;
		resources.updateConfiguration(configuration, null);

		// Called after finish; the new instance rereads messeVersion in onCreate and sets its
		// window flags again.
		startActivity(new Intent(context, SplashActivity.class));

	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.y_activity_splash);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// If the package lookup throws, versionText stays empty.
			versionText = "V "
					+ (getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception ignored) {
		}

		versionView = (TextView) findViewById(R.id.textViewSplash);

		dialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.y_dialog_login, null);
		dialogBuilder.setView(dialogView);

		dialog = dialogBuilder.create();

		passwordField = (EditText) dialogView
				.findViewById(R.id.editTextPassword);

		chooseVersionButton = (Button) dialogView
				.findViewById(R.id.buttonChooseVersion);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		messeVersion = prefs.getBoolean("messeVersion", false);
		if (messeVersion)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		chooseVersionButton.setText("Wähle "
				+ (messeVersion ? "Normalversion" : "Messeversion"));

		versionView.setText(versionText + (messeVersion ? "  MV" : "")
				+ padding);

		((ImageView) findViewById(R.id.imageViewSplash))
				.setOnClickListener(new SplashButtonListener(this));
		versionView.setOnClickListener(new SplashSkipListener(this));

		// In the trade-fair mode no timer is started, so the splash stays until one of its click
		// listeners acts.
		if ((StartupState.splashDone == 0) && (!messeVersion)) {
			startThread = new SplashTimerThread(this);
			startThread.start();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("Key: ", keyCode + "");

		// Consumes volume down and remembers that it is held, for the long-press check and the
		// back-key rule.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			volumeDownPressed = true;
			return true;
		}

		// Back closes the splash only in the normal version and only while volumeDownPressed is
		// false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!volumeDownPressed) && (messeVersion == false)) {
			shown = true; // so SplashTimerThread does not open the menu after the user left
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// Holding back long while volume down is held opens the mode dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (volumeDownPressed)) {

			dialog.show();

			return false;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.e("Key: ", keyCode + "");

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Releasing volume down clears the flag, so back closes the splash again in the normal
			// version.
			volumeDownPressed = false;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

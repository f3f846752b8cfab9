/*
 * Shows a help page in a WebView, with a loading dialog while pages load, and opens a bundled
 * tutorial PDF in an external viewer. onCreate reads the page URL and the action-bar flag from the
 * starting intent's extras, sets up the window and loads the page. PageClient keeps link
 * navigation inside the WebView and reuses loadingDialog. Touches go both to the views and to a
 * GestureDetector whose listener closes the activity on a rightward swipe, and back steps through
 * WebView history before leaving.
 */
package crystal.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Help extends Activity
{
	String pageUrl;
	private WebView webView;
	SharedPreferences prefs;
	Context context = this;
	boolean messeVersionEnabled;
	private GestureDetector gestureDetector;
	ProgressDialog loadingDialog;
	private WebView popupWebView;
	private TextView tutorialText;
	private boolean actionBarShown = false;

	// Wrapper for Android gesture listening events
	private GestureDetector.SimpleOnGestureListener gestureListener = new HelpGestureListener(this);

	/**
	 * Copies in 1 KB chunks until read reports the end of the stream, then closes both streams.
	 */
	private void copyStream(InputStream in, File file) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	void showToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	// Android gesture handling
	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
		// Views still receive every event, but the return value comes from the gesture detector,
		// which onCreate creates as its last step.
		super.dispatchTouchEvent(e);
		return gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onBackPressed()
	{
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
		}
		else if (popupWebView != null && popupWebView.isShown())
			popupWebView = null;
		else
			super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras holding "urlString" and "actionBar".
		pageUrl = bundle.getString("urlString");
		actionBarShown = bundle.getBoolean("actionBar");
		// requestWindowFeature has to run before setContentView, so the title is dropped at this
		// point.
		if (!actionBarShown) requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.help);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		messeVersionEnabled = prefs.getBoolean("messeVersion", false);
		if (messeVersionEnabled) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tutorialText = (TextView) findViewById(ViewIds.textViewTutorial);
		// Only checks whether the logo asset exists: if it opens, the tutorial text is hidden; if
		// not, the IOException leaves the text visible.
		try
		{
			AssetManager assetManager = getAssets();
			InputStream is = assetManager.open("kundenLogo_320x320.png");
			is.close();
			tutorialText.setVisibility(View.GONE);
		}
		catch (IOException e)
		{
		}

		webView = (WebView) findViewById(ViewIds.webView1);
		webView.setWebViewClient(new PageClient());
		// configure webView
		webView.getSettings().setJavaScriptEnabled(true); // enable java scripts
		webView.getSettings().setBuiltInZoomControls(true); // enable user Zoom
		webView.loadUrl(pageUrl);
		// The dialog stays up until PageClient.onPageFinished dismisses it.
		loadingDialog = ProgressDialog.show(this, getResources().getString(ResourceIds.progress1), getResources()
				.getString(ResourceIds.progress2));

		// Gesture detection
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	File pdfFile;
	InputStream assetStream = null;
	OutputStream outputStream = null;
	String pdfName;

	public void openTutorial(View v)
	{
		// German locales get the German tutorial, all others the English one.
		if (Locale.getDefault().getLanguage().equals("de")) pdfName = "Quarz-Tutorial_de_2.2.pdf";
		else pdfName = "Quarz-Tutorial_en_2.2.pdf";
		pdfFile = new File(getFilesDir(), pdfName);
		AssetManager assets = getAssets();
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		// From API 24 the asset is copied into the files directory and shared through a
		// FileProvider content URI, with read permission granted to the viewer.
		if (Build.VERSION.SDK_INT >= 24) // Android 7+: pass ContentURI
		{
			try
			{
				assetStream = assets.open(pdfName);
				copyStream(assetStream, pdfFile); // asset into internal file
			}
			catch (IOException e)
			{
			}
			Uri pdfUri = FileProvider.getUriForFile(this, Crystal.applicationId + ".fileprovider", pdfFile);
			intent.setData(pdfUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{ // Android 6-: pass URL per Intent
			try
			{
				assetStream = assets.open(pdfName);
				outputStream = openFileOutput(pdfName, MODE_WORLD_READABLE);
				copyStream(assetStream, pdfFile); // asset into internal file
				outputStream.close();
			}
			catch (IOException e)
			{
			}
			intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/" + pdfName), "application/pdf");
		}
		try
		{
			// If no viewer can be started, a toast is shown instead of a crash.
			startActivity(intent);
		}
		catch (Exception e)
		{ // too bad, no pdf reader installed!
			showToast(getResources().getString(ResourceIds.no_pdf_reader));
		}
	}

	private class PageClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (loadingDialog.isShowing()) loadingDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link reopens the loading dialog and loads in this WebView; returning true
			// keeps the system from handing the URL elsewhere.
			loadingDialog.show();
			view.loadUrl(url);
			return true;
		}
	}
}

/*
 * Displays a document by passing the urlString extra, percent-encoded, to the Google Docs viewer
 * in a full-window WebView, with a progress dialog that stays up until a page finishes loading.
 * Every touch event goes first to the normal view hierarchy and then to a GestureDetector fed by
 * DocSwipeListener.
 */
package de.dornetro.crystal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class DocViewActivity extends Activity {

	ProgressDialog progressDialog;

	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new DocSwipeListener(this);
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent e){
        // The view hierarchy's result is dropped, and the detector's answer is returned instead.
        super.dispatchTouchEvent(e);
        return gestureDetector.onTouchEvent(e);
    }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, which is called further down.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		Bundle extras = getIntent().getExtras();
		String urlString = extras.getString("urlString");

		final WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new DocWebViewClient());
		// Uri.encode escapes the whole URL, including ':', '/', '?' and '&', so it arrives as a
		// single url parameter of the viewer.
		webView
				.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(urlString));
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.y_progress1),
				getResources().getString(R.string.y_progress2));
		setContentView(webView);
		
		gestureDetector = new GestureDetector(this, gestureListener);
		
	}

	private class DocWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			// onPageFinished can fire again on later loads, so the dialog is dismissed only while
			// it is still showing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

}

/*
 * Shows one URL in a WebView and filters every link tapped inside it. Phone, map, PDF and mail
 * links go to other apps or DocViewActivity, links under one site prefix load in place, and all
 * others are refused with a toast. A progress dialog covers each in-app load until onPageFinished
 * dismisses it, and later loads also briefly show the info text. messeMode, read from shared
 * preferences, blocks dialing, maps and mail and sends PDFs to the internal viewer. Touches also
 * feed a swipe detector that closes the activity.
 */
package de.dornetro.crystal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import java.util.Locale;

/**
 Activity für WebView
 Wird verwendet, um verschiedene Web- und Mail-Links anzuzeigen
 (s. MenuActivity )
 */

public class WebViewActivity  extends Activity {
        String url;
        Context context = this;
        private boolean showActionBar = false;
        /**
         * Stays false through the first finished load, so the info text appears only from the
         * second load on.
         */
        private boolean pageLoaded = false; // Info-Leiste erst ab dem zweiten Seitenaufruf zeigen
        // Gesten-Test:
        private GestureDetector gestureDetector;
        private WebView webView;
        private WebView overlayWebView;
        private GestureDetector.SimpleOnGestureListener gestureListener = new WebViewSwipeListener(this);
        SharedPreferences preferences;
        /**
         * Read once in onCreate from the "messeVersion" preference; it switches how links are
         * handled.
         */
        boolean messeMode;
        /**
         * Created and shown in onCreate, shown again before each in-app link load, and dismissed
         * in onPageFinished.
         */
        ProgressDialog progressDialog;
        TextView infoText;

        /**
         * Returns true when an active network exists and is connected or connecting, and false
         * when there is no active network.
         */
        boolean isNetworkAvailable() {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork !=null && activeNetwork.isConnectedOrConnecting();
        }

        /**
         * Asks the package manager for the package's info; NameNotFoundException means it is not
         * installed.
         */
        public boolean isPackageInstalled(String packageName) {
            try {
                getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        void showToast(String toastText) {
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }
        
        /**
         * Handles page-finished events and intercepts every link the WebView tries to open.
         */
        class PageClient extends WebViewClient {

            private PageClient() {}

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only loads that showed the dialog enter this block. A finished load without the
                // dialog neither shows the info text nor schedules its hiding.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss(); // erst wenn Seite geladen ist, nicht wenn onCreate
                    if (pageLoaded) {
                        infoText.setVisibility(View.VISIBLE);
                    }
                    pageLoaded=true;
                    // The new Handler posts to the looper of the calling thread, which for
                    // WebViewClient callbacks is the UI thread.
                    new Handler().postDelayed(new HideInfoTextRunnable(WebViewActivity.this), 4000); // nach 4s ausblenden
                }
            }

            // Anzeigen, um auf Links reagieren zu können:
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // gemeinsame Routine:
                String messeVersionText = (String) getResources().getText(R.string.y_messeVersion);
                String noInternetText = (String) getResources().getText(R.string.y_noInternet);
                String googleDocsText = (String) getResources().getText(R.string.y_googleDocs);

                // Branches are checked in order and the first match wins, so a tel: link is
                // handled here even if it also matches a later test.
                if (url.startsWith("tel:")) {
                    if (!messeMode) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            showToast((String) getResources().getText(R.string.y_noPhone));
                        }
                    } else {
                        showToast(messeVersionText);
                    }
                } else
                if (url.toLowerCase(new Locale("DE")).contains("lochhamer")) {
                    // Links whose lowercase form contains "lochhamer" open a map app at a fixed
                    // geo position instead of loading. Offline or in messeMode they only show a
                    // toast.
                    if (!messeMode) {
                        // Karten-App starten statt die WebView auszunutzen:
                        if (isNetworkAvailable()) {
                            String uri = "geo:48.00000,11.00000?q=" +Uri.encode("Beispielweg 1, 12345 Musterstadt")+"&z=17";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(intent);
                            return true;
                        } else {
                            showToast((String) getResources().getText(R.string.y_noInternet));
                        }
                    } else {
                        showToast(messeVersionText);
                    }

                } else if (url.toLowerCase(new Locale("DE")).endsWith(".pdf")) {
                    // PDF-Link:
                    if (isNetworkAvailable()) {
                        Intent pdfIntent;
                        // Outside messeMode the PDF goes to a viewer through ACTION_VIEW, pinned
                        // to one reader package if that package is installed. In messeMode
                        // DocViewActivity receives the URL as "urlString".
                        if (!messeMode ) {
                            pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // mit Adobe Reader öffnen, falls installiert:
                            if( isPackageInstalled("com.adobe.reader") ) {
                                pdfIntent.setPackage(
                                        "com.adobe.reader");
                            }
                        } else {
                            // auf der Messe im eigenen Viewer anzeigen:
                            Toast.makeText(context, googleDocsText, Toast.LENGTH_LONG).show();
                            pdfIntent = new Intent(context, DocViewActivity.class);
                            pdfIntent.putExtra("urlString", url);
                        }

                        startActivity(pdfIntent);

                        return true; // PDF

                    } else {
                        showToast((String) getResources().getText(R.string.y_noInternet));
                    }

                } else if (url.startsWith("mailto")) {
                    if (!messeMode) {
                        if (isNetworkAvailable()) {
                            // The mail is built from the parsed mailto fields: the recipient as a
                            // one-element array, plus body, subject and cc. The type
                            // message/rfc822 marks it as an email.
                            MailTo mt = MailTo.parse(url);
                            Intent i = new Intent(Intent.ACTION_SEND);      // E-Mails über die Mail-App senden
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                            i.putExtra(Intent.EXTRA_CC, mt.getCc());
                            i.setType("message/rfc822");
                            startActivity(i);
                            // Reloads the current page after handing the mail to another app.
                            view.reload();
                            return true; // bleibt zurueck auf vorheriger Seite
                        } else {
                            showToast((String) getResources().getText(R.string.y_noInternet));
                        }
                    } else {
                        showToast(messeVersionText);
                    }
                } else if (url.startsWith("http://www.vendor.example") && !url.toLowerCase(new Locale("DE")).endsWith(".pdf")) // HTTP-Link
                {
                    // Only links under this site prefix load in this WebView. The dialog is shown
                    // first so that onPageFinished dismisses it and runs its info-text logic.
                    if (isNetworkAvailable()) {
                        progressDialog.show();
                        view.loadUrl(url);
                        return true;
                    } else {
                        showToast((String) getResources().getText(R.string.y_noInternet));
                    }
                } else  // andere Links werden nicht geöffnet:
                {
                    showToast(getResources().getString(R.string.y_nogoLink));
                }
                // Every path returns true, so the WebView never navigates on its own. Branches
                // that only showed a toast fall through to here; for example, a tel: link in
                // messeMode shows its toast and returns true here.
                return true;
            }
            }


        /**
         * JavaScript is enabled for the loaded pages, hence the lint suppression.
         */
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle extras = getIntent().getExtras();
            url = extras.getString("urlString");
            showActionBar = extras.getBoolean("actionBar");
            if ( !showActionBar ) // ohne Titel?
            {
                requestWindowFeature(Window.FEATURE_NO_TITLE); /* vor setContentView !*/
            }
            setContentView(R.layout.y_activity_webview);
            // Fullscreen ...
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            messeMode = preferences.getBoolean("messeVersion", false);
            if (messeMode) {
                // In messeMode the screen stays on while this activity is visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }


            infoText = (TextView) findViewById(R.id.textView1);
            webView = (WebView) findViewById(R.id.webView1);
            webView.setWebViewClient(new PageClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);

            // The dialog is shown before loadUrl so the first onPageFinished finds it showing and
            // dismisses it.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.y_progress1), getResources().getString(R.string.y_progress2));
            webView.loadUrl(url);

            // Wischgeste zum Schließen der Activity:
            gestureDetector = new GestureDetector(this, gestureListener);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // The event reaches the views first and that result is ignored. The return value comes
            // from the gesture detector, which is true for down events because
            // WebViewSwipeListener.onDown returns true.
            super.dispatchTouchEvent(motionEvent); // egal was sie wollen
            return gestureDetector.onTouchEvent(motionEvent);
        }


        @Override
        // zuerst in der Web-History zurück, erst dann die Activity beenden
        public void onBackPressed() {

            if ( webView!=null && webView.canGoBack() )
            {
                webView.goBack();
                return;
            }
            if ( overlayWebView!=null && overlayWebView.isShown() ) {
                overlayWebView=null;
                return;
            }
            // With no history left and no overlay shown, the default back handling ends the
            // activity.
            super.onBackPressed();
        }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // A long press on Back skips the web history and finishes at once.
        if ( keyCode== KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);

    }
}

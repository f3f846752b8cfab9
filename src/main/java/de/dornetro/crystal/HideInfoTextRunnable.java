/*
 * Hides the web view's info text. WebViewActivity posts it with a delay after a page finishes
 * loading.
 */
package de.dornetro.crystal;

import android.view.View;

class HideInfoTextRunnable implements Runnable {

    final WebViewActivity webViewActivity;

    HideInfoTextRunnable(WebViewActivity wVA) {
        webViewActivity = wVA;
    }

    @Override
    public void run() {
        webViewActivity.infoText.setVisibility(View.GONE);
    }
}

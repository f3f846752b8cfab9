/*
 * Starts the configured activity for a URL and passes the URL and the action-bar flag as extras.
 * Without a network, only local file URLs get through.
 */
package de.dornetro.crystal;

import android.content.Intent;
import android.view.View;

class MenuLinkClickListener implements View.OnClickListener {

    final MenuActivity menu;
    final String url;
    final Class targetActivity;
    final boolean showActionBar;

    MenuLinkClickListener(MenuActivity mA, String s, Class c, boolean b) {
        menu=mA;
        url = s;
        targetActivity = c;
        showActionBar = b;
    }

    @Override
    public void onClick(View v) {
        // URLs starting with "file" open even offline; any other URL needs menu.isOnline() to be
        // true.
        if ( !(menu.isOnline()) && !url.startsWith("file")) {
            menu.showToast(menu.getResources().getString(R.string.y_noInternet));
        }
        else {
            Intent i = new Intent(menu.context, targetActivity);
            // "urlString" and "actionBar" are the keys WebViewActivity.onCreate reads.
            i.putExtra("urlString", url);
            i.putExtra("actionBar", showActionBar);
            menu.startActivity(i);
        }
    }

}

/*
 * Opens FormActivity only when the menu reports being online, otherwise shows the no-internet
 * toast. Before the check it copies into the menu the phone and wifi flags last written by a
 * NetworkState constructor.
 */
package de.dornetro.crystal;

import android.content.Intent;
import android.view.View;

class MenuFormClickListener implements View.OnClickListener {

    final MenuActivity menu;

    MenuFormClickListener(MenuActivity mFs) {
        menu=mFs;
    }

    @Override
    public void onClick(View v) {

        // Netzwerkstatus vor dem Öffnen des Formulars übernehmen
        menu.hasPhone = NetworkState.hasPhone;
        menu.wifiConnected = NetworkState.wifiConnected;

        if (menu.isOnline()) {
        Intent myIntent = new Intent(menu.context, FormActivity.class);
            menu.startActivity(myIntent);
        } else {
            menu.showToast(menu.getResources().getString(R.string.y_noInternet));
        }

    }
}

package de.dornetro.crystal;

import android.content.Intent;
import android.view.View;

/**
 * Same action as SplashButtonListener, for the skip control.
 */
class SplashSkipListener implements View.OnClickListener {

    final SplashActivity splash;

    SplashSkipListener(SplashActivity sA) {
        splash=sA;
    }

    @Override
    public void onClick(View v) {
        splash.shown = true; // vor Start, sonst startet auch der Timer das Menü
        Intent menu = new Intent(splash.context, MenuActivity.class);
        splash.startActivity(menu);
    }
}

/*
 * Opens MenuActivity from the splash screen button. splash.shown is the flag SplashTimerThread
 * checks after its 4 s wait.
 */
package de.dornetro.crystal;

import android.content.Intent;
import android.view.View;

class SplashButtonListener implements View.OnClickListener {

    final SplashActivity splash;

    SplashButtonListener(SplashActivity sA) {
        splash=sA;
    }

        @Override
        public void onClick(View v) {
            splash.shown=true; // vor Start, sonst startet auch der Timer das Menü
            Intent menu = new Intent(splash.context,MenuActivity.class);
            splash.startActivity(menu);
        }
}
